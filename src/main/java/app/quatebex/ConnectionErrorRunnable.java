package app.quatebex;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

// Shown when the benefit coverage request fails to reach the server.
class ConnectionErrorRunnable implements Runnable {
    final CoverageCallback callback;

    ConnectionErrorRunnable(CoverageCallback callbackRef) {
        this.callback = callbackRef;
    }

    @Override
    public void run() {
        // The loading message is hidden before the alert so the alert isn't covered.
        callback.fragment.activity.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.activity);
    }
}
