/*
 * Runs on the UI thread when the access-token response body is not valid JSON, hiding the loading
 * view and showing the internet_connection alert.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class AccessTokenJsonErrorRunnable implements Runnable {
    final AccessTokenCallback callback;
    AccessTokenJsonErrorRunnable(AccessTokenCallback cb) { this.callback = cb; }

    @Override
    public void run() {
        callback.activity.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.activity);
    }
}
