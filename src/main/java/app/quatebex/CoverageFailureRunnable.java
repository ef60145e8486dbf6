/*
 * Runs on the UI thread when the coverage body is not valid JSON. It hides the loading indicator
 * and shows the internet connection message, the same one used for transport failures.
 */
package app.quatebex;

import app.util.AppUtils;

import ph.com.caldevio.generalimobilekit.R;

// Shown when the benefit coverage response cannot be parsed.
class CoverageFailureRunnable implements Runnable {
    final CoverageCallback callback;

    CoverageFailureRunnable(CoverageCallback callbackRef) {
        this.callback = callbackRef;
    }

    @Override
    public void run() {
        callback.fragment.activity.hideLoading();
        AppUtils.showAlert(callback.fragment.activity.getResources().getString(R.string.internet_connection), callback.fragment.activity);
    }
}
