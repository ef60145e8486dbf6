/*
 * Receives the reply to the wellness/redeempoints POST sent by RewardsFragment.redeemPoints. It
 * logs the raw body, then posts one task to the UI thread: RedeemFailureTask on a network error,
 * RedeemParseErrorTask when the body is not a JSON object, and RedeemResponseTask otherwise. The
 * description and points are kept so that a successful redemption can carry them into the profile
 * fetch.
 */
package app.dashboard;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import logging.Logger;

class RedeemPointsCallback implements Callback {
    final RewardsFragment fragment;
    final String description;
    final int points;

    RedeemPointsCallback(RewardsFragment fragment, String desc, int pts) {
        this.fragment = fragment;
        this.description = desc;
        this.points = pts;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fragment.dashboard.runOnUiThread(new RedeemFailureTask(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String responseText = response.body().string();
        Logger.log("print", "wellness/redeempoints: " + responseText);
        try {
            final JSONObject json = new JSONObject(responseText);
            fragment.dashboard.runOnUiThread(new RedeemResponseTask(this, responseText, json));
        } catch (JSONException e) {
            fragment.dashboard.runOnUiThread(new RedeemParseErrorTask(this));
        }
    }
}
