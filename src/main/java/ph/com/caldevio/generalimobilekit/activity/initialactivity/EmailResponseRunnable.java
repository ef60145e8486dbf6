/*
 * Applies an email-update response to the dashboard on the UI thread. A status_code body shows its
 * reason. A success body hides the keyboard, then, depending on profileUpdateSource, either
 * updates the profile screen at once or shows a confirmation dialog.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.util.AppUtils;

import org.json.JSONObject;

class EmailResponseRunnable implements Runnable {
    final EmailUpdateCallback callback;
    final String body;
    final JSONObject json;

    EmailResponseRunnable(EmailUpdateCallback cb, String body, JSONObject json) {
        this.callback = cb;
        this.body = body;
        this.json = json;
    }

    @Override
    public void run() {
        // status_code is tested before success, so a body holding both shows the error reason.
        if (body.contains("status_code")) {
            JSONObject statusJson = json.optJSONObject("status_code");
            callback.activity.self.hideLoading();
            AppUtils.showAlert(statusJson.optString("reason"), callback.activity.self);
        } else if (body.contains("success")) {
            // The keyboard is hidden before either success path, so it closes even when the
            // confirmation dialog follows.
            AppUtils.hideKeyboard(callback.activity.self);

            if (callback.activity.profileUpdateSource == "PROFILE") {
                // In the profile path the email form is hidden at once, and the alert text is the
                // new address given to the callback.
                callback.activity.refreshListener.setEmail();
                callback.activity.emailContainer.setVisibility(View.GONE);
                callback.activity.self.hideLoading();
                AppUtils.showAlert(callback.newEmail, callback.activity.self);
            } else {
                callback.activity.self.hideLoading();
                final AlertDialog.Builder builder = new AlertDialog.Builder(callback.activity.self);
                builder.setMessage("Updating of email address is successful. Kindly wait 24 hours for full activation of the 24/7 Call-A-Doc service.");
                // Here the email form is hidden only when Close is pressed. Bodies with neither
                // marker only hide the loading view.
                builder.setNegativeButton("Close", new EmailSuccessDialogListener(this)).create().show();
            }
        } else {
            callback.activity.self.hideLoading();
        }
    }
}
