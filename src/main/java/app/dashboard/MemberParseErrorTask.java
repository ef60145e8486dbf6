/*
 * Runs on the UI thread when the member reply is not a JSON object. It hides the loader and shows
 * the same connection alert as a network failure.
 */
package app.dashboard;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class MemberParseErrorTask implements Runnable {
    final MemberCallback callback;

    MemberParseErrorTask(MemberCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.callback.fragment.dashboard.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection,
                callback.task.callback.fragment.dashboard);
    }
}
