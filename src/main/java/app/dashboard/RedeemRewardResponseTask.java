/*
 * Refreshes the redeem tab on the UI thread from a redeem-rewards reply and, when the reply ends a
 * claim, announces it. On success it builds a new adapter and layout manager each time, toggles
 * the empty-list panel, hides the loader and, if showClaimed is set, shows the claimed alert and
 * the reward code panel. A failure reply hides the loader and may show an alert.
 */
package app.dashboard;

import android.view.View;

import app.model.RewardItem;
import app.rewards.RewardsRedeemAdapter;
import app.util.AppUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

class RedeemRewardResponseTask implements Runnable {
    final RedeemRewardCallback callback;
    final String responseText;
    final JSONObject json;

    RedeemRewardResponseTask(RedeemRewardCallback callback, String text, JSONObject json) {
        this.callback = callback;
        this.responseText = text;
        this.json = json;
    }

    @Override
    public void run() {
        if (responseText.contains("success")) {
            ArrayList<RewardItem> rewardItems = RewardItem.fromJsonArray(json.optJSONArray("data"));
            RewardsRedeemAdapter adapter = new RewardsRedeemAdapter(rewardItems,
                    callback.fragment.dashboard, callback.fragment);
            LinearLayoutManager layoutManager = new LinearLayoutManager(callback.fragment.dashboard);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            callback.fragment.redeemRecycler.setNestedScrollingEnabled(false);
            callback.fragment.redeemRecycler.setHasFixedSize(true);
            callback.fragment.redeemRecycler.setLayoutManager(layoutManager);
            callback.fragment.redeemRecycler.setAdapter(adapter);
            // noRecordsContainer is shared by all three tabs, so each load sets it from its own
            // list. For example, an empty redeem list shows the panel even if the earn list had
            // items.
            if (rewardItems.size() > 0) {
                callback.fragment.noRecordsContainer.setVisibility(View.GONE);
            } else {
                callback.fragment.noRecordsContainer.setVisibility(View.VISIBLE);
            }
            callback.fragment.dashboard.hideLoading();
            // MemberResponseTask passes true here; with false, the list refreshes without any
            // alert or panel.
            if (callback.showClaimed) {
                AppUtils.showAlert("Successfully Claimed.", callback.fragment.dashboard);
                // The points become text, so 500 gives "500 Rewards Points" in the reward code
                // panel.
                callback.fragment.showRewardCode(callback.title,
                        callback.points + " Rewards Points",
                        callback.rewardCode);
            }
        } else {
            // Only messages containing "error" or "Authorization" show an alert, and no claimed
            // alert is shown on any path. Other replies only hide the loader.
            if (responseText.contains("message")) {
                if (json.optString("message").contains("error")) {
                    callback.fragment.dashboard.hideLoading();
                    AppUtils.showAlert(json.optString("message"), callback.fragment.dashboard);
                } else if (json.optString("message").contains("Authorization")) {
                    callback.fragment.dashboard.hideLoading();
                    AppUtils.showAlertAndNavigate(
                            callback.fragment.dashboard.getResources().getString(
                                    ph.com.caldevio.generalimobilekit.R.string.authorization_denied_message),
                            callback.fragment.dashboard,
                            LandingActivity.class);
                } else {
                    callback.fragment.dashboard.hideLoading();
                }
            } else {
                callback.fragment.dashboard.hideLoading();
            }
        }
    }
}
