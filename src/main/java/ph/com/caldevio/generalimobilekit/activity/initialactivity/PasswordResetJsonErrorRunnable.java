/*
 * Runs on the UI thread when the forgot-password response is not valid JSON, hiding the loading
 * view and showing the internet_connection alert.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class PasswordResetJsonErrorRunnable implements Runnable {
    final PasswordResetCallback callback;
    PasswordResetJsonErrorRunnable(PasswordResetCallback cb) { this.callback = cb; }

    @Override
    public void run() {
        callback.activity.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.activity);
    }
}
