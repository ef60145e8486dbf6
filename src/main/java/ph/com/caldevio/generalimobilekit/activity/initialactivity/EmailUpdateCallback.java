/*
 * Receives the email-update HTTP result on an OkHttp thread and posts a runnable to the
 * dashboard's UI thread for each outcome: transport failure, unparsable JSON, or a parsed body.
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
 * OkHttp callback for email update API.
 */
class EmailUpdateCallback implements Callback {

    final DashboardActivity activity;
    /**
     * The submitted address, kept so the profile path can show it after success.
     */
    final String newEmail;

    EmailUpdateCallback(DashboardActivity activity, String emailValue) {
        this.activity = activity;
        this.newEmail = emailValue;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        activity.runOnUiThread(new NoConnectionRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            String resStr = response.body().string();
            // The full response body is logged before it is parsed.
            Logger.log("print", "members/emaillogs/save: " + resStr);

            JSONObject jsonData = new JSONObject(resStr);
            activity.runOnUiThread(new EmailResponseRunnable(this, resStr, jsonData));
        } catch (JSONException e) {
            activity.runOnUiThread(new EmailJsonErrorRunnable(this));
        } catch (IOException e) {
            // A read failure is routed to onFailure, so it gets the same no-connection alert as a
            // transport failure.
            onFailure(call, e);
        }
    }
}
