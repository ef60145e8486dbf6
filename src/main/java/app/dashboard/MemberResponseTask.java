/*
 * Handles a parsed member-details reply on the UI thread as the third step of a reward claim.
 * Error messages and a status_code object stop the chain with an alert. Otherwise the member data
 * is stored in AppState and saved to preferences, the points label is refreshed, and
 * RewardsFragment.redeemReward reloads the redeem list with the claimed notice switched on. The
 * description, points and reward code reach this task through the callback chain that starts at
 * ProfileCallback.
 */
package app.dashboard;

import androidx.appcompat.app.AlertDialog;

import app.config.AppState;
import app.config.MemberInfo;
import app.util.AppUtils;
import app.util.UserPrefs;

import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

class MemberResponseTask implements Runnable {
    final MemberCallback callback;
    final String responseText;
    final JSONObject json;

    MemberResponseTask(MemberCallback callback, String text, JSONObject json) {
        this.callback = callback;
        this.responseText = text;
        this.json = json;
    }

    @Override
    public void run() {
        // Checked first. Unlike the other handlers, an "error" message shows the generic
        // connection alert, while an "Authorization" message shows the server's own text. Either
        // way the method returns here; any other message in a success body falls through.
        if (responseText.contains("message")) {
            if (json.optString("message").contains("error")) {
                callback.task.callback.fragment.dashboard.hideLoading();
                AppUtils.showAlertRes(R.string.internet_connection,
                        callback.task.callback.fragment.dashboard);
                return;
            } else if (json.optString("message").contains("Authorization")) {
                callback.task.callback.fragment.dashboard.hideLoading();
                AppUtils.showAlertAndNavigate(
                        json.optString("message"),
                        callback.task.callback.fragment.dashboard,
                        LandingActivity.class);
                return;
            } else if (!responseText.contains("success")) {
                callback.task.callback.fragment.dashboard.hideLoading();
                AppUtils.showAlert(json.optString("message"),
                        callback.task.callback.fragment.dashboard);
                return;
            }
        }
        // A status_code object ends the chain with a dialog that cannot be cancelled, so the user
        // has to press OK to dismiss its reason.
        if (responseText.contains("status_code")) {
            JSONObject status = json.optJSONObject("status_code");
            callback.task.callback.fragment.dashboard.hideLoading();
            AlertDialog.Builder builder = new AlertDialog.Builder(callback.task.callback.fragment.dashboard);
            builder.setCancelable(false);
            builder.setMessage(status.optString("reason"));
            builder.setPositiveButton("OK", new StatusDismissListener(this));
            builder.create().show();
            return;
        }
        // Reached whenever neither check above returned. No "success" test is made here.
        AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));
        // Saves the token, the profile that ProfileResponseTask just stored and the new member
        // info together, so the saved copy matches AppState.
        new UserPrefs(callback.task.callback.fragment.dashboard)
                .saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
        callback.task.callback.fragment.dashboard.showPointsText();
        // Reads the points from AppState.profile, which ProfileResponseTask replaced just before
        // this request, so the label shows the balance from the latest profile fetch.
        callback.task.callback.fragment.myPointsText.setText("" + AppUtils.formatWholeNumber(AppState.profile.points));
        RewardsFragment frag = callback.task.callback.fragment;
        // Passing true makes RedeemRewardResponseTask show the claimed alert and the reward code
        // panel once the list reloads. redeemReward shows the loader again itself.
        frag.redeemReward(true, callback.task.callback.description, callback.task.callback.points,
                callback.task.callback.rewardCode);
    }
}
