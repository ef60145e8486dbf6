/*
 * Runs on the UI thread after the profile request fails at the network level, ending the claim
 * with the loader hidden and an alert.
 */
package app.dashboard;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class ProfileFailureTask implements Runnable {
    final ProfileCallback callback;

    ProfileFailureTask(ProfileCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.dashboard.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.dashboard);
    }
}
