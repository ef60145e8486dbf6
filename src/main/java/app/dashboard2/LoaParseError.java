/*
 * Runs on the UI thread when the LOA body is not a JSON object, hiding the loading indicator and
 * showing the same alert as a transport failure.
 */
package app.dashboard2;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class LoaParseError implements Runnable {
    final LoaCallback callback;
    LoaParseError(LoaCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.dashboard.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.dashboard);
    }
}
