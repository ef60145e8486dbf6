/*
 * Runs on the UI thread when the email-check response cannot be parsed as JSON. It hides the
 * loading overlay and shows the same internet connection alert as a network failure.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class ParseFailureRunnable implements Runnable {
    final EmailCheckCallback callback;

    ParseFailureRunnable(EmailCheckCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.activity);
    }
}
