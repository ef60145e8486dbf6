/*
 * Receives the reply to NotificationsFragment.loadSendImage and moves the result to the
 * dashboard's UI thread. A transport failure runs SendImageFailure, a parsed JSON object runs
 * SendImageSuccess with the raw text, and an unreadable or non-JSON body runs SendImageParseError.
 */
package app.dashboard2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class SendImageCallback implements Callback {

    final NotificationsFragment fragment;
    final int code;

    SendImageCallback(NotificationsFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fragment.dashboard.runOnUiThread(new SendImageFailure(this));
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Reading the body can throw IOException here. Read errors and parse errors share the
        // parse-error path, unlike LoaCallback, where read errors propagate to OkHttp.
        try {
            String body = response.body().string();
            JSONObject json = new JSONObject(body);
            fragment.dashboard.runOnUiThread(new SendImageSuccess(this, body, json));
        } catch (IOException | JSONException e) {
            fragment.dashboard.runOnUiThread(new SendImageParseError(this));
        }
    }
}
