package app.dashboard;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import yc.d0_2;
import yc.e_2;
import yc.f_2;

import logging.Logger;

/**
 * Response handler for redeemReward's list request. It carries showClaimed, title, points and
 * rewardCode to the UI-thread task.
 */
class RedeemRewardCallback implements f_2 {
    final RewardsFragment fragment;
    final boolean showClaimed;
    final String title;
    final int points;
    final String rewardCode;

    RedeemRewardCallback(RewardsFragment f, boolean show, String t, int pts, String code) {
        this.fragment = f;
        this.showClaimed = show;
        this.title = t;
        this.points = pts;
        this.rewardCode = code;
    }

    @Override
    public void a(e_2 call, IOException e) {
        // Network failure: shows the connection alert, and no claimed alert or code panel follows.
        fragment.dashboard.runOnUiThread(new RedeemRewardFailureTask(this));
    }

    @Override
    public void b(e_2 call, final d0_2 response) throws IOException {
        final String responseText = response.a().h();
        Logger.log("print", "wellness/redeemrewards: " + responseText);
        try {
            // Parsing happens off the UI thread. A bad body goes to RedeemRewardParseErrorTask.
            final JSONObject json = new JSONObject(responseText);
            fragment.dashboard.runOnUiThread(new RedeemRewardResponseTask(this, responseText, json));
        } catch (JSONException e) {
            fragment.dashboard.runOnUiThread(new RedeemRewardParseErrorTask(this));
        }
    }
}
