/*
 * Posted to the UI thread when the upload request fails or its body can't be read; it hides the
 * loading view and shows the internet_connection alert.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class ImageUploadNetworkErrorRunnable implements Runnable {
    final ImageUploadCallback callback;
    ImageUploadNetworkErrorRunnable(ImageUploadCallback cb) { this.callback = cb; }

    @Override
    public void run() {
        callback.activity.self.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.activity.self);
    }
}
