/*
 * Ends a failed checkpoint request: hides the dashboard's loading indicator and shows the
 * connection-error alert, reaching the activity through the failure's callback.
 */
package app.dashboard.habits;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class ShowErrorRunnable implements Runnable {
    final FailureRunnable failure;

    ShowErrorRunnable(FailureRunnable failure) {
        this.failure = failure;
    }

    @Override
    public void run() {
        failure.callback.adapter.activity.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, failure.callback.adapter.activity);
    }
}
