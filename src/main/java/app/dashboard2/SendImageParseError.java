/*
 * Runs on the UI thread when the send-image body cannot be read or parsed as a JSON object: it
 * hides loading and shows the internet-connection alert.
 */
package app.dashboard2;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class SendImageParseError implements Runnable {
    final SendImageCallback callback;
    SendImageParseError(SendImageCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.dashboard.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.dashboard);
    }
}
