package app.dashboard;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import yc.d0_2;
import yc.e_2;
import yc.f_2;

import logging.Logger;

/**
 * Response handler for the redeempoints POST. Each outcome is handed to a Runnable posted to the
 * UI thread.
 */
class RedeemPointsCallback implements f_2 {
    final RewardsFragment fragment;
    final String description;
    final int points;

    RedeemPointsCallback(RewardsFragment fragment, String desc, int pts) {
        this.fragment = fragment;
        this.description = desc;
        this.points = pts;
    }

    @Override
    public void a(e_2 call, IOException e) {
        // Network failure: shows the connection alert on the UI thread.
        fragment.dashboard.runOnUiThread(new RedeemFailureTask(this));
    }

    @Override
    public void b(e_2 call, d0_2 response) throws IOException {
        final String responseText = response.a().h();
        Logger.log("print", "wellness/redeempoints: " + responseText);
        try {
            // Parsing happens here, off the UI thread, so a bad body goes to RedeemParseErrorTask
            // instead.
            final JSONObject json = new JSONObject(responseText);
            fragment.dashboard.runOnUiThread(new RedeemResponseTask(this, responseText, json));
        } catch (JSONException e) {
            fragment.dashboard.runOnUiThread(new RedeemParseErrorTask(this));
        }
    }
}
