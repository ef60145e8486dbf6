/*
 * Interprets the forgot-password response on the UI thread. A status_code body shows its reason. A
 * success body shows either the reset-link dialog or the OTP instructions, depending on
 * data.message. A body with message shows that text, and any other body only hides loading.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import android.app.AlertDialog;

import app.util.AppUtils;

import org.json.JSONObject;

class PasswordResetResponseRunnable implements Runnable {
    final PasswordResetCallback callback;
    final String body;
    final JSONObject json;

    PasswordResetResponseRunnable(PasswordResetCallback cb, String body, JSONObject json) {
        this.callback = cb;
        this.body = body;
        this.json = json;
    }

    @Override
    public void run() {
        if (body.contains("status_code")) {
            JSONObject jsonCode = json.optJSONObject("status_code");
            callback.activity.hideLoading();
            AppUtils.showAlert(jsonCode.optString("reason"), callback.activity);
        } else if (body.contains("success")) {
            JSONObject jsonData = json.optJSONObject("data");
            // data.message is compared to the text true ignoring case, so true or TRUE picks the
            // email-link dialog and any other value takes the OTP path.
            if (jsonData.optString("message").equalsIgnoreCase("true")) {
                callback.activity.hideLoading();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(callback.activity);
                alertDialog.setMessage("The reset password link has been sent to your email address.");
                // The dialog can't be cancelled, so it closes only through OK, whose listener also
                // hides the form.
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("OK", new PasswordResetDialogListener(this));
                AppUtils.styleAlertButtons(alertDialog, callback.activity);
            } else {
                // lastUsername is set before the OTP dialog is shown, so it holds the username
                // this reset was for.
                callback.activity.lastUsername = callback.username;
                callback.activity.hideLoading();
                callback.activity.showOtpInstructionDialog();
            }
        } else if (body.contains("message")) {
            if (json.optString("message").contains("error")) {
                callback.activity.hideLoading();
                AppUtils.showAlert(json.optString("message"), callback.activity);
            } else {
                callback.activity.hideLoading();
                AppUtils.showAlert(json.optString("message"), callback.activity);
            }
        } else {
            // A body with none of the three markers only hides loading and shows no alert.
            callback.activity.hideLoading();
        }
    }
}
