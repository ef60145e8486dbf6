/*
 * Runs on the UI thread after a failed token request, hiding the loader and showing the connection
 * alert through the fragment's activity.
 */
package app.telemedicine;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class TokenFailureRunnable implements Runnable {
    final TokenCallback callback;

    TokenFailureRunnable(TokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.activity.hideLoading();

        AppUtils.showDashboardAlertRes(R.string.internet_connection, callback.fragment.activity);
    }
}
