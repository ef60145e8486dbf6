/*
 * Acts on a parsed access-token response on the UI thread, picking the next step from the flags
 * the callback was built with or showing the server's message.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import app.util.AppUtils;

import org.json.JSONObject;

class AccessTokenResponseRunnable implements Runnable {
    final AccessTokenCallback callback;
    final String body;
    final JSONObject json;

    AccessTokenResponseRunnable(AccessTokenCallback cb, String body, JSONObject json) {
        this.callback = cb;
        this.body = body;
        this.json = json;
    }

    @Override
    public void run() {
        // The checks look for substrings in the raw body text, not for JSON keys, and run in
        // order, so a body containing access_token wins even if it also carries message.
        if (body.contains("access_token")) {
            // sendOtp is checked before resetPassword, so if both flags are true only sendOtp
            // runs.
            if (callback.sendOtp) {
                callback.activity.sendOtpToMobile(json.optString("access_token"));
            } else if (callback.resetPassword) {
                callback.activity.verifyOtpForPasswordReset(json.optString("access_token"));
            } else {
                callback.activity.verifyOtpForSignIn(json.optString("access_token"));
            }
        } else if (body.contains("message")) {
            callback.activity.hideLoading();
            AppUtils.showAlert(json.optString("message"), callback.activity);
        } else {
            callback.activity.hideLoading();
            // A body with none of the three markers only hides loading and shows no alert.
            if (body.contains("status_code")) {
                JSONObject jsonCode = json.optJSONObject("status_code");
                AppUtils.showAlert(jsonCode.optString("reason"), callback.activity);
            }
        }
    }
}
