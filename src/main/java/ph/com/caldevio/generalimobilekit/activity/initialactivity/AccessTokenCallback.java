package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import logging.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OkHttp callback for the access token request.
 */
class AccessTokenCallback implements Callback {

    final LandingActivity activity;
    final boolean sendOtp;
    final boolean resetPassword;

    /**
     * sendOtp wins over resetPassword when both are true. With neither set, the token goes to
     * sign-in OTP verification.
     */
    AccessTokenCallback(LandingActivity activity, boolean sendOtp, boolean resetPassword) {
        this.activity = activity;
        this.sendOtp = sendOtp;
        this.resetPassword = resetPassword;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(new AccessTokenNetworkErrorRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Reading and parsing both sit in the try. An IOException from reading is passed
        // to onFailure so the network error is shown.
        try {
            String mMessage = response.body().string();
            // The body carries the access token, so it is not written to the log
            Logger.log("print", "accesstoken: response received");
            JSONObject json = new JSONObject(mMessage);

            activity.runOnUiThread(new AccessTokenResponseRunnable(this, mMessage, json));
        } catch (JSONException e) {
            activity.runOnUiThread(new AccessTokenJsonErrorRunnable(this));
        } catch (IOException e) {
            onFailure(call, e);
        }
    }
}
