package app.dashboard;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import yc.d0_2;
import yc.e_2;
import yc.f_2;

import logging.Logger;

/**
 * Response handler for the member request. Outcomes are posted to the UI thread.
 */
class MemberCallback implements f_2 {
    final ProfileResponseTask task;

    MemberCallback(ProfileResponseTask t) {
        this.task = t;
    }

    @Override
    public void a(e_2 call, IOException e) {
        // Network failure on the member request: shows the connection alert.
        task.callback.fragment.dashboard.runOnUiThread(new MemberFailureTask(this));
    }

    @Override
    public void b(e_2 call, final d0_2 response) throws IOException {
        final String responseText = response.a().h();
        try {
            // Parsing happens off the UI thread. A bad body goes to MemberParseErrorTask.
            final JSONObject json = new JSONObject(responseText);
            Logger.log("print", "MEMBER: " + json.toString());
            task.callback.fragment.dashboard.runOnUiThread(new MemberResponseTask(this, responseText, json));
        } catch (JSONException e) {
            task.callback.fragment.dashboard.runOnUiThread(new MemberParseErrorTask(this));
        }
    }
}
