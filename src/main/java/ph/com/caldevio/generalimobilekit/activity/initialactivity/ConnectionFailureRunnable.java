/*
 * Runs on the UI thread when the email-check request fails at the network level. It hides the
 * register screen's loading overlay and shows the internet connection alert.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class ConnectionFailureRunnable implements Runnable {
    final EmailCheckCallback callback;

    ConnectionFailureRunnable(EmailCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.activity);
    }
}
