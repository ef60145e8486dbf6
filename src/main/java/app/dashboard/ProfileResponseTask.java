/*
 * Decides on the UI thread whether a reward claim moves on from the profile step to the member
 * step. A body whose text contains "message" shows that message in a dialog and stops. A success
 * body replaces AppState.profile and, if the member code is nonzero, requests member details for
 * MemberCallback. Any other body only hides the loader.
 */
package app.dashboard;

import androidx.appcompat.app.AlertDialog;

import app.config.AppState;
import app.config.MemberInfo;
import app.config.UserProfile;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;

import org.json.JSONObject;

class ProfileResponseTask implements Runnable {
    final ProfileCallback callback;
    final String responseText;
    final JSONObject json;
    final JSONObject data;

    ProfileResponseTask(ProfileCallback callback, String text, JSONObject json, JSONObject data) {
        this.callback = callback;
        this.responseText = text;
        this.json = json;
        this.data = data;
    }

    @Override
    public void run() {
        // This is tested before "success", so a success reply that also carries a message stops
        // here without storing the profile.
        if (responseText.contains("message")) {
            callback.fragment.dashboard.hideLoading();
            AlertDialog.Builder builder = new AlertDialog.Builder(callback.fragment.dashboard);
            builder.setCancelable(false);
            builder.setMessage(json.optString("message"));
            builder.setPositiveButton("OK", new DismissListener(this));
            builder.create().show();
        } else if (responseText.contains("success")) {
            AppState.profile = new UserProfile(data);
            MemberInfo memberInfo = new MemberInfo(json.optJSONObject("data"));
            // On the request path the loader stays up; a later step hides it.
            if (memberInfo.memberCode != 0) {
                ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3")
                        .startRequest()
                        .addAuthHeader(AppState.authToken.token)
                        .enqueue(new MemberCallback(this));
            } else {
                callback.fragment.dashboard.hideLoading();
            }
        } else {
            callback.fragment.dashboard.hideLoading();
        }
    }
}
