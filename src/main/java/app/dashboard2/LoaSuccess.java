/*
 * Handles a parsed LOA list on the UI thread. A body that mentions "message" anywhere is treated
 * as a server reply to show, and an authorization denial also navigates to LandingActivity.
 * Otherwise the "data" array is searched for the row whose loacode equals the code the callback
 * was built with. A matching row is copied into UserSession and screen 16 is opened; if no row
 * matches, a no-records alert is shown.
 */
package app.dashboard2;

import android.os.Bundle;

import app.config.UserSession;
import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

class LoaSuccess implements Runnable {
    final LoaCallback callback;
    final String body;
    final JSONObject json;
    LoaSuccess(LoaCallback cb, String body, JSONObject json) {
        this.callback = cb;
        this.body = body;
        this.json = json;
    }

    @Override
    public void run() {
        // This is a substring test on the raw text, so any key or value containing "message" takes
        // this branch. The "error" test runs before "Authorization", so a message containing both
        // is shown as a plain alert without navigation.
        if (body.contains("message")) {
            if (json.optString("message").contains("error")) {
                callback.fragment.dashboard.hideLoading();
                AppUtils.showAlert(json.optString("message"), callback.fragment.dashboard);
            } else if (json.optString("message").contains("Authorization")) {
                callback.fragment.dashboard.hideLoading();
                AppUtils.showAlertAndNavigate(
                        callback.fragment.dashboard.getResources().getString(R.string.authorization_denied_message),
                        callback.fragment.dashboard,
                        LandingActivity.class
                );
            } else {
                callback.fragment.dashboard.hideLoading();
                AppUtils.showAlert(json.optString("message"), callback.fragment.dashboard);
            }
            return;
        }

        JSONArray array = json.optJSONArray("data");
        try {
            // findIndexByCode returns the first match only. For example, with loacode values 5, 9,
            // 9 and a code of 9, it returns 1.
            int index = callback.fragment.findIndexByCode(array, "loacode", callback.code);
            if (index != -1) {
                // The row is rebuilt from its text into a separate JSONObject before its fields
                // are read.
                String jsonStr = array.get(index).toString();
                JSONObject object = new JSONObject(jsonStr);

                // UserSession setters carry the LOA row to screen 16, which reads them back through
                // the matching getters.
                UserSession.setVisitDate(callback.fragment.formatDate(object.optString("dateavailed")));
                // formatDate reduces both timestamps to the long month-day-year form. A missing
                // field gives "" from optString, and that stays "".
                UserSession.setDatePosted(callback.fragment.formatDate(object.optString("dateposted")));
                UserSession.setProviderName(object.optString("providername"));
                UserSession.setProviderCode(object.optInt("providercode"));
                UserSession.setLoaCode(object.optInt("loacode"));
                UserSession.setLoaNo(object.optString("loano"));
                UserSession.setImageCount(object.optInt("imagectr"));
                UserSession.setStatus(object.optString("status"));
                UserSession.setEntryNo(object.optString("entryno"));
                UserSession.setLoaConcernDesc(object.optString("loaconcerndesc"));
                UserSession.setLoaConcernNo(object.optInt("loaconcernno"));

                callback.fragment.dashboard.hideLoading();
                Bundle params = new Bundle();
                // Screen 16 gets only these two flags; the record itself travels through the
                // UserSession values set above.
                params.putInt("isviewimages", 0);
                params.putBoolean("fromnotification", true);
                callback.fragment.dashboard.openScreen(16, params);
            } else {
                callback.fragment.dashboard.hideLoading();
                AppUtils.showAlert("You have no records to display.", callback.fragment.dashboard);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
