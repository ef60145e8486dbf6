/*
 * Receives the reply to a benefit plan request for one slot of a DependentEnrollmentFragment and
 * passes each outcome to the UI thread: a transport failure to NoInternetRunnable, a body that
 * parses as a JSON object to PlanResponseRunnable, and any other body to ParseErrorRunnable.
 */
package app.quatebex;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class BenefitPlanCallback implements Callback {
    final DependentEnrollmentFragment fragment;
    /**
     * PlanResponseRunnable treats slot 0 as the benefit package spinner and slots 1 to 5 as the
     * rider spinners.
     */
    final int slot;

    BenefitPlanCallback(DependentEnrollmentFragment fragment, int slot) {
        this.fragment = fragment;
        this.slot = slot;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fragment.activity.runOnUiThread(new NoInternetRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read once here, then handed on both raw and parsed.
        String body = response.body().string();
        Logger.log("print", "benefit/packageplan: " + body);
        try {
            JSONObject json = new JSONObject(body);
            fragment.activity.runOnUiThread(new PlanResponseRunnable(this, body, json));
        } catch (JSONException e) {
            fragment.activity.runOnUiThread(new ParseErrorRunnable(this));
        }
    }
}
