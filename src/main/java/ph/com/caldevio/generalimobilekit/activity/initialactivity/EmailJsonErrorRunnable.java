/*
 * Runs on the UI thread when the email-update response is not valid JSON, hiding the loading view
 * through the dashboard's self reference and showing the internet_connection alert.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class EmailJsonErrorRunnable implements Runnable {
    final EmailUpdateCallback callback;
    EmailJsonErrorRunnable(EmailUpdateCallback cb) { this.callback = cb; }

    @Override
    public void run() {
        callback.activity.self.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.activity.self);
    }
}
