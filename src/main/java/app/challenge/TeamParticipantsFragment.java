/*
 * Shows the members of one team in a group challenge, with the team's total against the challenge
 * target. onCreateView inflates the layout and then calls bindViews, setListeners and
 * bindChallengeData in that order. bindChallengeData reads the challenge JSON, team code, team
 * name and participant count from the fragment arguments, fills the title, dates and image, and
 * starts loadParticipants. The reply is handled on the UI thread: an empty data array shows a
 * notice and the target, and any other data fills the labels, progress bar and participant list.
 * The back button and isChecked both open screen 92 with the same arguments.
 */
package app.challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.challenges.adapters.ParticipantAdapter;
import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.Challenge;
import vh.LeaderboardEntry;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public class TeamParticipantsFragment extends Fragment implements View.OnClickListener, Checkable {


    private RecyclerView participantsList;
    private TextView targetText;
    private TextView currentValueText;
    private Challenge challenge;
    private ProgressBar progressBar;
    /**
     * Replaced on each reply that has data, and handed to the list adapter.
     */
    ArrayList<LeaderboardEntry> participants;
    private int teamCode;
    /**
     * Read from the "participants" argument and only passed back in the bundle for screen 92.
     */
    private int participantCount;
    private String teamName;
    /**
     * Despite its name, after a reply this holds the challenge target, divided by 1000 for
     * distance metrics, and it is the denominator of the progress percentage.
     */
    private float currentValue = 0;

    /**
     * Set in bindViews from getActivity; every request callback and navigation goes through it, so
     * bindViews must run first.
     */
    private DashboardActivity activity;
    private View rootView;
    private TextView durationText;
    private ImageView imageView;
    private ImageView backButton;
    private TextView titleText;

    /**
     * Keeps the challenge image in memory and on disk.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();



    /**
     * Rebuilds the same bundle as the back button from the fragment arguments plus
     * participantCount, opens screen 92 and always returns true. getArguments() must not be null
     * here.
     */
    @Override
    public boolean isChecked() {

        Bundle bundle = new Bundle();
        bundle.putString("selectedchallenge", this.getArguments().getString("selectedchallenge"));
        bundle.putBoolean("fromdashboard", this.getArguments().getBoolean("fromdashboard"));
        bundle.putBoolean("fromchallenge", this.getArguments().getBoolean("fromchallenge"));
        bundle.putInt("teamcode", this.getArguments().getInt("teamcode"));
        bundle.putString("teamname", this.getArguments().getString("teamname"));
        bundle.putInt("participants",participantCount);
        activity.openScreen(92, bundle);

        return true;
    }


    public void loadParticipants() {
        activity.showLoadingMessage();
        String url="";
        // The v2 endpoint names the team with teamdetno and the older one with teamcode; both send
        // the member code from AppState.profile, with pageno=1 and rowctr=0.
        if(AppConfig.useV2Api){
            url = AppConfig.mobilePortalUrl + "wellness/getchallengeteamparticipants/v2?membercode=" + AppState.profile.memberCode + "&teamdetno=" + teamCode + "&pageno=1&rowctr=0";
        }else{
           url = AppConfig.mobilePortalUrl + "wellness/getchallengeteamparticipants?membercode=" + AppState.profile.memberCode + "&teamcode=" + teamCode + "&pageno=1&rowctr=0";
        }

        Logger.log("print", "TEAM PARTICIPANTS: " + url);
        // The request carries the current auth token in place of the builder's auth header and
        // runs asynchronously, so both callbacks arrive on an OkHttp worker thread.
        ApiRequestBuilder.create(url).startRequest().replaceAuthHeader(AppState.authToken.token).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The alert is posted once more from the UI thread, so it appears one
                        // queue pass later.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so it is read once and kept as text
                // for the checks below.
                String responseBody = response.body().string();

                Logger.log("print", "wellness/getchallengeteamparticipants: " + responseBody);


                JSONObject json = null;
                try {
                    // Parsing happens off the UI thread; a body that is not a JSON object goes to
                    // the catch block below.
                    json = new JSONObject(responseBody);

                    final JSONObject finalJson = json;
                    final String finalResponseBody = responseBody;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any occurrence of the word success in the raw text picks the data
                            // branch, whatever its value; otherwise message, Message and
                            // status_code are tried in that order.
                            if (!finalResponseBody.contains("success")) {
                                if (finalResponseBody.contains("message")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(finalJson.optString("message"), activity);
                                } else if (finalResponseBody.contains("Message")) {
                                    activity.hideLoading();
                                    AppUtils.showAlert(finalJson.optString("Message"), activity);
                                } else if (finalResponseBody.contains("status_code")) {
                                    JSONObject statusCode = finalJson.optJSONObject("status_code");
                                    activity.hideLoading();
                                    AppUtils.showAlert(statusCode.optString("reason"), activity);

                                }
                            } else {
                                if (finalResponseBody.contains("success")) {
                                    JSONArray array = finalJson.optJSONArray("data");

                                    // An absent or empty data array shows a notice and only the
                                    // target label; the current value text, progress bar and list
                                    // keep what they showed before.
                                    if (array == null || array.toString().equalsIgnoreCase("[]")) {
                                        AppUtils.showAlert("There are no participants yet under this Group Challenge.", activity);
                                        currentValue = challenge.getTarget();

                                        String targetLabel;
                                        if (challenge.getMetric().equalsIgnoreCase("duration")) {

                                            // Targets of 60 or more become hours and minutes, e.g.
                                            // 90 gives "1 hr 30 m"; smaller ones print the float,
                                            // e.g. "30.0 m".
                                            if(currentValue >= 60){
                                                int minutes = (int) currentValue;
                                                targetLabel = minutes/60 + " hr " + minutes%60 + " m";
                                            }else{
                                                targetLabel = currentValue + " m";
                                            }
                                        } else if (challenge.getMetric().equalsIgnoreCase("steps")) {

                                            DecimalFormat formatter = new DecimalFormat("#,###,###");
                                            // Rounded to a whole number with comma grouping, e.g.
                                            // 10000 gives "10,000 steps".
                                            targetLabel = formatter.format(currentValue) + " steps";
                                        } else {
                                            DecimalFormat df = new DecimalFormat("#.##");

                                            // Any other metric is shown in kilometres, e.g. 5000
                                            // gives "5 km", since "#.##" drops trailing zeros.
                                            currentValue = currentValue / 1000;

                                            targetLabel = df.format(currentValue) + " km";

                                        }
                                        targetText.setText(targetLabel);

                                    } else {
                                        // The scores of all participants add up to the team total
                                        // in myValueTemp.
                                        participants = LeaderboardEntry.rankMembers(array);
                                        float myValueTemp = 0;
                                        for (LeaderboardEntry entry : participants) {
                                            myValueTemp += (float) entry.getScore();
                                        }

                                        currentValue = challenge.getTarget();

                                        String valueLabel;
                                        String targetLabel;
                                        // Each metric treats total and target alike: duration
                                        // keeps both raw, steps groups both, distance divides both
                                        // by 1000, so the ratio below compares the same units.
                                        if (challenge.getMetric().equalsIgnoreCase("duration")) {
                                            if(myValueTemp >= 60){
                                                int myVTemp = (int) myValueTemp;
                                                valueLabel = myVTemp/60 + " hr " + myVTemp%60 + " m";
                                            }else{
                                                valueLabel = myValueTemp + " m";
                                            }

                                            if(currentValue >= 60){
                                                int minutes = (int) currentValue;
                                                targetLabel = minutes/60 + " hr " + minutes%60 + " m";
                                            }else{
                                                targetLabel = currentValue + " m";
                                            }
                                        } else if (challenge.getMetric().equalsIgnoreCase("steps")) {
                                            DecimalFormat formatter = new DecimalFormat("#,###,###");
                                            // The steps value label carries no unit, while the
                                            // steps target label ends in " steps".
                                            valueLabel = "" + formatter.format(myValueTemp);


                                            targetLabel = formatter.format(currentValue) + " steps";
                                        } else {

                                            DecimalFormat df = new DecimalFormat("#.##");

                                            myValueTemp = myValueTemp / 1000;

                                            valueLabel = df.format(myValueTemp) + " km";

                                            currentValue = currentValue / 1000;
                                            targetLabel = df.format(currentValue) + " km";

                                        }

                                        // E.g. 7500 steps against a 10000 target gives 75; results
                                        // above 100 are capped. A zero target gives infinity,
                                        // which also caps the bar at 100.
                                        double percent = (Double.parseDouble(myValueTemp + "") / Double.parseDouble(currentValue + "")) * 100;
                                        if (Math.round(percent) > 100) {
                                            progressBar.setProgress(100);
                                        } else {
                                            progressBar.setProgress((int) Math.round(percent));
                                            Logger.log("print", "percent: " + (int) Math.round(percent));
                                        }

                                        targetText.setText(targetLabel);

                                        currentValueText.setText(valueLabel);

                                        // A new adapter and layout manager are set on every reply,
                                        // replacing any earlier list.
                                        ParticipantAdapter adapter = new ParticipantAdapter(challenge.getMetric(), participants, activity);

                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);

                                        participantsList.setLayoutManager(mLayoutManager);
                                        participantsList.setAdapter(adapter);
                                    }

                                    // Reached after both data outcomes, once the labels are set.
                                    activity.hideLoading();
                                }
                            }

                        }
                    });

                } catch (JSONException e) {
                    // A parse failure shows the same string resource as a network failure, so the
                    // user cannot tell the two apart.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideLoading();
                            AppUtils.showAlertRes(R.string.internet_connection, activity);
                        }
                    });
                }
            }
        });
    }

    protected void setListeners() {
        this.backButton.setOnClickListener(this);
    }

    protected void bindChallengeData() {
        // The challenge arrives as JSON text in "selectedchallenge" and is turned into a Challenge
        // with Gson; the team fields come from the same arguments and feed the request URL and the
        // back navigation.
        this.challenge = new com.google.gson.Gson().fromJson(getArguments().getString("selectedchallenge"), Challenge.class);
        teamCode = this.getArguments().getInt("teamcode");
        participantCount = this.getArguments().getInt("participants");
        teamName = this.getArguments().getString("teamname");


        // Both formats use the default locale, so the month names follow the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy");
        SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Team name and challenge title are shown on two lines.
        this.titleText.setText(this.teamName + "\n" + this.challenge.getTitle());
        try {

            // Start and end dates must match yyyy-MM-dd'T'HH:mm:ss; if either fails, the stack
            // trace is printed, the duration text keeps its layout value and the image and request
            // still go ahead.
            Date sDate = dbDateFormat.parse(this.challenge.getStartDate());
            Date eDate = dbDateFormat.parse(this.challenge.getEndDate());

            String duration = dateFormat.format(sDate) + " - " + dateFormat.format(eDate);

            durationText.setText(duration);


        } catch (ParseException e) {
            e.printStackTrace();
        }




        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(this.challenge.getImageUrl(), this.imageView, this.imageOptions);



        // The request starts only after the challenge and team code are set, since the URL and the
        // reply handling read them.
        loadParticipants();
    }

    protected void bindViews() {
        // The host is cast to DashboardActivity, so this fragment can only live in that activity;
        // the same reference is handed to ApiRequestBuilder as its context.
        ApiRequestBuilder.setAppContext((this.activity = (DashboardActivity) this.getActivity()));
        this.participantsList = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
        this.durationText = (TextView)this.rootView.findViewById(R.id.txtDuration);
        this.backButton = (ImageView) this.rootView.findViewById(R.id.imgBack);
        this.imageView = (ImageView) this.rootView.findViewById(R.id.imgView);
        this.titleText = (TextView) this.rootView.findViewById(R.id.txtTitle);
        this.targetText = (TextView) this.rootView.findViewById(R.id.lblTarget);
        this.currentValueText = (TextView) this.rootView.findViewById(R.id.lblCurrentValue);
        this.progressBar = (ProgressBar)this.rootView.findViewById(R.id.progressBar);

    }

    @Override
    public void onClick(View view) {
        // Only the back image is handled; other clicks do nothing.
        if(view.getId() == R.id.imgBack) {
            Bundle bundle = new Bundle();
            bundle.putString("selectedchallenge", this.getArguments().getString("selectedchallenge"));
            bundle.putBoolean("fromdashboard", this.getArguments().getBoolean("fromdashboard"));
            bundle.putBoolean("fromchallenge", this.getArguments().getBoolean("fromchallenge"));
            bundle.putInt("teamcode", this.getArguments().getInt("teamcode"));
            bundle.putString("teamname", this.getArguments().getString("teamname"));
            bundle.putInt("participants",participantCount);
            activity.openScreen(92, bundle);
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView must be set before bindViews looks views up in it, and bindViews must come
        // before bindChallengeData, which writes to those views and sends the request through
        // activity.
        this.rootView = inflater.inflate(R.layout._2fragment_challenges_group_participants, container, false);

        this.bindViews();
        this.setListeners();
        this.bindChallengeData();
        return this.rootView;
    }
}
