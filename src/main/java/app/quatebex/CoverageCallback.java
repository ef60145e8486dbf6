/*
 * Receives the result of the benefit coverage request on a background thread and posts one
 * runnable to the activity's UI thread. A transport failure posts the connection error, a body
 * that is not a JSON object posts the parse failure, and otherwise the success runnable gets both
 * the raw text and the parsed object. The fragment, mode and enrollee are kept here for those
 * runnables to read.
 */
package app.quatebex;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.enrollment.Member;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

// Handles the benefit coverage response and hands the result to the UI thread.
class CoverageCallback implements Callback {
    final PaymentDetailsFragment fragment;

    final int mode;

    final Member enrollee;

    CoverageCallback(PaymentDetailsFragment fragmentRef, int modeType, Member memberRef) {
        this.fragment = fragmentRef;
        mode = modeType;
        this.enrollee = memberRef;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fragment.activity.runOnUiThread(new ConnectionErrorRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String body = response.body().string();
        Logger.log("print", "vebbenefitcoverage: " + body);
        try {
            JSONObject json = new JSONObject(body);
            fragment.activity.runOnUiThread(new CoverageSuccessRunnable(this, body, json));
        } catch (JSONException ex) {
            fragment.activity.runOnUiThread(new CoverageFailureRunnable(this));
        }
    }
}
