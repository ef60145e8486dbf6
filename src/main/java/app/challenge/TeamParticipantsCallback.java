/*
 * Handles the reply to the team participants request made for a ChallengeLeaderboardFragment,
 * parsing JSON on the OkHttp worker thread and making every view change inside runnables posted
 * with activity.runOnUiThread. A parsed reply goes to ResponseRunnable, which fills up to three
 * top cards, a list of ranks four to ten, the team total label and the progress bar, and stores
 * members and currentValue on the fragment. It then either reveals the leaderboard or, after a
 * sync, saves team rewards, runs updateProgressView guarded by the fragment's isSynced flag, or
 * hides loading. Network failures and unparseable bodies both end in the same internet connection
 * alert.
 */
package app.challenge;

import android.view.View;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import app.challenges.adapters.LeaderboardAdapter;
import app.config.AppState;
import app.util.AppUtils;

import androidx.recyclerview.widget.LinearLayoutManager;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;

import vh.LeaderboardEntry;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class TeamParticipantsCallback implements Callback {
    final ChallengeLeaderboardFragment fragment;
    /**
     * Chooses how a successful reply ends: true reveals the leaderboard, false runs the reward or
     * progress step. It is unboxed at that branch, so it must not be null.
     */
    final Boolean showLeaderboard;
    /**
     * The member's value from the caller; on the false path, a positive value at or above the
     * fragment's totalValue triggers saveTeamRewards, e.g. 5.0 against a total of 5.0.
     */
    final float value;
    TeamParticipantsCallback(ChallengeLeaderboardFragment fragment, Boolean show, float value){
        this.fragment = fragment;
        showLeaderboard = show;
        this.value = value;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        // onFailure runs on a worker thread, so the alert is shown through a runnable on the UI
        // thread.
        fragment.activity.runOnUiThread(new FailureRunnable(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() reads the whole body and closes it, so the body is read exactly once here and
        // then passed along as text.
        String responseBody = response.body().string();

        Logger.log("print","wellness/getchallengeteamparticipants LEADERBOARD: "+responseBody);


            JSONObject json = null;
            try {
                // Parsing happens off the UI thread; a body that is not a JSON object goes to
                // ParseErrorRunnable instead.
                json = new JSONObject(responseBody);
                final JSONObject finalJson = json;
                final String finalResponseBody = responseBody;
                fragment.activity.runOnUiThread(new ResponseRunnable(this ,finalResponseBody, finalJson));
            } catch (JSONException e) {
                fragment.activity.runOnUiThread(new ParseErrorRunnable(this));
            }
    }
    class ResponseRunnable implements Runnable {
        final String body;
        final TeamParticipantsCallback callback;

        final JSONObject json;
        ResponseRunnable(TeamParticipantsCallback callback,String responseBody, JSONObject finalJson) {
            this.body = responseBody;
            this.callback = callback;
            this.json = finalJson;
        }

        @Override
        public void run() {
            // The split is made on raw text: a body containing the word success anywhere, whatever
            // its value, takes the data branch; otherwise the first of message, Message or
            // status_code found in the text decides which alert is shown.
            if (!body.contains("success")) {
                if (body.contains("message")) {
                    callback.fragment.activity.hideLoading();
                    AppUtils.showAlert(json.optString("message"), callback.fragment.activity);
                } else if (body.contains("Message")) {
                    callback.fragment.activity.hideLoading();
                    AppUtils.showAlert(json.optString("Message"), callback.fragment.activity);
                } else if (body.contains("status_code")) {
                    JSONObject statusCode = json.optJSONObject("status_code");
                    callback.fragment.activity.hideLoading();
                    AppUtils.showAlert(statusCode.optString("reason"), callback.fragment.activity);

                }
            } else {
                if (body.contains("success")) {
                    JSONArray array = json.optJSONArray("data");

                    // A missing or empty data array skips the cards, totals and currentValue, but
                    // the showLeaderboard/sync step below still runs.
                    if (array != null && !array.toString().equalsIgnoreCase("[]")) {


                        // The fragment's members list is replaced by the entries built from the
                        // data array, and the loop adds every score into one team total.
                        callback.fragment.members = LeaderboardEntry.rankMembers(array);
                        float myValueTemp = 0;
                        for(LeaderboardEntry entry: callback.fragment.members){
                            myValueTemp+= (float) entry.getScore();
                        }

                        int memCount = callback.fragment.members.size();

                        // Cards for places the list cannot fill are hidden, and bindTopMember gets
                        // each filled place as 1, 2 or 3; only four or more members build the list
                        // below the cards.
                        switch (memCount) {
                            case 0:
                                callback.fragment.topCard1.setVisibility(View.GONE);
                                callback.fragment.topCard2.setVisibility(View.GONE);
                                callback.fragment.topCard3.setVisibility(View.GONE);
                                break;

                            case 1:
                                callback.fragment.topCard2.setVisibility(View.GONE);
                                callback.fragment.topCard3.setVisibility(View.GONE);
                                callback.fragment.bindTopMember(callback.fragment.members.get(0), 1);
                                break;
                            case 2:
                                callback.fragment.topCard3.setVisibility(View.GONE);
                                callback.fragment.bindTopMember(callback.fragment.members.get(0), 1);
                                callback.fragment.bindTopMember(callback.fragment.members.get(1), 2);
                                break;
                            case 3:
                                callback.fragment.bindTopMember(callback.fragment.members.get(0), 1);
                                callback.fragment.bindTopMember(callback.fragment.members.get(1), 2);
                                callback.fragment.bindTopMember(callback.fragment.members.get(2), 3);
                                break;
                            default:
                                callback.fragment.bindTopMember(callback.fragment.members.get(0), 1);
                                callback.fragment.bindTopMember(callback.fragment.members.get(1), 2);
                                callback.fragment.bindTopMember(callback.fragment.members.get(2), 3);
                                ArrayList<LeaderboardEntry> otherMembers = LeaderboardEntry.rankMembersFromFourth(array);
                                int offset = 3;
                                int myRank = LeaderboardEntry.findRank(array, AppState.memberInfo.memberCode);

                                // Only ranks up to 10 are listed
                                for (int i = 0; i<otherMembers.size();i++){

                                    // Removing an element shifts the next one down to index i, so
                                    // i is stepped back to test that one too.
                                    if(otherMembers.get(i).getRank() >= 11){
                                        otherMembers.remove(i);
                                        i--;
                                    }
                                }
                                // The adapter is given offset+1, so its first row stands for rank
                                // 4.
                                LeaderboardAdapter adapter = new LeaderboardAdapter(offset+1, callback.fragment.challenge.getMetric(), otherMembers, callback.fragment.activity);

                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(callback.fragment.activity);

                                callback.fragment.leaderboardList.setLayoutManager(mLayoutManager);
                                callback.fragment.leaderboardList.setAdapter(adapter);

                                    // Members on the podium need no scroll; otherwise the list
                                    // scrolls to myRank-3, e.g. rank 7 scrolls to position 4.
                                    if(myRank>3){
                                        callback.fragment.leaderboardList.scrollToPosition(myRank-3);
                                    }

                                break;
                        }
                        String valueLabel;
                        if ( callback.fragment.challenge.getMetric().equalsIgnoreCase("duration") ) {


                            // Duration totals of 60 or more become hours and minutes, e.g. 135
                            // gives "2 hr 15 m"; smaller ones print the raw float, e.g. "45.0 m".
                            if(myValueTemp >= 60){
                                int myVTemp = (int) myValueTemp;
                                valueLabel = myVTemp/60 + " hr " + myVTemp%60 + " m";
                            }else{
                                valueLabel = myValueTemp + " m";
                            }
                        }else if ( callback.fragment.challenge.getMetric().equalsIgnoreCase("steps")) {

                            // Steps are rounded to a whole number with comma grouping, e.g.
                            // 1234567 gives "1,234,567".
                            DecimalFormat formatter = new DecimalFormat("#,###,###");
                            valueLabel = "" + formatter.format(myValueTemp);
                        } else {
                            DecimalFormat df = new DecimalFormat("#.##");

                            // Any other metric is shown in kilometres with up to two decimals,
                            // e.g. 12340 gives "12.34 km"; myValueTemp keeps the kilometre value
                            // for the percentage below.
                            myValueTemp = myValueTemp / 1000;

                            valueLabel = df.format(myValueTemp) + " km";


                        }
                        // Team share of totalValue in percent, e.g. 750 of 1000 gives 75. A zero
                        // totalValue gives infinity, which rounds above 100 and fills the bar, or
                        // NaN when the team total is zero too, which rounds to 0.
                        double percent = (Double.parseDouble(myValueTemp + "") / Double.parseDouble(callback.fragment.totalValue + "")) * 100;
                        Logger.log("print", Double.parseDouble(myValueTemp + "") + " = " + Double.parseDouble(callback.fragment.totalValue + ""));
                        if (Math.round(percent) > 100) {
                            callback.fragment.teamProgressBar.setProgress(100);
                            Logger.log("print", "percent:" + 100);
                        } else {
                            callback.fragment.teamProgressBar.setProgress((int) Math.round(percent));
                            Logger.log("print", "percent:" + ((int) Math.round(percent)));
                        }

                        callback.fragment.teamCurrentValueLabel.setText(valueLabel);


                        // The logged-in member's own value is looked up by member code in the same
                        // array.
                        callback.fragment.currentValue = LeaderboardEntry.findValue(array,AppState.memberInfo.memberCode);
                        Logger.log("print","myCurrentValueTemp: "+callback.fragment.currentValue);

                    }

                // Only the true path reveals the container; the false path is the tail of a sync,
                // where value is compared with totalValue.
                if(showLeaderboard){
                    callback.fragment.activity.hideLoading();
                    callback.fragment.leaderboardContainer.setVisibility(View.VISIBLE);
                }else{
                    if(value > 0 && value >=  callback.fragment.totalValue) {
                        callback.fragment.saveTeamRewards();
                    }else{
                        // The flag is set before updateProgressView runs, so while it stays set a
                        // later pass through here only hides the loading view.
                        if(!callback.fragment.isSynced){
                            callback.fragment.isSynced = true;
                            callback.fragment.updateProgressView();
                        }else{
                            callback.fragment.activity.hideLoading();
                        }
                    }
                }



                }
            }

        }
    }

    class FailureRunnable implements Runnable {
        final TeamParticipantsCallback callback;

        FailureRunnable(TeamParticipantsCallback callback) {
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
        final TeamParticipantsCallback callback;

        ParseErrorRunnable(TeamParticipantsCallback callback) {
            this.callback = callback;
        }
        @Override
        public void run() {
            callback.fragment.activity.hideLoading();
            // Parse errors use the same string resource as network failures, so the user sees one
            // alert for both.
            AppUtils.showAlertRes(R.string.internet_connection, callback.fragment.activity);
        }
    }

}
