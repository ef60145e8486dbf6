/*
 * Receives the token response for requestToken on OkHttp's worker thread and posts one of three
 * runnables to the fragment's activity. A network error posts TokenFailureRunnable, a body that is
 * not JSON posts TokenParseErrorRunnable, and any other body posts TokenResponseRunnable. The
 * callback keeps the base URL and credentials so that the success runnable can build the stored
 * ClientInfo.
 */
package app.telemedicine;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class TokenCallback implements Callback {
    final TelemedicineFragment fragment;
    final String baseUrl;
    final String clientId;
    final String clientSecret;

    TokenCallback(TelemedicineFragment fragment, String baseUrl, String clientId, String clientSecret) {
        this.fragment = fragment;
        this.baseUrl = baseUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fragment.activity.runOnUiThread(new TokenFailureRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String res = response.body().string();

        try {
            JSONObject json = new JSONObject(res);

            fragment.activity.runOnUiThread(new TokenResponseRunnable(this, res, json));
        } catch (JSONException e) {
            fragment.activity.runOnUiThread(new TokenParseErrorRunnable(this));
        }
    }
}
