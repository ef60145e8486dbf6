/*
 * Handles a parsed send-image list on the UI thread. Error and authorization messages are shown
 * and end handling; an authorization denial also navigates to LandingActivity. Otherwise, a body
 * containing "success" has its data array searched for the row whose sendimagecode equals the
 * callback's code. A matching row is copied into GlobalState and screen 20 is opened, and no match
 * gives a no-records alert.
 */
package app.dashboard2;

import android.os.Bundle;

import app.config.GlobalState;
import app.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

class SendImageSuccess implements Runnable {
    final SendImageCallback callback;
    final String body;
    final JSONObject json;
    SendImageSuccess(SendImageCallback cb, String body, JSONObject json) {
        this.callback = cb;
        this.body = body;
        this.json = json;
    }

    @Override
    public void run() {
        // A "message" anywhere in the body ends handling here, unless the body also contains
        // "success" and the message is neither an error nor an authorization denial.
        if (body.contains("message")) {
            // The error test comes first, so a message containing both "error" and "Authorization"
            // is shown as a plain alert without navigation.
            if (json.optString("message").contains("error")) {
                callback.fragment.dashboard.hideLoading();
                AppUtils.showAlert(json.optString("message"), callback.fragment.dashboard);
                return;
            } else if (json.optString("message").contains("Authorization")) {
                callback.fragment.dashboard.hideLoading();
                AppUtils.showAlertAndNavigate(
                        callback.fragment.dashboard.getResources().getString(R.string.authorization_denied_message),
                        callback.fragment.dashboard,
                        LandingActivity.class
                );
                return;
            } else if (!body.contains("success")) {
                callback.fragment.dashboard.hideLoading();
                AppUtils.showAlert(json.optString("message"), callback.fragment.dashboard);
                return;
            }
        }

        // A body with neither "message" nor "success" only hides the loading.
        if (body.contains("success")) {
            JSONArray array = json.optJSONArray("data");
            try {
                // sendimagecode is read with optInt, so a row that lacks it counts as 0. With
                // codes 12 and 15 and a callback code of 15, the index is 1.
                int index = callback.fragment.findIndexByCode(array, "sendimagecode", callback.code);
                if (index != -1) {
                    String jsonStr = array.get(index).toString();
                    JSONObject object = new JSONObject(jsonStr);

                    // GlobalState carries the selected row to screen 20. The reimbursement id holds
                    // the sendimagecode, and the status is upper-cased.
                    GlobalState.setReimbursementId(object.optInt("sendimagecode"));
                    GlobalState.setProviderName(object.optString("providername"));
                    // The row's dateposted value is stored as the availed date, reduced by
                    // formatDate to the long month-day-year form; an empty value stays "".
                    GlobalState.setDateAvailed(callback.fragment.formatDate(object.optString("dateposted")));
                    GlobalState.setStatus(object.optString("status").toUpperCase());
                    // org.json's optDouble gives NaN when amount is missing or not numeric.
                    GlobalState.setAmount(object.optDouble("amount"));
                    GlobalState.setStatusDetail(object.optString("requirementstatusname"));

                    callback.fragment.dashboard.hideLoading();
                    Bundle params = new Bundle();
                    params.putInt("isviewimages", 0);
                    params.putBoolean("fromnotification", true);
                    // Screen 20 receives only these two flags; the selected row travels through
                    // the GlobalState values set above.
                    callback.fragment.dashboard.openScreen(20, params);
                } else {
                    callback.fragment.dashboard.hideLoading();
                    AppUtils.showAlert("You have no records to display.", callback.fragment.dashboard);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            callback.fragment.dashboard.hideLoading();
        }
    }
}
