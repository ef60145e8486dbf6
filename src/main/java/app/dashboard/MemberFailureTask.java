/*
 * Runs on the UI thread after the member request fails at the network level. It ends the claim by
 * hiding the loader and showing the connection alert.
 */
package app.dashboard;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class MemberFailureTask implements Runnable {
    final MemberCallback callback;

    MemberFailureTask(MemberCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.callback.fragment.dashboard.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection,
                callback.task.callback.fragment.dashboard);
    }
}
