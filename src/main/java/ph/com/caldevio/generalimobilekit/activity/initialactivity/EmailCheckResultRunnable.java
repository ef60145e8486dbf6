/*
 * Applies the email check result to the register screen's state on the UI thread. A body
 * containing "status_code" marks the email as unavailable and shows the server's reason. One
 * containing "success" marks it as available. If the email, first name and last name are then all
 * non-empty, it copies them into the activity and opens the create-password panel, whose input
 * submitNewPassword later posts.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import app.util.AppUtils;

import org.json.JSONObject;

class EmailCheckResultRunnable implements Runnable {
    final EmailCheckCallback callback;
    final String responseBody;
    final JSONObject json;

    EmailCheckResultRunnable(EmailCheckCallback callback, String responseBody, JSONObject json) {
        this.callback = callback;
        this.responseBody = responseBody;
        this.json = json;
    }

    @Override
    public void run() {
        // Plain substring tests on the raw body choose the branch. Because status_code is tested
        // first, a body holding both words takes the unavailable path.
        if (responseBody.contains("status_code")) {
            JSONObject statusCode = json.optJSONObject("status_code");
            callback.activity.emailExists = false;
            callback.activity.hideLoading();
            AppUtils.showAlert(statusCode.optString("reason"), callback.activity);
        } else if (responseBody.contains("success")) {
            callback.activity.emailExists = true;
            callback.activity.hideLoading();
            // The overlay is already hidden, so a failed check here ends with only an alert and
            // the panel stays closed. This catches a Google account whose names came back as empty
            // strings.
            if (callback.email.isEmpty()) {
                AppUtils.showAlert("Invalid Email.", callback.activity);
            } else if (callback.firstName.isEmpty()) {
                AppUtils.showAlert("Kindly specify First Name.", callback.activity);
            } else if (callback.lastName.isEmpty()) {
                AppUtils.showAlert("Kindly specify Email.", callback.activity);
            } else {
                callback.activity.email = callback.email;
                callback.activity.firstName = callback.firstName;
                callback.activity.lastName = callback.lastName;
                // The new-password fields are masked again before the panel opens, so an earlier
                // reveal does not carry over.
                if (callback.activity.newPasswordVisible) {
                    callback.activity.newPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
                    callback.activity.confirmNewPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
                    callback.activity.newPasswordVisible = false;
                }
                callback.activity.createPasswordContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // A body containing neither keyword only clears the loading overlay and shows no
            // message.
            callback.activity.hideLoading();
        }
    }
}
