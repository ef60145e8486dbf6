/*
 * Receives the profile reply requested by RewardsFragment.fetchProfile after a points redemption
 * and posts the outcome to the UI thread. It carries the reward's description, points and code
 * unchanged so that later steps can show them when the claim finishes. A failure or an unparseable
 * body ends in the connection alert. A parsed body goes to ProfileResponseTask along with its
 * "data" object.
 */
package app.dashboard;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import logging.Logger;

class ProfileCallback implements Callback {
    final RewardsFragment fragment;
    final String description;
    final int points;
    final String rewardCode;

    ProfileCallback(RewardsFragment fragment, String desc, int pts, String code) {
        this.fragment = fragment;
        this.description = desc;
        this.points = pts;
        this.rewardCode = code;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fragment.dashboard.runOnUiThread(new ProfileFailureTask(this));
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        final String responseText = response.body().string();
        try {
            final JSONObject json = new JSONObject(responseText);
            final JSONObject data = json.optJSONObject("data");
            Logger.log("print", "me " + json.toString());
            fragment.dashboard.runOnUiThread(new ProfileResponseTask(this, responseText, json, data));
        } catch (JSONException e) {
            fragment.dashboard.runOnUiThread(new ProfileParseErrorTask(this));
        }
    }
}
