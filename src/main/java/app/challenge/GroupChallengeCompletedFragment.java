/*
 * Shows a finished team challenge: its title, date range and image from the fragment arguments,
 * the signed-in member's own score against the challenge target, and a ranked list of the team's
 * participants. onCreateView runs findViews, setListeners and bindChallenge in that order, and
 * bindChallenge ends by calling loadParticipants. loadParticipants fetches the participants over
 * HTTP and fills the views on the UI thread. The challenge, team code and participant count read
 * from the arguments are kept in fields. The back button and the isChecked back hook reuse them to
 * build the bundle for the previous screen, and the fromleaderboards argument decides which screen
 * that is.
 */
package app.challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.challenges.adapters.LeaderboardAdapter;
import app.config2.AppConfig;
import app.config.AppState;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.google.gson.Gson;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.Challenge;
import vh.LeaderboardEntry;

public class GroupChallengeCompletedFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Built once in the constructor with disk and memory caching on; bindChallenge passes it to
     * ImageLoader for the challenge picture.
     */
    private DisplayImageOptions imageOptions;
    private RecyclerView participantsList;
    private CardView youCard;
    private ImageView backButton, challengeImage;
    /**
     * Deserialized from the selectedchallenge argument in bindChallenge. loadParticipants reads
     * its target and metric, and the leaderboard back path serializes it again.
     */
    private Challenge challenge;
    /**
     * teamCode picks the team in the participants request; participantCount is only carried
     * forward in the back bundle to the team total screen.
     */
    private int teamCode, participantCount;
    private String teamName;

    private TextView durationText, titleText, targetText, currentValueText;
    private ProgressBar progressBar;
    private View rootView;

    /**
     * Replaced with a freshly ranked list on each non-empty response and handed straight to the
     * adapter.
     */
    ArrayList<LeaderboardEntry> participants;
    /**
     * Boxed flag set from the fromleaderboards argument with a default of false. The back handlers
     * unbox it, so bindChallenge has to have run before they are used.
     */
    private Boolean fromLeaderboards;
    private DashboardActivity dashboardActivity;

    /**
     * Holds the challenge target and, for distance challenges, that target in kilometres. It is
     * reset from challenge.getTarget() at the start of each successful response, so a second load
     * does not divide an already converted value by 1000 again.
     */
    private float totalValue = 0.00f;

    public GroupChallengeCompletedFragment() {
        imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build();
    }

    // Back handling: returns to the team boards or the team total screen, depending on where this one was opened from.
    @Override
    public boolean isChecked() {

        // The leaderboard path re-serializes the parsed challenge and takes the team code from it.
        // The other path copies the original argument string through unchanged and adds the team
        // name and participant count.
        if (fromLeaderboards) {
            String selectedChallenge = new Gson().toJson(challenge);
            Bundle bundle = new Bundle();
            bundle.putString("selectedchallenge", selectedChallenge);
            bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
            bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            bundle.putBoolean("showteamranking", true);
            bundle.putInt("teamcode", challenge.getTeamCode());

            dashboardActivity.openScreen(93, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("selectedchallenge", getArguments().getString("selectedchallenge"));
            bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
            bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            bundle.putInt("teamcode", getArguments().getInt("teamcode"));
            bundle.putString("teamname", getArguments().getString("teamname"));
            bundle.putInt("participants", participantCount);

            dashboardActivity.openScreen(96, bundle);
        }

        // Returns true after opening one of the two screens.
        return true;
    }

    /**
     * Shows the loading indicator, requests page 1 of the team's participants and renders the
     * result. Each branch of the callback ends by hiding the indicator again.
     */
    public void loadParticipants() {
        dashboardActivity.showLoadingMessage();

        String url = "";
        // The v2 endpoint takes the team as teamdetno and the older one as teamcode; both ask for
        // page 1 with rowctr 0.
        if (AppConfig.useV2Api) {
            url = AppConfig.mobilePortalUrl + "wellness/getchallengeteamparticipants/v2?membercode=" + AppState.profile.memberCode + "&teamdetno=" + teamCode + "&pageno=" + 1 + "&rowctr=" + 0;
        } else {
            url = AppConfig.mobilePortalUrl + "wellness/getchallengeteamparticipants?membercode=" + AppState.profile.memberCode + "&teamcode=" + teamCode + "&pageno=" + 1 + "&rowctr=" + 0;
        }
        Logger.log("print GET TEAM PARTICIPANTS", "TEAM PARTICIPANTS COMPLETED: "+url);
        ApiRequestBuilder.create(url)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.authHeader)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls this off the main thread, so the loading indicator and
                        // alert are touched only from a runnable posted to the activity's UI
                        // thread.
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                    }
                                });

                            }
                        });
                    }


                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read once here on the callback thread, and responseBody is
                        // the copy that every check below tests.
                        String responseBody = response.body().string();
                        Logger.log("print",  "wellness/getchallengeteamparticipants COMPLETED: "+responseBody);
                        try {
                            // Parsing happens before posting to the UI thread, so a body that is
                            // not JSON falls to the catch below and gets the same connection alert
                            // as a network failure.
                            final JSONObject json = new JSONObject(responseBody);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // This is a substring test on the raw body, not a field check,
                                    // and it runs before the "message", "Message" and
                                    // "status_code" tests. A body containing "success" anywhere
                                    // and a "data" array takes this branch even if it also has a
                                    // message.
                                    if (responseBody.contains("success") && json.optJSONArray("data") != null) {
                                        JSONArray data = json.optJSONArray("data");

                                        // An empty array serializes to exactly [] and gets the
                                        // no-participants alert instead of a list.
                                        if (!json.optJSONArray("data").toString().equalsIgnoreCase("[]")) {
                                            participants = LeaderboardEntry.rankMembers(data);

                                            Boolean hasMember = false;
                                            float ownTeamValue = 0f;

                                            // Finds the signed-in member by member number,
                                            // ignoring case, and takes their score as the progress
                                            // value. If no entry matches, the you card is hidden
                                            // and progress stays 0.
                                            for (LeaderboardEntry leader : participants) {
                                                if (leader.getMemberNumber().equalsIgnoreCase(AppState.memberInfo.memberNumber)) {
                                                    ownTeamValue = leader.getScore();
                                                    hasMember = true;
                                                    break;
                                                }
                                            }

                                            if (hasMember) {
                                                youCard.setVisibility(View.VISIBLE);
                                            } else {
                                                youCard.setVisibility(View.GONE);
                                            }

                                            // The target must be in the same unit as the scores,
                                            // because the conversions below treat both alike:
                                            // minutes, steps, or a value divided by 1000 for
                                            // kilometres.
                                            totalValue = challenge.getTarget();
                                            Logger.log("print",  "TARGET TEAM CHALLENGE COMPLETED TARGET2 totalValue: "+totalValue);
                                            Logger.log("print",  "TARGET TEAM CHALLENGE COMPLETED TARGET2: "+challenge.getTarget());
                                            String displayTarget, displayProgress;
                                            if (challenge.getMetric().equalsIgnoreCase("duration")) {
                                                // Values of 60 or more are split into hours and
                                                // minutes, dropping any fraction, so 135.7 becomes
                                                // 135 and shows as 2 hr 15 m. Smaller values keep
                                                // the float form, so 45 shows as 45.0 m.
                                                if (ownTeamValue >= 60) {
                                                    int convertedMinutes = (int) ownTeamValue;
                                                    int hours = convertedMinutes / 60;
                                                    int minutes = convertedMinutes % 60;
                                                    displayProgress = hours+" hr "+minutes+" m";
                                                } else {
                                                    displayProgress = ownTeamValue+" m";
                                                }

                                                if (totalValue >= 60) {
                                                    int convertedMinutes = (int) totalValue;
                                                    int hours = convertedMinutes / 60;
                                                    int minutes = convertedMinutes % 60;
                                                    displayTarget = hours+" hr "+ minutes+" m";
                                                } else {
                                                    displayTarget = totalValue+" m";
                                                }
                                            } else if (challenge.getMetric().equalsIgnoreCase("steps")) {
                                                // Grouping pattern with no decimals, so 12345 shows
                                                // as 12,345. Only the target gets the steps suffix.
                                                DecimalFormat formatter = new DecimalFormat("#,###,###");
                                                displayProgress = "" + formatter.format(ownTeamValue);
                                                displayTarget = formatter.format(totalValue)+" steps";
                                            } else {
                                                // Any metric other than duration and steps is
                                                // treated as distance. Both values are divided by
                                                // 1000 and shown with up to two decimals, so 5234
                                                // becomes 5.23 km and 5000 becomes 5 km.
                                                DecimalFormat formatter = new DecimalFormat("#.##");

                                                ownTeamValue = ownTeamValue /1000f;
                                                displayProgress =  formatter.format(ownTeamValue)+" km";

                                                Logger.log("print",  "TARGET TEAM CHALLENGE COMPLETED TARGET3 totalValue: "+totalValue);
                                                Logger.log("print",  "TARGET TEAM CHALLENGE COMPLETED TARGET3: "+challenge.getTarget());

                                                totalValue = totalValue /1000f;
                                                displayTarget =  formatter.format(totalValue)+" km";

                                                Logger.log("print",  "TARGET TEAM CHALLENGE COMPLETED myCurrentValueTemp: "+ownTeamValue);
                                                Logger.log("print",  "TARGET TEAM CHALLENGE COMPLETED totalValue: "+totalValue);
                                            }

                                            // The percentage uses the converted values. For
                                            // distance the ratio is unchanged because both sides
                                            // were divided by 1000. With progress 7500 and target
                                            // 10000 it comes to 75.
                                            String progress = "" + ownTeamValue;
                                            String target = "" + totalValue;

                                            double percent = Double.parseDouble(progress) / Double.parseDouble(target) * 100;
                                            // Anything that rounds above 100 is capped at 100. A
                                            // zero target gives Infinity, which also caps at 100,
                                            // or NaN when progress is zero too, which Math.round
                                            // turns into 0.
                                            if (Math.round(percent) > 100) {
                                                progressBar.setProgress(100);
                                            } else {
                                                progressBar.setProgress((int) Math.round(percent));
                                                Logger.log("print", "percent: " + (int) Math.round(percent));
                                            }


                                            targetText.setText(displayTarget);
                                            currentValueText.setText(displayProgress);

                                            // A new adapter and layout manager are attached on
                                            // every successful load, replacing any previous list.
                                            LeaderboardAdapter adapter = new LeaderboardAdapter(1, challenge.getMetric(), participants, dashboardActivity);
                                            LinearLayoutManager llm = new LinearLayoutManager(dashboardActivity);
                                            participantsList.setLayoutManager(llm);
                                            participantsList.setAdapter(adapter);
                                        } else {
                                            AppUtils.showAlert("There are no participants yet under this Group Challenge.", dashboardActivity);
                                        }

                                        // Reached after both the list case and the empty case. The
                                        // return keeps the message checks below from also running.
                                        dashboardActivity.hideLoading();
                                        return;
                                    }

                                    // These fallbacks run only when the success branch did not.
                                    // Each is again a substring test on the raw body, tried in
                                    // this order, and the first match shows its text and stops.
                                    if (responseBody.contains("message")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(json.optString("message"), dashboardActivity);
                                        return;
                                    }

                                    if (responseBody.contains("Message")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(json.optString("Message"), dashboardActivity);
                                        return;
                                    }


                                    // Expects status_code to be an object with a reason field,
                                    // whose text is shown in the alert.
                                    if (responseBody.contains("status_code")) {
                                        JSONObject statusCode = json.optJSONObject("status_code");
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(statusCode.optString("reason"), dashboardActivity);
                                        return;
                                    }
                                    // A body that matches none of the tests just clears the
                                    // loading indicator without any message.
                                    dashboardActivity.hideLoading();
                                }
                            });

                        } catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                }
                            });
                        }

                    }
                });
    }

    /**
     * Only the back image gets a click listener, and onClick ignores any other view id.
     */
    protected void setListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Reads every value this screen needs from the fragment arguments, so the arguments must be
     * set before the view is created. It fills the header views and then starts the participants
     * request, so findViews must already have run.
     */
    protected void bindChallenge() {
        Gson jsonHelper = new Gson();
        challenge = jsonHelper.fromJson(getArguments().getString("selectedchallenge"), Challenge.class);
        Logger.log("print",  "TARGET TEAM CHALLENGE COMPLETED TARGET1: "+challenge.getTarget());
        teamCode = getArguments().getInt("teamcode");
        participantCount = getArguments().getInt("participants");
        fromLeaderboards = getArguments().getBoolean("fromleaderboards", false);

        teamName = getArguments().getString("teamname");

        // Start and end timestamps have no zone part and are reformatted as month name, day and
        // year, joined by a dash. If either fails to parse, the stack trace is printed and the
        // duration text keeps whatever the layout holds.
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMMM d, yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        // Team name and challenge title share one text view on two lines.
        titleText.setText(teamName+"\n"+challenge.getTitle());

        try {
            Date dateFirst = sdf2.parse(challenge.getStartDate());
            Date dateSecond = sdf2.parse(challenge.getEndDate());

            String startDate = sdf1.format(dateFirst);
            String endDate = sdf1.format(dateSecond);
            String date = startDate + " - " + endDate;
            durationText.setText(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }


        ImageLoader.getInstance().displayImage(challenge.getImageUrl(), challengeImage, imageOptions);

        loadParticipants();


    }

    /**
     * Must run first. It sets dashboardActivity, which bindChallenge, loadParticipants and the
     * back handlers use, and gives ApiRequestBuilder the activity as its context. The cast means
     * the host activity must be a DashboardActivity.
     */
    protected void findViews() {


        dashboardActivity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(dashboardActivity);

        participantsList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        youCard = (CardView) rootView.findViewById(R.id.cardYou);

        durationText = (TextView) rootView.findViewById(R.id.txtDuration);
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        challengeImage = (ImageView) rootView.findViewById(R.id.imgView);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        targetText = (TextView) rootView.findViewById(R.id.lblTarget);

        currentValueText = (TextView) rootView.findViewById(R.id.lblCurrentValue);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

    }

    /**
     * Same navigation as isChecked, reached from the back image instead of the back hook.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgBack) {

            if (fromLeaderboards) {
                String selectedChallenge = new Gson().toJson(challenge);
                Bundle bundle = new Bundle();
                bundle.putString("selectedchallenge", selectedChallenge);
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle.putBoolean("showteamranking", true);
                bundle.putInt("teamcode", challenge.getTeamCode());

                dashboardActivity.openScreen(93, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("selectedchallenge", getArguments().getString("selectedchallenge"));
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle.putInt("teamcode", getArguments().getInt("teamcode"));
                bundle.putString("teamname", getArguments().getString("teamname"));
                bundle.putInt("participants", participantCount);

                dashboardActivity.openScreen(96, bundle);
            }


        }
    }

    /**
     * Order matters: views are looked up before listeners are attached and before bindChallenge
     * writes to them and starts the network request.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._2fragment_challenges_group_completed, container, false);
        findViews();
        setListeners();
        bindChallenge();
        return rootView;
    }

}
