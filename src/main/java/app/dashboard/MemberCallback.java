/*
 * Receives the member-details reply requested by ProfileResponseTask and passes the outcome to the
 * UI thread. A network failure goes to MemberFailureTask, a body that is not a JSON object goes to
 * MemberParseErrorTask, and a parsed body goes to MemberResponseTask. OkHttp calls these methods
 * off the main thread, so every view change is posted through runOnUiThread.
 */
package app.dashboard;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import logging.Logger;

class MemberCallback implements Callback {
    final ProfileResponseTask task;

    MemberCallback(ProfileResponseTask task) {
        this.task = task;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        task.callback.fragment.dashboard.runOnUiThread(new MemberFailureTask(this));
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        final String responseText = response.body().string();
        try {
            final JSONObject json = new JSONObject(responseText);
            Logger.log("print", "MEMBER: " + json.toString());
            task.callback.fragment.dashboard.runOnUiThread(new MemberResponseTask(this, responseText, json));
        } catch (JSONException e) {
            task.callback.fragment.dashboard.runOnUiThread(new MemberParseErrorTask(this));
        }
    }
}
