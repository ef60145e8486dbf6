/*
 * Runs on the UI thread when the redeem-points reply is not a JSON object, ending with the loader
 * hidden and the connection alert shown.
 */
package app.dashboard;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class RedeemParseErrorTask implements Runnable {
    final RedeemPointsCallback callback;

    RedeemParseErrorTask(RedeemPointsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.dashboard.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.dashboard);
    }
}
