/*
 * Runs on the UI thread when the redeem-rewards reply is not a JSON object. It hides the loader
 * and shows the connection alert.
 */
package app.dashboard;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class RedeemRewardParseErrorTask implements Runnable {
    final RedeemRewardCallback callback;

    RedeemRewardParseErrorTask(RedeemRewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.dashboard.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.dashboard);
    }
}
