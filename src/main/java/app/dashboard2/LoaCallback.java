/*
 * Receives the OkHttp reply to NotificationsFragment.loadMemberLoa and hands it to the dashboard's
 * UI thread. A transport failure runs LoaFailure, a body that is not a JSON object runs
 * LoaParseError, and a parsed object runs LoaSuccess.
 */
package app.dashboard2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class LoaCallback implements Callback {
    final NotificationsFragment fragment;
    final int code;

    LoaCallback(NotificationsFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fragment.dashboard.runOnUiThread(new LoaFailure(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // OkHttp lets a body be read only once, so the text is kept here for LoaSuccess's
        // substring checks as well as being parsed.
        final String body = response.body().string();
        try {
            final JSONObject json = new JSONObject(body);
            fragment.dashboard.runOnUiThread(new LoaSuccess(this, body, json));
        } catch (JSONException e) {
            fragment.dashboard.runOnUiThread(new LoaParseError(this));
        }
    }
}
