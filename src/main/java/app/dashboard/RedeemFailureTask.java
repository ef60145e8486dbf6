/*
 * Runs on the UI thread when the redeem-points POST fails to reach the server: it hides the loader
 * and shows the connection alert.
 */
package app.dashboard;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class RedeemFailureTask implements Runnable {
    final RedeemPointsCallback callback;

    RedeemFailureTask(RedeemPointsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.dashboard.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.dashboard);
    }
}
