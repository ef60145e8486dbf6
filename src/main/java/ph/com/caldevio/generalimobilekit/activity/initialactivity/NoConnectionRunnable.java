/*
 * Posted by the email-update callback when the request fails or the body can't be read; it hides
 * the dashboard's loading view and shows the internet_connection alert.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class NoConnectionRunnable implements Runnable {
    final EmailUpdateCallback callback;
    NoConnectionRunnable(EmailUpdateCallback cb) { this.callback = cb; }

    @Override
    public void run() {
        callback.activity.self.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.activity.self);
    }
}
