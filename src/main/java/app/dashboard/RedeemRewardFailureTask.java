/*
 * Runs on the UI thread after the redeem-rewards request fails at the network level. It hides the
 * loader and shows the connection alert.
 */
package app.dashboard;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class RedeemRewardFailureTask implements Runnable {
    final RedeemRewardCallback callback;

    RedeemRewardFailureTask(RedeemRewardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.dashboard.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.dashboard);
    }
}
