/*
 * Runs on the UI thread after a failed image-delete request. It reaches the activity through the
 * callback's confirm listener and adapter to hide the loading indicator and show the
 * internet-connection alert.
 */
package app.adapters;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class ConnectionErrorRunnable implements Runnable {
    final DeleteResponseCallback callback;

    ConnectionErrorRunnable(DeleteResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.confirmListener.adapter.activity.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, this.callback.confirmListener.adapter.activity);
    }
}
