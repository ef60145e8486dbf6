package app.dashboard;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import yc.d0_2;
import yc.e_2;
import yc.f_2;

import logging.Logger;

/**
 * Response handler for the "me" request in the redeem chain. It carries description, points and
 * rewardCode on to the member step.
 */
class ProfileCallback implements f_2 {
    final RewardsFragment fragment;
    final String description;
    final int points;
    final String rewardCode;

    ProfileCallback(RewardsFragment f, String desc, int pts, String code) {
        this.fragment = f;
        this.description = desc;
        this.points = pts;
        this.rewardCode = code;
    }

    @Override
    public void a(e_2 call, IOException e) {
        // Network failure on "me": shows the connection alert on the UI thread.
        fragment.dashboard.runOnUiThread(new ProfileFailureTask(this));
    }

    @Override
    public void b(e_2 call, final d0_2 response) throws IOException {
        final String responseText = response.a().h();
        try {
            final JSONObject json = new JSONObject(responseText);
            // "data" may be absent, in which case optJSONObject gives null and that null is passed
            // on.
            final JSONObject data = json.optJSONObject("data");
            Logger.log("print", "me " + json.toString());
            fragment.dashboard.runOnUiThread(new ProfileResponseTask(this, responseText, json, data));
        } catch (JSONException e) {
            fragment.dashboard.runOnUiThread(new ProfileParseErrorTask(this));
        }
    }
}
