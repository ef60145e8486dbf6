/*
 * Runs on the UI thread after the delete request fails. It hides the loading message and shows the
 * internet-connection alert, and leaves the image list unchanged.
 */
package app.selrolor;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class DeleteImageErrorTask implements Runnable {
    final DeleteImageCallback callback;

    DeleteImageErrorTask(DeleteImageCallback deleteImageCallback) {
        this.callback = deleteImageCallback;
    }

    @Override
    public void run() {
        this.callback.clickListener.adapter.activity.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, this.callback.clickListener.adapter.activity);
    }
}
