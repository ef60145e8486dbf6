/*
 * Handles a parsed token response on the UI thread. A status_code object or a message field is
 * shown as an alert. Any other body is taken as a token that becomes the fragment's tokenInfo and
 * AppState.clientInfo, which CallAppointmentFragment and showContactNumbers require. Every branch
 * hides the loader that the earlier requests left showing.
 */
package app.telemedicine;

import app.config.AppState;
import app.config.ClientInfo;
import app.util.AppUtils;

import org.json.JSONObject;

class TokenResponseRunnable implements Runnable {
    final TokenCallback callback;
    final String responseBody;
    final JSONObject json;

    TokenResponseRunnable(TokenCallback callback, String responseBody, JSONObject json) {
        this.callback = callback;
        this.responseBody = responseBody;
        this.json = json;
    }

    @Override
    public void run() {
        // status_code is checked first, so a body with both keys shows the reason rather than the
        // message. The match is a substring of the raw text.
        if (responseBody.contains("status_code")) {
            JSONObject errorRes = json.optJSONObject("status_code");

            callback.fragment.activity.hideLoading();
            AppUtils.showDashboardAlert(errorRes.optString("reason"), callback.fragment.activity);
        } else if (responseBody.contains("message")) {
            if (json.optString("message").contains("error")) {
                callback.fragment.activity.hideLoading();
                AppUtils.showDashboardAlert(json.optString("message"), callback.fragment.activity);
            } else {
                callback.fragment.activity.hideLoading();
                AppUtils.showDashboardAlert(json.optString("message"), callback.fragment.activity);
            }
        } else {
            // Store the received token for later requests.
            callback.fragment.tokenInfo = new ClientInfo(callback.baseUrl, callback.clientId, callback.clientSecret, json.optString("accessToken"), json.optString("tokenType"), json.optInt("expiresIn"));
            AppState.clientInfo = callback.fragment.tokenInfo;

            callback.fragment.activity.hideLoading();
        }
    }
}
