/*
 * Runs on the UI thread after a failed plan request: it hides the activity's loading indicator and
 * shows the internet connection alert by resource id.
 */
package app.quatebex;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class NoInternetRunnable implements Runnable {
    final BenefitPlanCallback callback;

    NoInternetRunnable(BenefitPlanCallback cb) {
        callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.activity.hideLoading();
        AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.activity);
    }
}
