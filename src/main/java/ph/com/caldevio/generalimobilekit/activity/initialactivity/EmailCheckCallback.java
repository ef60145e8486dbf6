/*
 * Receives the OkHttp result of the email availability check started by
 * RegisterActivity.verifyEmailAddress, and carries the Google account's email and names with it.
 * OkHttp calls it off the main thread, so each outcome is posted with runOnUiThread as its own
 * Runnable. A network failure goes to ConnectionFailureRunnable, a body that is not JSON goes to
 * ParseFailureRunnable, and parsed JSON goes to EmailCheckResultRunnable.
 */
package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import java.io.IOException;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class EmailCheckCallback implements Callback {
    final RegisterActivity activity;
    final String email;
    final String firstName;
    final String lastName;

    EmailCheckCallback(RegisterActivity activity, String email, String firstName, String lastName) {
        this.activity = activity;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(new ConnectionFailureRunnable(this));
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        try {
            // string() reads the whole body once. An IOException while reading it is sent through
            // onFailure, so it shows the same connection alert as a failed request.
            final String responseBody = response.body().string();
            Logger.log("print", "members/checkemailaddress: " + responseBody);
            final JSONObject json = new JSONObject(responseBody);
            activity.runOnUiThread(new EmailCheckResultRunnable(this, responseBody, json));
        } catch (JSONException e) {
            activity.runOnUiThread(new ParseFailureRunnable(this));
        } catch (IOException e) {
            onFailure(call, e);
        }
    }
}
