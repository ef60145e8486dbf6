/*
 * OkHttp callback for the progress-ledger request of a ProgressDashboardFragment. Network failures
 * and JSON parse failures each post an alert runnable to the UI thread. A parsed body is posted
 * together with its raw text to LedgerResultRunnable. skipConnect travels with the callback so
 * that runnable can skip starting a tracker connection.
 */
package app.wellness;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class ProgressLedgerCallback implements Callback {
    final ProgressDashboardFragment fragment;
    final boolean skipConnect;

    ProgressLedgerCallback(ProgressDashboardFragment fragment, boolean skipConnect) {
        this.fragment = fragment;
        this.skipConnect = skipConnect;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.fragment.dashboardActivity.runOnUiThread(new LedgerFailureRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // The body is read once as text, logged, and then parsed. A JSONException sends the
            // parse-failure alert instead.
            final String body = response.body().string();
            Logger.log("print", "wellness/getprogressledger: " + body);
            final JSONObject json = new JSONObject(body);
            this.fragment.dashboardActivity.runOnUiThread(new LedgerResultRunnable(this, body, json));
        } catch (JSONException e) {
            this.fragment.dashboardActivity.runOnUiThread(new LedgerParseFailureRunnable(this));
        }
    }
}
