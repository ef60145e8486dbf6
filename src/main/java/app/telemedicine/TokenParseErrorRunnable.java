/*
 * Runs on the UI thread when the token body is not valid JSON, hiding the loader and showing the
 * same connection alert as a network failure.
 */
package app.telemedicine;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class TokenParseErrorRunnable implements Runnable {
    final TokenCallback callback;

    TokenParseErrorRunnable(TokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.activity.hideLoading();

        AppUtils.showDashboardAlertRes(R.string.internet_connection, callback.fragment.activity);
    }
}
