/*
 * Handles the reply to the member challenge update request for a ChallengeLeaderboardFragment,
 * parsing on the OkHttp worker thread and doing all view work in runnables posted to the UI
 * thread. When the reply's success field is true, SuccessRunnable resets the fragment's totalValue
 * from the challenge target, shows the member's value and progress, records today's date as the
 * sync key and last synced label, and then calls loadTeamParticipants with false and the value. A
 * reply whose success is not true hides loading and shows any message or status reason. The
 * totalValue it writes, in kilometres for distance metrics, is the total that the team
 * participants step later compares against.
 */
package app.challenge;

import android.util.Log;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.util.AppUtils;
import app.util.UserPrefs;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class UpdateCallback implements Callback {
    /**
     * The member's value from the caller, used for the label and progress and passed on to
     * loadTeamParticipants.
     */
    final float value;
    final ChallengeLeaderboardFragment fragment;
    UpdateCallback(ChallengeLeaderboardFragment fragment, float value){
        this.fragment = fragment;
        this.value = value;

    }
    @Override
    public void onFailure(Call call, IOException e) {
        fragment.activity.runOnUiThread(new FailureRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() reads and closes the body, so it is read once here.
        String responseBody = response.body().string();

        Log.d("print","updatememberchallenge: "+responseBody);

            JSONObject json = null;
            try {
                // A body that is not a JSON object goes to ParseErrorRunnable, which shows the
                // same alert as a network failure.
                json = new JSONObject(responseBody);
                final String finalResponseBody = responseBody;
                final JSONObject finalJson = json;
                fragment.activity.runOnUiThread(new SuccessRunnable(this, finalResponseBody, finalJson));

            } catch (JSONException e) {
                fragment.activity.runOnUiThread(new ParseErrorRunnable(this));
            }
    }

    class SuccessRunnable implements Runnable {
        final String body;
        final UpdateCallback callback;

        final JSONObject json;
        SuccessRunnable(UpdateCallback callback,String responseBody, JSONObject finalJson) {
            this.body = responseBody;

            this.json = finalJson;
            this.callback = callback;
        }

        @Override
        public void run() {

            // The outcome rests on the reply's "success" field, so a message that only mentions
            // success is no success. When both "message" and "status_code" appear, two alerts are
            // shown.
            if (!json.optBoolean("success")) {
                // With a message alone, loading is hidden and its alert shown; with neither key,
                // the else below still hides loading, with no alert.
                if (body.contains("message")) {
                    callback.fragment.activity.hideLoading();
                    AppUtils.showAlertIf(json.optString("message"), callback.fragment.activity, true);
                }
                if (body.contains("status_code")) {
                    JSONObject statusCode = json.optJSONObject("status_code");
                    callback.fragment.activity.hideLoading();
                    AppUtils.showAlertIf(statusCode.optString("reason"), callback.fragment.activity, true);

                } else {
                    callback.fragment.activity.hideLoading();
                }
            } else {
                if (json.optBoolean("success")) {
                    float myValueTemp = value;

                    // Reset from the target on every success, so the division by 1000 below for
                    // distance does not compound across syncs.
                    callback.fragment.totalValue = callback.fragment.challenge.getTarget();

                    String valueLabel;
                    if (callback.fragment.challenge.getMetric().equalsIgnoreCase("duration")) {
                        // E.g. 75 gives "1 hr 15 m"; values under 60 print the float, e.g. "45.0
                        // m".
                        if(myValueTemp >= 60){
                            int myVTemp = (int) myValueTemp;
                            valueLabel = myVTemp/60 + " hr " + myVTemp%60 + " m";
                        }else{
                            valueLabel = myValueTemp + " m";
                        }
                        // The target is split into hours and minutes here, but the result is not shown
                        if(callback.fragment.totalValue >= 60){
                            int myTVTemp = (int) callback.fragment.totalValue;
                            int myTVTemp2hr = myTVTemp/60;
                            int myTV2TempMins = myTVTemp%60;
                        }else{
                            float totalValueTemp = callback.fragment.totalValue;
                        }
                    } else if (callback.fragment.challenge.getMetric().equalsIgnoreCase("steps")) {

                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                        // E.g. 8500 gives "8,500", rounded to a whole number.
                        valueLabel = "" + formatter.format(myValueTemp);

                        formatter.format(callback.fragment.totalValue);
                    } else {

                        DecimalFormat df = new DecimalFormat("#.##");

                        // Both value and total become kilometres, e.g. 2500 of 10000 gives "2.5
                        // km" and a 25 percent bar.
                        myValueTemp = myValueTemp / 1000;
                        valueLabel = df.format(myValueTemp) + " km";
                        callback.fragment.totalValue = callback.fragment.totalValue / 1000;
                        df.format(callback.fragment.totalValue);

                        Logger.log("print", "TARGET TEAM CHALLENGE LEADERBOARD myCurrentValueTemp updateValuesFromSDK: " + callback.fragment.currentValue);
                        Logger.log("print", "TARGET TEAM CHALLENGE LEADERBOARD totalValue updateValuesFromSDK: " + callback.fragment.totalValue);

                    }
                    // A zero target gives infinity, which rounds above 100 and fills the bar.
                    double percent = (Double.parseDouble(myValueTemp + "") / Double.parseDouble(callback.fragment.totalValue + "")) * 100;
                    if (Math.round(percent) > 100) {
                        callback.fragment.progressBar.setProgress(100);
                    } else {
                        callback.fragment.progressBar.setProgress((int) Math.round(percent));
                        Logger.log("print", "percent: " + (int) Math.round(percent));
                        Logger.log("print", myValueTemp + " " + callback.fragment.totalValue);
                    }


                    callback.fragment.currentValueLabel.setText(valueLabel);

                    // Today's date in the default locale is both stored through UserPrefs and
                    // shown in the label.
                    String cDate = new SimpleDateFormat("MMMM dd yyyy", Locale.getDefault()).format(new Date());

                    new UserPrefs(callback.fragment.activity).setSyncKey(cDate);

                    callback.fragment.lastSyncedLabel.setText("Last synced " + cDate);

                    // myValueTemp is passed on after any kilometre conversion, so it is in the
                    // same unit as totalValue.
                    callback.fragment.loadTeamParticipants(false, myValueTemp);

                }
            }

        }
    }

    class FailureRunnable implements Runnable {
        final UpdateCallback callback;

        FailureRunnable(UpdateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // This posts a second runnable, so the alert appears one UI queue pass later.
            fragment.activity.runOnUiThread(new InternetErrorRunnable(this));
        }

        class InternetErrorRunnable implements Runnable {
            final FailureRunnable failure;

            InternetErrorRunnable(FailureRunnable failure) {
                this.failure = failure;
            }

            @Override
            public void run() {
                failure.callback.fragment.activity.hideLoading();
                AppUtils.showAlertRes(R.string.internet_connection, failure.callback.fragment.activity);
            }
        }
    }

    class ParseErrorRunnable implements Runnable {
        final UpdateCallback callback;

        ParseErrorRunnable(UpdateCallback callback) {
            this.callback = callback;
        }
        @Override
        public void run() {
            callback.fragment.activity.hideLoading();
            // Parse errors show the same alert as network failures.
            AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.activity);
        }
    }

}
