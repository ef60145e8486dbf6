/*
 * Receives the redeem-rewards list reply requested by RewardsFragment.redeemReward, logs it, and
 * posts the outcome to the UI thread. It stores whether to announce a claim, together with the
 * title, points and code to display, and RedeemRewardResponseTask reads them through this object.
 * A network failure goes to RedeemRewardFailureTask and a body that is not a JSON object goes to
 * RedeemRewardParseErrorTask.
 */
package app.dashboard;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import logging.Logger;

class RedeemRewardCallback implements Callback {
    final RewardsFragment fragment;
    final boolean showClaimed;
    final String title;
    final int points;
    final String rewardCode;

    RedeemRewardCallback(RewardsFragment fragment, boolean show, String title, int pts, String code) {
        this.fragment = fragment;
        this.showClaimed = show;
        this.title = title;
        this.points = pts;
        this.rewardCode = code;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fragment.dashboard.runOnUiThread(new RedeemRewardFailureTask(this));
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        final String responseText = response.body().string();
        Logger.log("print", "wellness/redeemrewards: " + responseText);
        try {
            final JSONObject json = new JSONObject(responseText);
            fragment.dashboard.runOnUiThread(new RedeemRewardResponseTask(this, responseText, json));
        } catch (JSONException e) {
            fragment.dashboard.runOnUiThread(new RedeemRewardParseErrorTask(this));
        }
    }
}
