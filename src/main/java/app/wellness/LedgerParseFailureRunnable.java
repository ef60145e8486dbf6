/*
 * Runs on the UI thread when the progress-ledger response body cannot be parsed as JSON. It hides
 * the loading indicator and shows the same internet-connection alert that a network failure shows.
 */
package app.wellness;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class LedgerParseFailureRunnable implements Runnable {
    final ProgressLedgerCallback callback;

    LedgerParseFailureRunnable(ProgressLedgerCallback progressLedgerCallback) {
        this.callback = progressLedgerCallback;
    }

    @Override
    public void run() {
        this.callback.fragment.dashboardActivity.hideLoading();
        AppUtils.showAlert(this.callback.fragment.dashboardActivity.getResources().getString(R.string.internet_connection), this.callback.fragment.dashboardActivity);
    }
}
