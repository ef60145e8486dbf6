/*
 * Runs on the UI thread after the LOA request fails in transport: it hides the dashboard's loading
 * indicator, then shows the internet-connection alert.
 */
package app.dashboard2;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class LoaFailure implements Runnable {
    final LoaCallback callback;
    LoaFailure(LoaCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.dashboard.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.dashboard);
    }
}
