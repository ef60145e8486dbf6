/*
 * Runs on the UI thread when the upload response isn't valid JSON. It hides loading and shows the
 * internet_connection text, read through getResources instead of being passed as a resource id.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class ImageUploadJsonErrorRunnable implements Runnable {
    final ImageUploadCallback callback;
    ImageUploadJsonErrorRunnable(ImageUploadCallback cb) { this.callback = cb; }

    @Override
    public void run() {
        callback.activity.self.hideLoading();
        AppUtils.showAlert(callback.activity.getResources().getString(R.string.internet_connection), callback.activity.self);
    }
}
