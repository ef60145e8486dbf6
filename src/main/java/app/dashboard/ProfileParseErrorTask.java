/*
 * Runs on the UI thread when the profile body is not a JSON object, ending the claim with the same
 * connection alert.
 */
package app.dashboard;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class ProfileParseErrorTask implements Runnable {
    final ProfileCallback callback;

    ProfileParseErrorTask(ProfileCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.dashboard.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.dashboard);
    }
}
