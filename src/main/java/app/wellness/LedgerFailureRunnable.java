/*
 * Runs on the UI thread after the progress-ledger request fails at the network level. It hides the
 * dashboard's loading indicator and shows the internet-connection alert string.
 */
package app.wellness;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class LedgerFailureRunnable implements Runnable {
    final ProgressLedgerCallback callback;

    LedgerFailureRunnable(ProgressLedgerCallback progressLedgerCallback) {
        this.callback = progressLedgerCallback;
    }

    @Override
    public void run() {
        this.callback.fragment.dashboardActivity.hideLoading();
        AppUtils.showAlert(this.callback.fragment.dashboardActivity.getResources().getString(R.string.internet_connection), this.callback.fragment.dashboardActivity);
    }
}
