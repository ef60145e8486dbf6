package app.quatebex;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

import yc.d0_2;
import yc.e_2;
import yc.f_2;

/**
 * One callback per request. Slot tells PlanResponseRunnable where the result goes: 0 for the
 * package, 1 to 5 for a rider spinner.
 */
class BenefitPlanCallback implements f_2 {
    final DependentEnrollmentFragment fragment;
    final int slot;

    BenefitPlanCallback(DependentEnrollmentFragment f, int i) {
        fragment = f;
        slot = i;
    }

    @Override
    public void a(e_2 call, IOException e) {
        fragment.activity.runOnUiThread(new NoInternetRunnable(this));
    }

    @Override
    public void b(e_2 call, d0_2 response) throws IOException {
        String body = response.a().h();
        Logger.log("print", "benefit/packageplan: " + body);
        // Parsing is done here. All fragment and alert work is posted to the UI thread.
        try {
            JSONObject json = new JSONObject(body);
            fragment.activity.runOnUiThread(new PlanResponseRunnable(this, body, json));
        } catch (JSONException e) {
            fragment.activity.runOnUiThread(new ParseErrorRunnable(this));
        }
    }
}
