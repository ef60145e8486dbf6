/*
 * Receives the forgot-password HTTP result on an OkHttp thread and posts a runnable to the landing
 * activity's UI thread for each outcome: network failure, unparsable body, or parsed JSON.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import logging.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp callback for forgot password flow.
 */
class PasswordResetCallback implements Callback {

    final LandingActivity activity;
    /**
     * Username the reset was requested for, kept so the OTP path can store it on the activity as
     * lastUsername.
     */
    final String username;

    PasswordResetCallback(LandingActivity activity, String username) {
        this.activity = activity;
        this.username = username;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(new PasswordResetNetworkErrorRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            final String resStr = response.body().string();
            JSONObject json = new JSONObject(resStr);
            // The log is written only after parsing succeeds, so bodies that are not valid JSON
            // are not logged.
            Logger.log("print", "members/updatepasswordnonemail: " + json.toString());
            activity.runOnUiThread(new PasswordResetResponseRunnable(this, resStr, json));
        } catch (JSONException e) {
            activity.runOnUiThread(new PasswordResetJsonErrorRunnable(this));
        } catch (IOException e) {
            // Routed to onFailure so a read failure shows the network error.
            onFailure(call, e);
        }
    }
}
