/*
 * Runs on the UI thread after the access-token request fails or its body can't be read, hiding the
 * loading view and showing the internet_connection alert.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class AccessTokenNetworkErrorRunnable implements Runnable {
    final AccessTokenCallback callback;
    AccessTokenNetworkErrorRunnable(AccessTokenCallback cb) { this.callback = cb; }

    @Override
    public void run() {
        callback.activity.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.activity);
    }
}
