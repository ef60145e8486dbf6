/*
 * Handles the redeem-points reply on the UI thread as the first step of a claim. A body whose text
 * contains "success" closes the confirmation panel and starts fetchProfile with the reward code
 * from its data, leaving the loader up for the later steps. Any other body hides the loader and
 * explains the failure.
 */
package app.dashboard;

import android.view.View;

import app.util.AppUtils;

import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

class RedeemResponseTask implements Runnable {
    final RedeemPointsCallback callback;
    final String responseText;
    final JSONObject json;

    RedeemResponseTask(RedeemPointsCallback callback, String text, JSONObject json) {
        this.callback = callback;
        this.responseText = text;
        this.json = json;
    }

    @Override
    public void run() {
        if (responseText.contains("success")) {
            callback.fragment.redeemRewardsContainer.setVisibility(View.GONE);
            // The rewardcode string is passed through ProfileCallback and MemberCallback until
            // RedeemRewardResponseTask shows it. optString gives an empty string when the key is
            // absent.
            callback.fragment.fetchProfile(callback.description, callback.points,
                    json.optJSONObject("data").optString("rewardcode"));
        } else {
            // Messages containing "error" or "Authorization" are handled specially. Any other failure
            // hides the loader and shows the message, the status_code reason or the connection alert.
            if (responseText.contains("message")) {
                if (json.optString("message").contains("error")) {
                    callback.fragment.dashboard.hideLoading();
                    AppUtils.showAlert(json.optString("message"), callback.fragment.dashboard);
                } else if (json.optString("message").contains("Authorization")) {
                    callback.fragment.dashboard.hideLoading();
                    AppUtils.showAlertAndNavigate(
                            callback.fragment.dashboard.getResources().getString(R.string.authorization_denied_message),
                            callback.fragment.dashboard,
                            LandingActivity.class);
                } else {
                    callback.fragment.dashboard.hideLoading();
                    // The raw body is used as the fallback only when "message" is not a key, for
                    // example when that word appears only inside another value.
                    AppUtils.showAlert(json.optString("message", responseText), callback.fragment.dashboard);
                }
            } else {
                callback.fragment.dashboard.hideLoading();
                // When there is no message, a status_code object supplies the reason; when there
                // is neither, the generic connection alert is shown.
                JSONObject status = json.optJSONObject("status_code");
                if (status != null) {
                    AppUtils.showAlert(status.optString("reason"), callback.fragment.dashboard);
                } else {
                    AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.dashboard);
                }
            }
        }
    }
}
