/*
 * Runs on the UI thread when the reply body is not a JSON object. It hides loading and shows the
 * same internet connection text as NoInternetRunnable, resolved to a string first.
 */
package app.quatebex;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

class ParseErrorRunnable implements Runnable {
    final BenefitPlanCallback callback;

    ParseErrorRunnable(BenefitPlanCallback cb) {
        callback = cb;
    }

    @Override
    public void run() {
        callback.fragment.activity.hideLoading();
        AppUtils.showAlert(callback.fragment.activity.getResources().getString(R.string.internet_connection), callback.fragment.activity);
    }
}
