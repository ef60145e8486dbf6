/*
 * Shows a team challenge's leaderboard screen. It reads the challenge passed in the arguments,
 * shows the user's linked fitness tracker, fills three top cards from the team's participants, and
 * on request loads every team's rank into a list. The member's progress comes either from the
 * tracker API through loadChallengeProgress, or from a connected Google Fit account whose history
 * is summed through onGoogleFitBuckets and accumulateDataSet; both paths post the value with
 * updateMemberChallenge. The Samsung Health and Google Fit connection flows write the shared
 * AppConstants tracker values and user prefs, then register the tracker name with the server
 * through setTracker. Each network reply arrives on OkHttp's background thread and does its UI
 * work through runOnUiThread, so every showLoadingMessage has to be matched by a hideLoading on
 * each exit path.
 */
package app.challenge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.HistoryClient;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionResult;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import app.challenges.adapters.TeamLeaderboardAdapter;
import app.config.AppConstants;
import app.config.AppState;
import app.config.MemberInfo;
import app.config.UserProfile;
import logging.Logger;
import vh.Challenge;
import vh.ChallengeResult;
import vh.LeaderboardEntry;
import vh.Tracker;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.StringUtils;
import app.util.UserPrefs;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

/**
 * Implements Checkable through isChecked, which closes the first visible overlay before it
 * navigates anywhere and always returns true. Most of the state below is shared between network
 * callbacks that finish in any order, so a field can hold a value from whichever load ran last.
 */
public class ChallengeLeaderboardFragment extends Fragment implements View.OnClickListener, Checkable {
    private View rootView;
    ConstraintLayout infoContainer;
    private ImageView backImage, closeTeamLeaderboardImage;
    private TextView titleLabel, durationLabel, teamNameLabel, challengeTitleLabel, trackerNameLabel, teamChallengeNameLabel, teamDurationLabel;
    TextView lastSyncedLabel;
    private ImageView challengeImage, trackerImage;
    TextView descriptionLabel;
    ConstraintLayout leaderboardContainer;
    private ConstraintLayout teamLeaderboardContainer, leaveChallengeContainer, connectTrackerContainer, trackerQuestionContainer, sdkTrackersContainer;
    private ConstraintLayout pointsContainer;
    ImageView infoImage, closeLeaderboardImage;
    CardView topCard1, topCard2, topCard3;
    private ImageView topProfile1, topProfile2, topProfile3, closeImage, closeLeaveImage, closeQuestionImage, closeTrackerImage;
    private TextView topName1, topName2, topName3, topProgress1, topProgress2, topProgress3, targetLabel, rewardsMessageLabel, leaveChallengeLabel, teamTargetLabel;
    TextView currentValueLabel, teamCurrentValueLabel;
    Button viewLeaderboardsButton, viewGroupLeaderboardButton;
    private Button trackerSettingsButton, skipButton, maybeLaterButton, confirmLeaveButton, cancelLeaveButton, okayButton, noButton, yesButton, viewRewardsButton, connectTrackerButton, nextTimeButton;
    private LinearLayout samsungHealthContainer, googleFitContainer;
    RecyclerView leaderboardList;
    private RecyclerView teamList;
    ProgressBar progressBar, teamProgressBar;
    DashboardActivity activity;
    ArrayList<Tracker> trackers;
    ArrayList<LeaderboardEntry> members;
    Challenge challenge;
    /**
     * Challenge target in the metric's raw unit, set from getTarget in loadChallengeValues and
     * again in onGoogleFitBuckets. updateProgressView rewrites it in kilometres for distance
     * challenges, and loadTeamRanking passes whatever value it holds at that moment to the team
     * adapter.
     */
    float totalValue = 0;
    /**
     * The member's own progress, taken from the participants response's currentvalue.
     * updateProgressView formats it and, for distance, divides it by 1000 in place.
     */
    float currentValue = 0;
    /**
     * Running totals that accumulateDataSet adds to for each Fit data set. onGoogleFitBuckets
     * zeroes all three before summing, so a repeated read never adds onto an earlier one.
     */
    long durationMillis = 0;
    float distanceSum = 0;
    int stepSum = 0;
    /**
     * Last formatted target written by updateProgressView and handed to TeamLeaderboardAdapter. It
     * stays empty until that method has run once.
     */
    String totalValueText = "";
    Boolean isSynced = false;
    private HealthDataStore healthStore;
    /**
     * Samsung Health keys added by requestSamsungPermissions. The set belongs to the fragment and
     * nothing in this class clears it, so it keeps every key from earlier requests.
     */
    private Set<PermissionKey> requestedPermissions = new HashSet<>();
    /**
     * permissionRequestCode tags the activity-recognition runtime request and googleFitRequestCode
     * tags the Fit access request; onRequestPermissionsResult and onActivityResult match on them.
     * teamCode is read from the teamcode argument and goes into the participants query.
     */
    private int permissionRequestCode = 1001, googleFitRequestCode = 2002, teamCode;
    /**
     * Rebuilt before every Fit access check. loadGoogleFitData looks up the account with it, so it
     * must be set before that method runs.
     */
    FitnessOptions fitOptions;
    private String teamName;
    /**
     * Shared by every avatar, icon and challenge image load, so repeated loads come from the
     * memory or disk cache.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Parsed team rows from the last non-empty ranking response, passed to TeamLeaderboardAdapter.
     */
    ArrayList<ChallengeResult> teamRanks;
    /**
     * Set without null from the showteamranking argument, default false. updateProgressView clears
     * it and opens the team ranking once.
     */
    private Boolean showTeamRanking;

    /**
     * Adds one data set's values to the shared field totals, choosing by challenge metric: steps
     * go into stepSum, duration milliseconds into durationMillis and distance into distanceSum.
     * Points whose original source is a manual entry are skipped entirely. The code argument
     * matters only for duration, where it is compared with the activity field's text. Values are
     * parsed from each field value's toString, so steps and duration must print as whole numbers
     * and distance as a decimal.
     */
    private void accumulateDataSet(DataSet dataSet, String code) {
        Logger.debug("print", "Data returned for Data type: " + dataSet.getDataType().getName());
        DateFormat timeFormat = DateFormat.getTimeInstance();
        // Records whether the field just visited was an activity field equal to code. It is
        // declared outside the point loop, so its value carries from the last field of one point
        // into the first field of the next.
        boolean hasOpen = false;

        // A null or empty point list only logs, and every total keeps its earlier value.
        if (dataSet.getDataPoints() != null && ! dataSet.getDataPoints().isEmpty()) {
            for (DataPoint dp : dataSet.getDataPoints()) {

                Logger.info("print", "Data point:");
                Logger.debug("print", "\tType: " + dp.getDataType().getName());
                Logger.debug("print", "\tStart: " + timeFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
                Logger.debug("print", "\tEnd: " + timeFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));

                // A manual entry adds nothing to any metric, whatever its fields hold.
                if (isManualEntry(dp.getOriginalDataSource())) {
                    Logger.debug("TAG", "manually : ");
                }else {
                    Logger.debug("TAG", "not manually : ");

                    // Every field of the point is visited and matched by name, so the metric alone
                    // decides which field names count.
                    for(Field field : dp.getDataType().getFields()) {

                        Logger.debug("print", "\tField: " + field.getName() + " Value: " + dp.getValue(field));
                        // The metric is compared ignoring case for each field. A metric other than
                        // steps, duration or distance adds nothing.
                        if(challenge.getMetric().equalsIgnoreCase("steps")) {
                            if (field.getName().equalsIgnoreCase("steps")) {
                                // Example: two points with steps 1200 and 800 raise stepSum by
                                // 2,000.
                                stepSum = stepSum + Integer.parseInt(dp.getValue(field).toString());
                            }
                        } else if(challenge.getMetric().equalsIgnoreCase("duration")) {
                            if (field.getName().equalsIgnoreCase("duration")) {
                                // Example with code 7: the fields activity=7 and then
                                // duration=1800000 set hasOpen on the first field and add
                                // 1,800,000 ms on the second. If the activity were 8, the duration
                                // would be skipped.
                                if (hasOpen) {
                                    durationMillis = durationMillis + Integer.parseInt(dp.getValue(field).toString());
                                }
                            }
                            // only a duration field that directly follows the matching activity field is counted
                            hasOpen = field.getName().equalsIgnoreCase("activity")
                                    && dp.getValue(field).toString().equalsIgnoreCase(code);
                        } else if(challenge.getMetric().equalsIgnoreCase("distance")) {
                            // Distance values are added as floats. The display code divides the
                            // sum by 1000 and labels it km, so the sum is treated as metres.
                            if (field.getName().equalsIgnoreCase("distance")) {
                                distanceSum = distanceSum + Float.parseFloat(dp.getValue(field).toString());
                            }
                        }
                    }

                }
            }
        }
        else {
            Logger.debug("TAG", "Data set is empty or null");
        }

    }

    /**
     * Reads aggregated Google Fit history for the member's part of the challenge and hands the
     * buckets to onGoogleFitBuckets. It needs fitOptions already built, because the account is
     * looked up with it. Nothing is read unless the current time lies strictly between the
     * challenge's start and end.
     */
    private void loadGoogleFitData() {

        Date curdate = Calendar.getInstance().getTime();
        Date start = new Date();
        Date end = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            // start and end default to new Dates created just after curdate, so if either string
            // fails to parse, the window check below fails and no read is made. The server pattern
            // is parsed in the device's default time zone.
            start = simpleDateFormat.parse(challenge.getStartDate());
            end = simpleDateFormat.parse(challenge.getEndDate());
            Logger.info("print", "start date: "+ start);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The bounds are exclusive, so a read made exactly at the start or end instant does
        // nothing.
        if (curdate.after(start) && curdate.before(end)) {

            // onGoogleFitFailure hides this indicator on failure; onGoogleFitBuckets does not hide
            // it itself.
            activity.showLoadingMessage();
            DateFormat dateFormat = DateFormat.getDateInstance();
            Date startDate;
            Date now;
            startDate = new Date();
            now = new Date();
            // The read covers the join date up to the challenge end date. A join date that fails
            // to parse leaves startDate at the current time, which shortens the window.
            try {
                startDate = simpleDateFormat.parse(challenge.getDateJoined());
                now = simpleDateFormat.parse(challenge.getEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Logger.info("print", "googlefit");

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.YEAR, -1);

            long lStart = startDate.getTime();

            long lEnd = now.getTime();
            Logger.debug("print", "\tStart: " + dateFormat.format(lStart));
            Logger.debug("print", "\tEnd: " + dateFormat.format(lEnd));

            // Step, activity-summary and distance aggregates are requested together in one-second
            // buckets. onGoogleFitBuckets can then take the aggregate that matches the metric from
            // each bucket and, for distance, check that same bucket's activity summary.
            DataReadRequest readRequest = new DataReadRequest.Builder()
                    .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                    .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                    .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                    .setTimeRange(lStart, lEnd, TimeUnit.MILLISECONDS)
                    .bucketByTime(1, TimeUnit.SECONDS)
                    .build();

            // Both listeners run after this method has returned, once the history read completes.
            GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(activity, fitOptions);
            HistoryClient client = Fitness.getHistoryClient(activity, account);
            client.readData(readRequest)
                    .addOnSuccessListener(dataReadResponse -> onGoogleFitBuckets(dateFormat, dataReadResponse))
                    .addOnFailureListener(e -> onGoogleFitFailure(e));
        }
    }

    /**
     * Starts the Google Fit link. On Android Q and later it first gets the activity recognition
     * permission, then Fit read access for activity segments, step deltas and distance deltas, and
     * ends in googleFitConnected once both are held. A step that needs the user resumes in
     * onRequestPermissionsResult or onActivityResult.
     */
    private void connectGoogleFit() {

        // Signs out the client for the default sign-in options. The call's result is not waited on
        // before the checks below.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignIn.getClient(activity, options).signOut();

        // Below Q no runtime request is made and the Fit access check runs directly. The failed
        // log entry is written in both inner branches.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Logger.info("print", "request");
                requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, permissionRequestCode);

            } else {

                // The same three read types are built in connectGoogleFit, updateProgressView and
                // onRequestPermissionsResult, and loadGoogleFitData reads those same types. Change
                // them together so that the access granted covers what is read.
                fitOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .build();

                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), fitOptions);
                // Without access, requestPermissions starts the Fit consent flow, and its outcome
                // arrives in onActivityResult under googleFitRequestCode.
                if (!GoogleSignIn.hasPermissions(account, fitOptions)) {
                    GoogleSignIn.requestPermissions(this, googleFitRequestCode, account, fitOptions);
                } else {

                    googleFitConnected();

                }
            }
            Logger.info("print", "failed");
        } else {
            // The permission is already granted, so the code goes straight to the Fit access
            // check.
            fitOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                    .build();

            GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), fitOptions);
            if (!GoogleSignIn.hasPermissions(account, fitOptions)) {
                GoogleSignIn.requestPermissions(this, googleFitRequestCode, account, fitOptions);
            } else {
                googleFitConnected();


            }
        }
    }

    /** Whether the bucket's activity summary holds the given Google Fit activity code (also used by OngoingChallengeStatusFragment). */
    static boolean bucketHasActivity(Bucket bucket, String code) {
        DataSet summary = bucket.getDataSet(DataType.AGGREGATE_ACTIVITY_SUMMARY);
        // An empty code, which is what an activity without a mapped Fit code gets, never matches.
        // A distance challenge for such an activity therefore counts no buckets.
        if (summary == null || code.isEmpty()) {
            return false;
        }
        // Any summary point whose activity value prints as the code counts as a match, compared
        // ignoring case.
        for (DataPoint dp : summary.getDataPoints()) {
            if (dp.getValue(Field.FIELD_ACTIVITY).toString().equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * accumulateDataSet passes each point's original data source here. A null stream id counts as
     * not manual, so such a point is summed.
     */
    private boolean isManualEntry(DataSource point) {
        // Get the original data source reference
        String originDataSourceId = point.getStreamIdentifier();

        // Check if the origin data source ID contains the string "user_input"
        return (originDataSourceId != null) && (originDataSourceId.toLowerCase().contains("user_input"));
    }

    /**
     * Asks Samsung Health whether read access to step count is held. healthListener.onConnected
     * uses the answer to choose between recording the tracker and requesting permissions. Only the
     * step count key is checked, although requestSamsungPermissions also asks for exercise. If the
     * result map has no entry for the key, unboxing the null throws, and the catch logs it and
     * returns false; any other failure also returns false.
     */
    private boolean hasSamsungPermission() {
        PermissionKey stepCountKey = new PermissionKey("com.samsung.health.step_count", PermissionType.READ);

        Set<PermissionKey> permissionSet = Collections.singleton(stepCountKey);

        // Check permissions
        HealthPermissionManager permissionManager = new HealthPermissionManager(healthStore);
        try {
            Map<PermissionKey, Boolean> resultMap = permissionManager.isPermissionAcquired(permissionSet);
            return resultMap.get(stepCountKey);

        } catch (Exception e) {
            Logger.error("GeneraliPH", "Permission request fails.", e);
            return false;
        }
    }

    /**
     * Turns a Fit read into the member's progress. It picks the aggregate type for the metric,
     * sums every bucket through accumulateDataSet, formats the total for the current-value label,
     * sets the progress bar, and posts the value, capped at the target, with
     * updateMemberChallenge.
     */
    private void onGoogleFitBuckets(DateFormat dateFormat, DataReadResponse response) {

        List<Bucket> buckets = response.getBuckets();
        // Steps stays the aggregate type when the metric matches none of the three names.
        DataType datatype = DataType.AGGREGATE_STEP_COUNT_DELTA;
        Logger.debug("print", "buckets: "+ buckets);

        if(challenge.getMetric().equalsIgnoreCase("steps")) {
            datatype = DataType.AGGREGATE_STEP_COUNT_DELTA;
        } else if(challenge.getMetric().equalsIgnoreCase("duration")) {
            datatype = DataType.AGGREGATE_ACTIVITY_SUMMARY;
        } else if(challenge.getMetric().equalsIgnoreCase("distance")) {
            datatype = DataType.AGGREGATE_DISTANCE_DELTA;
        }

        String code = challenge.getActivity();
        String gfitCode = "";
        // Maps the challenge's activity name to the Fit activity code that accumulateDataSet and
        // bucketHasActivity compare against. Any other name leaves the code empty, and an empty
        // code matches nothing.
        switch (code.toLowerCase()) {
            case "walking":
                gfitCode = "7";
                break;
            case "running":
                gfitCode = "8";
                break;
            case "cycling":
                gfitCode = "1";
                break;
            case "swimming":
                gfitCode = "82";
                break;
        }

        // These totals are fields shared with accumulateDataSet, so they are zeroed here; a second
        // read would otherwise add onto the first.
        durationMillis = 0;
        distanceSum = 0;
        stepSum = 0;
        for(int n = 0; n < buckets.size(); n ++) {
            Logger.debug("print","DATATYPE2: "+buckets.get(n).getDataSet(datatype).getDataType().getName());
            Logger.debug("print","Start2: " + dateFormat.format(buckets.get(n).getStartTime(TimeUnit.MILLISECONDS)));
            Logger.debug("print","End2: " + dateFormat.format(buckets.get(n).getEndTime(TimeUnit.MILLISECONDS)));

            // For distance, only buckets whose activity summary holds the mapped code are summed.
            // Steps and duration buckets all go through, and duration filters by activity inside
            // accumulateDataSet.
            if(challenge.getMetric().equalsIgnoreCase("distance")) {
                if (bucketHasActivity(buckets.get(n), gfitCode)) {
                    accumulateDataSet(buckets.get(n).getDataSet(datatype), gfitCode);
                }
            }
            else {
                accumulateDataSet(buckets.get(n).getDataSet(datatype), gfitCode);
            }

        }
        // Resets totalValue to the raw target, which replaces any kilometre value
        // updateProgressView stored earlier.
        totalValue = challenge.getTarget();
        // This local shadows the currentValue field, which stays unchanged here.
        float currentValue = 0;

        if(challenge.getMetric().equalsIgnoreCase("steps")) {
            currentValue = stepSum;
        } else if(challenge.getMetric().equalsIgnoreCase("duration")) {

            // Duration becomes whole minutes, truncated: 5,430,000 ms gives 90.
            currentValue = Integer.parseInt(""+TimeUnit.MILLISECONDS.toMinutes(durationMillis));
        } else if(challenge.getMetric().equalsIgnoreCase("distance")) {
            currentValue = distanceSum;
        }

        String currentValueText = "";
        if(challenge.getMetric().equalsIgnoreCase("duration")) {

            // Example: 135 minutes gives 2 hr 15 m. Under 60, the float prints with a decimal, so
            // 45 minutes shows as 45.0 m.
            if (currentValue >= 60) {
                int iValue = (int) currentValue;
                int hrs = iValue / 60;
                int mins = iValue % 60;
                currentValueText = hrs + " hr " + mins + " m";
            } else {
                currentValueText = currentValue + " m";
            }

            if (totalValue >= 60) {
                int iValue = (int) totalValue;
                int hrs = iValue / 60;
                int mins = iValue % 60;
            }
        }else if(challenge.getMetric().equalsIgnoreCase("steps")) {

            // Steps show with grouping separators, for example 12,345. Distance shows metres as
            // kilometres with up to two decimals, so 2,500 m reads 2.5 km.
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            currentValueText = "" + formatter.format(currentValue);
            formatter.format(totalValue);
        }else {
            DecimalFormat formatter = new DecimalFormat("#.##");
            currentValueText = formatter.format(currentValue / 1000) + " km";
            formatter.format(totalValue / 1000);
        }

        // Percent is current over target times 100, rounded and capped at 100: 3,500 of 10,000
        // steps gives 35. Dividing both values by 1000 for distance leaves the ratio unchanged. A
        // zero target gives infinity, which caps at 100, or NaN when current is also zero, which
        // rounds to 0.
        if(challenge.getMetric().equalsIgnoreCase("distance")) {
            double tempCurrent = Double.parseDouble("" + currentValue / 1000);
            double tempTotal = Double.parseDouble("" + totalValue / 1000);
            Double percent = (tempCurrent / tempTotal) * 100;
            if (Math.round(percent) > 100) {
                progressBar.setProgress(100);
            } else {
                progressBar.setProgress((int) Math.round(percent));
            }
        }
        else{
            double tempCurrent = Double.parseDouble("" + currentValue);
            double tempTotal = Double.parseDouble("" + totalValue);
            Double percent = (tempCurrent / tempTotal) * 100;
            if (Math.round(percent) > 100) {
                progressBar.setProgress(100);
            } else {
                progressBar.setProgress((int) Math.round(percent));
            }
        }

        currentValueLabel.setText(currentValueText);
        // Posts the smaller of progress and target, so 12,000 steps against a 10,000 target is
        // sent as 10,000.
        updateMemberChallenge((currentValue >= totalValue) ? totalValue : currentValue);
        Logger.info("print", "OnSuccess()");
    }

    /**
     * Only logs the error and hides the loading indicator; the totals and labels keep their
     * previous values.
     */
    private void onGoogleFitFailure(Exception e) {

        Logger.info("print", "OnFailure()", e);
        activity.hideLoading();
    }

    /**
     * Fills top card 1, 2 or 3 with one entry's score, its name and its avatar, then makes that
     * card visible; any other position changes nothing. The score uses the same metric formatting
     * as onGoogleFitBuckets. The name is split on commas and the second part is shown, so the
     * entry's name must contain a comma, as the lname, fname form built in loadTeamParticipants
     * does.
     */
    final void bindTopMember(LeaderboardEntry leaderboardEntry, int position) {
        ImageLoader drawableLoader= ImageLoader.getInstance();

        float currentValue = leaderboardEntry.getScore();
        String progressText = "";
        if(challenge.getMetric().equalsIgnoreCase("duration")) {

            if (currentValue >= 60) {
                int iValue = (int) currentValue;
                int hrs = iValue / 60;
                int mins = iValue % 60;
                progressText = hrs + " hr " + mins + " m";
            } else {
                progressText = currentValue + " m";
            }
        }else if(challenge.getMetric().equalsIgnoreCase("steps")) {

            DecimalFormat formatter = new DecimalFormat("#,###,###");
            progressText = "" + formatter.format(currentValue);
        }else {
            DecimalFormat formatter = new DecimalFormat("#.##");
            progressText = formatter.format(currentValue / 1000) + " km";
        }

        String[] names = leaderboardEntry.getMemberName().split(",");

        switch (position) {
            case 1:
                topName1.setText(StringUtils.toTitleCase(names[1].trim()));
                topProgress1.setText(progressText);
                drawableLoader.displayImage(leaderboardEntry.getProfileUrl(),topProfile1, imageOptions);
                topCard1.setVisibility(View.VISIBLE);
                break;
            case 2:
                topName2.setText(StringUtils.toTitleCase(names[1].trim()));
                topProgress2.setText(progressText);
                drawableLoader.displayImage(leaderboardEntry.getProfileUrl(), topProfile2, imageOptions);
                topCard2.setVisibility(View.VISIBLE);
                break;
            case 3:
                topName3.setText(StringUtils.toTitleCase(names[1].trim()));
                topProgress3.setText(progressText);
                drawableLoader.displayImage(leaderboardEntry.getProfileUrl(), topProfile3, imageOptions);
                topCard3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Explains a failed Samsung Health connection. When the error has a resolution, a
     * non-cancelable dialog names the needed step by error code, and its OK button calls resolve
     * with the host activity. Otherwise a plain incompatibility alert is shown.
     */
    private void showHealthError(HealthConnectionErrorResult error) {
        if (error.hasResolution()) {
            String message;
            switch (error.getErrorCode()) {
                case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                    message = "Please install Samsung Health";
                    break;
                case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                    message = "Please upgrade Samsung Health";
                    break;
                case HealthConnectionErrorResult.PLATFORM_DISABLED:
                    message = "Please enable Samsung Health";
                    break;
                case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                    message = "Please agree to Samsung Health policy";
                    break;
                default:
                    message = "Please make Samsung Health available";
                    break;
            }

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (error.hasResolution()) {
                        error.resolve(activity);
                    }
                }
            });

            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            AppUtils.showAlertIf("Sorry, Samsung Health is not compatible with this device.", activity, true);
        }
    }

    /**
     * Formats currentValue against totalValue for the labels and progress bar, and stores the
     * target text for the team adapter. If the target is not yet reached, it reconnects the
     * tracker chosen in AppConstants.challengeTracker so progress can refresh. It ends by opening
     * the team ranking once when the showteamranking argument asked for it.
     */
    final void updateProgressView() {
        String currentValueText = "";
        String totalValueText = "";
        if(challenge.getMetric().equalsIgnoreCase("duration")) {

            if (currentValue >= 60) {
                int iValue = (int) currentValue;
                int hrs = iValue / 60;
                int mins = iValue % 60;
                currentValueText = hrs + " hr " + mins + " m";
            } else {
                currentValueText = currentValue + " m";
            }

            // The target uses the same hour-and-minute rule, so a 150-minute target reads 2 hr 30
            // m.
            if (totalValue >= 60) {
                int iValue = (int) totalValue;
                int hrs = iValue / 60;
                int mins = iValue % 60;
                totalValueText = hrs + " hr " + mins + " m";
            } else {
                totalValueText = totalValue + " m";
            }
        }else if(challenge.getMetric().equalsIgnoreCase("steps")) {

            DecimalFormat formatter = new DecimalFormat("#,###,###");
            currentValueText = "" + formatter.format(currentValue);
            // The steps target gets a steps suffix, for example 10,000 steps.
            totalValueText = formatter.format(totalValue) + " steps";
        }else {
            DecimalFormat formatter = new DecimalFormat("#.##");

            // For distance, both fields are converted in place from metres to kilometres. After
            // this call they hold kilometres, and every further call divides by 1000 again;
            // onGoogleFitBuckets is what resets totalValue to the raw target.
            currentValue = currentValue / 1000;
            currentValueText = formatter.format(currentValue) + " km";
            totalValue = totalValue / 1000;
            totalValueText = formatter.format(totalValue) + " km";
            Logger.info("print", "TARGET TEAM CHALLENGE LEADERBOARD myCurrentValueTemp: "+currentValue);
            Logger.info("print", "TARGET TEAM CHALLENGE LEADERBOARD totalValue: "+totalValue);
        }

        double tempCurrent = Double.parseDouble(""+currentValue);
        double tempTotal = Double.parseDouble(""+totalValue);

        // Same rounding and cap as in onGoogleFitBuckets: 7.5 km of a 10 km target gives 75.
        Double percent = (tempCurrent / tempTotal) * 100;
        if (Math.round(percent) > 100) {
            progressBar.setProgress(100);
        } else{
            progressBar.setProgress((int) Math.round(percent));
            Logger.info("print", "percent: " + (int) Math.round(percent));
        }

        // Stored in the field so that loadTeamRanking can pass the formatted target to
        // TeamLeaderboardAdapter.
        this.totalValueText = totalValueText;
        teamTargetLabel.setText(totalValueText);
        targetLabel.setText(totalValueText);
        currentValueLabel.setText(currentValueText);
        UserPrefs userPrefs = new UserPrefs(activity);
        // The stored sync key is shown unless it equals the text null, compared ignoring case.
        if(!userPrefs.getSyncKey().equalsIgnoreCase("null"))
            lastSyncedLabel.setText("Last synced " + userPrefs.getSyncKey());
        Logger.info("print", currentValue+" "+totalValue);
        activity.hideLoading();

        // Both values are in the same unit here. Reaching the target hides the leave-challenge
        // option and skips the tracker refresh.
        if(currentValue >= totalValue) {
            leaveChallengeLabel.setVisibility(View.GONE);
        }else {
            Logger.info("print","google");
            // Tracker 1 connects the Samsung Health store, and healthListener continues from
            // there. Tracker 2 repeats the Google Fit permission chain but calls loadGoogleFitData
            // when access is already held. Any other value does nothing.
            if (AppConstants.challengeTracker == 1) {
                healthStore = new HealthDataStore(activity, healthListener);
                healthStore.connectService();

            } else if (AppConstants.challengeTracker == 2) {

                // On Q and later without the permission, the request's result goes to
                // onRequestPermissionsResult, which ends in googleFitConnected rather than loading
                // data.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Logger.info("print", "request");
                        requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, permissionRequestCode);

                    } else {

                        fitOptions = FitnessOptions.builder()
                                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                                .build();

                        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), fitOptions);
                        if (!GoogleSignIn.hasPermissions(account, fitOptions)) {
                            GoogleSignIn.requestPermissions(this, googleFitRequestCode, account, fitOptions);
                        } else {
                            loadGoogleFitData();
                        }
                    }
                    Logger.info("print", "failed");
                } else {
                    fitOptions = FitnessOptions.builder()
                            .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                            .build();

                    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), fitOptions);
                    if (!GoogleSignIn.hasPermissions(account, fitOptions)) {
                        GoogleSignIn.requestPermissions(this, googleFitRequestCode, account, fitOptions);
                    } else {
                        loadGoogleFitData();
                    }
                }
            }
        }

        // Cleared before the simulated click, so later calls do not reopen the ranking. The click
        // runs onClick's group leaderboard case, which calls loadTeamRanking.
        if (showTeamRanking) {
            showTeamRanking = false;
            viewGroupLeaderboardButton.performClick();
        }
    }

    /**
     * Refreshes the profile and member records after leaving a challenge, then confirms the
     * removal and navigates away. It chains two authenticated GETs, first the me endpoint and then
     * members/{id}/v3; each reply arrives on OkHttp's thread and is handled on the UI thread. It
     * does not show a loading indicator itself, so the indicator leaveChallenge raised stays up
     * until one of the branches hides it.
     */
    protected void fetchProfileAndExit() {

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // The body can be read only once. Its text is kept for the substring
                        // checks below, which decide the outcome before any field is read.
                        final String json = response.body().string();
                        try {
                            final JSONObject jsonObject = new JSONObject(json);
                            final JSONObject jsonData = jsonObject.optJSONObject("data");
                            Logger.info("print", "me " + jsonObject.toString());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A body containing the text message anywhere is treated as an
                                    // error and shown, even if it also contains success, because
                                    // this check comes first.
                                    if (json.contains("message")) {
                                        activity.hideLoading();
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                        builder.setCancelable(false);
                                        builder.setMessage(jsonObject.optString("message"));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });

                                        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    } else if (json.contains("success")) {
                                        // The profile is replaced from data. The MemberInfo built
                                        // here only serves to check for a non-zero memberId, while
                                        // the URL uses the memberId already held in
                                        // AppState.memberInfo.
                                        AppState.profile = new UserProfile(jsonData);
                                        MemberInfo memberInfo = new MemberInfo(jsonObject.optJSONObject("data"));
                                        if (memberInfo.memberId != 0) {

                                            ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberId + "/v3")
                                                    .startRequest()
                                                    .addAuthHeader(AppState.authToken.token)
                                                    .enqueue(new Callback() {
                                                        @Override
                                                        public void onFailure(Call call, IOException e) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    activity.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(Call call, Response response) throws IOException {
                                                            final String json = response.body().string();
                                                            try {
                                                                final JSONObject jsonObject = new JSONObject(json);
                                                                Logger.info("print", "MEMBER: " + jsonObject.toString());

                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // In the second reply, a message containing error
                                                                        // shows the connection alert, one containing
                                                                        // Authorization shows the alert and goes to
                                                                        // LandingActivity, and any other message is shown as
                                                                        // it is.
                                                                        if (json.contains("message")) {
                                                                            if (jsonObject.optString("message").contains("error")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertRes(R.string.internet_connection, activity);

                                                                            } else if (jsonObject.optString("message").contains("Authorization")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertAndNavigate(jsonObject.optString("message"), activity, LandingActivity.class);
                                                                            } else {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlert(jsonObject.optString("message"), activity);
                                                                            }

                                                                        } else {
                                                                            // A status_code object shows its reason in a dialog.
                                                                            // Without one, the reply is taken as success.
                                                                            if (json.contains("status_code")) {
                                                                                JSONObject jsonStatusCode = jsonObject.optJSONObject("status_code");
                                                                                activity.hideLoading();
                                                                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                                                                builder.setCancelable(false);
                                                                                builder.setMessage(jsonStatusCode.optString("reason"));
                                                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                                        dialog.dismiss();
                                                                                    }
                                                                                });

                                                                                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                                                                alertDialog.show();
                                                                            } else {

                                                                                // Stores the new member data, saves the token,
                                                                                // profile and member data to prefs, and refreshes
                                                                                // the points text before showing the confirmation.
                                                                                AppState.memberInfo = new MemberInfo(jsonObject.optJSONObject("data"));
                                                                                new UserPrefs(activity).saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
                                                                                activity.showPointsText();
                                                                                activity.hideLoading();

                                                                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                                                                builder.setCancelable(false);
                                                                                builder.setMessage("Challenge successfully removed.");
                                                                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                                                        if (getArguments().getBoolean("fromdashboard")) {
                                                                                            activity.openScreen(55, null);
                                                                                        } else {
                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putBoolean("fromchallenge", false);
                                                                                            activity.openScreen(56, bundle);
                                                                                        }
                                                                                    }
                                                                                });

                                                                                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                                                                alertDialog.show();

                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            } catch (JSONException e) {
                                                                // A body that is not valid JSON gets the same
                                                                // connection alert as a network failure, both here
                                                                // and in the outer request.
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
                                    } else {
                                        activity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException e) {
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

    /**
     * Runs the same two-request refresh as fetchProfileAndExit, but raises the loading indicator
     * itself. On success it writes the earned points into the rewards message and shows the points
     * overlay instead of navigating. The points value comes from saveTeamRewards and is used only
     * in that final text.
     */
    protected void fetchProfileAndShowPoints(final int points) {

        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        final String json = response.body().string();
                        try {
                            final JSONObject jsonObject = new JSONObject(json);
                            final JSONObject jsonData = jsonObject.optJSONObject("data");
                            Logger.info("print", "me " + jsonObject.toString());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (json.contains("message")) {
                                        activity.hideLoading();
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                        builder.setCancelable(false);
                                        builder.setMessage(jsonObject.optString("message"));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        });

                                        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    } else if (json.contains("success")) {
                                        AppState.profile = new UserProfile(jsonData);
                                        MemberInfo memberInfo = new MemberInfo(jsonObject.optJSONObject("data"));
                                        if (memberInfo.memberId != 0) {

                                            ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberId + "/v3")
                                                    .startRequest()
                                                    .addAuthHeader(AppState.authToken.token)
                                                    .enqueue(new Callback() {
                                                        @Override
                                                        public void onFailure(Call call, IOException e) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    activity.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(Call call, Response response) throws IOException {
                                                            final String json = response.body().string();
                                                            try {
                                                                final JSONObject jsonObject = new JSONObject(json);
                                                                Logger.info("print", "MEMBER: " + jsonObject.toString());

                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (json.contains("message")) {
                                                                            if (jsonObject.optString("message").contains("error")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertRes(R.string.internet_connection, activity);

                                                                            } else if (jsonObject.optString("message").contains("Authorization")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertAndNavigate(jsonObject.optString("message"), activity, LandingActivity.class);
                                                                            } else {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlert(jsonObject.optString("message"), activity);
                                                                            }

                                                                        } else {
                                                                            if (json.contains("status_code")) {
                                                                                JSONObject jsonStatusCode = jsonObject.optJSONObject("status_code");
                                                                                activity.hideLoading();
                                                                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                                                                builder.setCancelable(false);
                                                                                builder.setMessage(jsonStatusCode.optString("reason"));
                                                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                                        dialog.dismiss();
                                                                                    }
                                                                                });

                                                                                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                                                                alertDialog.show();
                                                                            } else {

                                                                                AppState.memberInfo = new MemberInfo(jsonObject.optJSONObject("data"));
                                                                                new UserPrefs(activity).saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
                                                                                activity.showPointsText();
                                                                                activity.hideLoading();
                                                                                // Example: 50 points gives "With this you have
                                                                                // earned 50pts." followed by the rewards hint.
                                                                                rewardsMessageLabel.setText("With this you have earned " + points + "pts.\n\nYou may visit our Rewards page below to view which items you would like to Redeem.");
                                                                                pointsContainer.setVisibility(View.VISIBLE);

                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            } catch (JSONException e) {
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
                                    } else {
                                        activity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException e) {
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

    /**
     * Fetches the user's linked trackers from the tracker API, which uses its own auth token, and
     * shows the first tracker's icon and name. While the challenge is running, and unless the
     * first tracker is the one excluded by name and code, it also pulls progress through
     * loadChallengeProgress. Any reply without error_code ends in loadTeamParticipants, so this
     * method starts the screen's load chain.
     */
    public void loadTrackers() {

        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "users/" + AppState.profile.userId + "/trackers")
                .startRequest()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                        final String json = response.body().string();
                        Logger.info("print", "getMyTrackers: "+json);
                        try {
                            final JSONObject jsonObject = new JSONObject(json);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // error_code anywhere in the body means failure, and the text
                                    // shown is error_message.
                                    if (json.contains("error_code")) {
                                        activity.hideLoading();
                                        AppUtils.showAlertAndNavigateError(jsonObject.optString("error_message"), activity);
                                    } else {
                                        JSONArray jsonItems = jsonObject.optJSONArray("items");
                                        trackers = Tracker.parseList(jsonItems);

                                        // Only the first tracker is shown. With none linked, the
                                        // icon and name follow AppConstants.challengeTracker: 1
                                        // and 2 as coded, while any other value leaves the views
                                        // as laid out.
                                        if(!(trackers.size() == 0)) {

                                            // Icons load through the shared ImageLoader with the
                                            // cached imageOptions.
                                            ImageLoader.getInstance().displayImage(trackers.get(0).getIconUrl(), trackerImage, imageOptions);
                                            trackerNameLabel.setText(trackers.get(0).getName());

                                            // Progress is skipped only when both the name and the
                                            // code match; a tracker matching just one of them
                                            // still loads progress.
                                            if(!(trackers.get(0).getName().equalsIgnoreCase("Apple Health") &&
                                                    trackers.get(0).getCode().equalsIgnoreCase("apple_healthkit"))) {
                                                Date curdate = Calendar.getInstance().getTime();
                                                Date start = new Date();
                                                Date end = new Date();
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                                try {
                                                    start = simpleDateFormat.parse(challenge.getStartDate());
                                                    end = simpleDateFormat.parse(challenge.getEndDate());
                                                    Logger.info("print", "start date: "+ start);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }

                                                // Unparsable dates leave start and end at the
                                                // current time, so the running check fails and no
                                                // progress is loaded.
                                                if (curdate.after(start) && curdate.before(end)) {
                                                    loadChallengeProgress();
                                                }
                                            }

                                        }else {
                                            if(AppConstants.challengeTracker == 1){
                                                trackerImage.setImageResource(R.drawable.tracker_samsung_health);
                                                trackerNameLabel.setText("Samsung Health");
                                            }else if(AppConstants.challengeTracker == 2){
                                                trackerImage.setImageResource(R.drawable.tracker_google_fit);
                                                trackerNameLabel.setText("Google Fit");
                                            }
                                        }

                                        // Runs whether or not progress was loaded, with show false
                                        // so that the top cards are filled.
                                        loadTeamParticipants(false, 0);
                                    }
                                }
                            });

                        } catch (JSONException e) {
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

    /**
     * Fetches the team's participants, where mine holds the member's own row and total holds the
     * list. With show false it fills the three top cards from the list and hides the SDK tracker
     * picker. With show true it appends the member's row and moves on to loadTeamRanking. Every
     * exit path hides the loading indicator raised at the start.
     */
    public void loadTeamParticipants(Boolean show, float teamProgress) {

        activity.showLoadingMessage();
        String endPoint = "";

        // The v2 endpoint names the team parameter teamdetno and the older one teamcode; both send
        // the teamCode field.
        if (AppConfig.useV2) {
            endPoint = AppConfig.mobilePortalUrl + "wellness/getchallengeteamparticipants/v2?membercode=" + AppState.profile.memberCode + "&teamdetno=" + teamCode + "&pageno=1&rowctr=0";
        } else {
            endPoint = AppConfig.mobilePortalUrl + "wellness/getchallengeteamparticipants?membercode=" + AppState.profile.memberCode + "&teamcode=" + teamCode + "&pageno=1&rowctr=0";
        }
        Logger.info("print","TEAM PARTICIPANTS LEADERBOARD: "+endPoint);
        ApiRequestBuilder.create(endPoint)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String json = response.body().string();
                        final JSONObject jsonObject;
                        final JSONObject myObject;
                        final JSONObject totalObject;
                        Logger.info("print", "getchallengeteamparticipants " + json);
                        try {
                            jsonObject = new JSONObject(json);
                            myObject = jsonObject.optJSONObject("mine");
                            totalObject = jsonObject.optJSONObject("total");
                            if (jsonObject != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Without success, the message is shown if there is one,
                                        // then the status_code reason; otherwise the indicator is
                                        // just hidden.
                                        if (!json.contains("success")) {
                                            if (json.contains("message")) {
                                                activity.hideLoading();
                                                AppUtils.showAlertAndNavigateError(jsonObject.optString("message"), activity);
                                            }

                                            if (json.contains("status_code")) {
                                                JSONObject jsonStatusCode = jsonObject.optJSONObject("status_code");
                                                activity.hideLoading();
                                                AppUtils.showAlertAndNavigateError(jsonStatusCode.optString("reason"), activity);
                                            } else {
                                                activity.hideLoading();
                                            }
                                        } else {
                                            // HTTP 200 is also required. A success body with any
                                            // other status only updates the last-synced label from
                                            // total.
                                            if (response.code() == 200 && response.isSuccessful() && json.contains("success")) {

                                                // currentvalue arrives as text and is parsed into
                                                // the shared field that updateProgressView formats
                                                // later.
                                                currentValue = Float.parseFloat(myObject.optString("currentvalue"));

                                                DecimalFormat formatter;
                                                String percentageProgress = "";
                                                if (challenge.getMetric().equalsIgnoreCase("duration")) {

                                                    if (currentValue >= 60) {
                                                        int iValue = (int) currentValue;
                                                        int hrs = iValue / 60;
                                                        int mins = iValue % 60;
                                                        percentageProgress = hrs + " hr " + mins + " m";
                                                    } else {
                                                        percentageProgress = currentValue + " m";
                                                    }
                                                } else if (challenge.getMetric().equalsIgnoreCase("steps")) {
                                                    formatter = new DecimalFormat("#,###,###");
                                                    percentageProgress = "" + formatter.format(currentValue);
                                                } else {
                                                    formatter = new DecimalFormat("#.##");
                                                    percentageProgress = formatter.format(currentValue / 1000);
                                                }

                                                // sizeList counts the server's list before the
                                                // member's row is appended, and the removals below
                                                // depend on that count.
                                                JSONArray jsonItems = totalObject.optJSONArray("items");
                                                members = LeaderboardEntry.parseList(jsonItems, challenge.getMetric());
                                                Logger.info("print", "size1: " + members.size());
                                                int sizeList = members.size();

                                                if (myObject != null && totalObject != null) {
                                                    LeaderboardEntry leaderboardEntry = new LeaderboardEntry();
                                                    // The name is built from lname and fname. optString
                                                    // returns an empty string for a missing key, so the
                                                    // name always takes the lname, fname form that
                                                    // bindTopMember splits on.
                                                    leaderboardEntry.setScore(myObject.optInt("score"));
                                                    leaderboardEntry.setTitle(totalObject.optString("memberslabel") + " (> 1 team member)");
                                                    String lfName = "";
                                                    String lname = myObject.optString("lname");
                                                    String fname = myObject.optString("fname");
                                                    if (lname != null && fname != null) {
                                                        lfName = lname + ", " + fname;
                                                    } else if (lname != null) {
                                                        lfName = lname;
                                                    } else if (fname != null) {
                                                        lfName = fname;
                                                    }
                                                    leaderboardEntry.setProfileUrl(myObject.optString("profileurl"));
                                                    leaderboardEntry.setMemberName(lfName);
                                                    // The rank is the size of the server's list, read
                                                    // before this row is added.
                                                    leaderboardEntry.setRank("" + members.size());
                                                    // A challenge with a tracker id stores the raw
                                                    // value; otherwise the formatted text is stored.
                                                    if (challenge.getTrackerId() != 0) {
                                                        leaderboardEntry.setProgress(currentValue + "");
                                                    } else {
                                                        leaderboardEntry.setProgress(percentageProgress);
                                                    }
                                                    // The row is marked as the member's own only when
                                                    // ismine equals 1.
                                                    leaderboardEntry.setMine(myObject.optInt("ismine") == 1);

                                                    if (leaderboardEntry != null) {
                                                        members.add(leaderboardEntry);
                                                    }

                                                    if (show) {
                                                        loadTeamRanking();
                                                    } else {

                                                        // The cards take the server's list from its end.
                                                        // With items A, B and C plus the member's row M
                                                        // appended, C fills card 1, B card 2 and A card 3,
                                                        // which leaves only M. The higher index is removed
                                                        // first so the lower index still points at the same
                                                        // entry. With two items, B and A fill cards 1 and 2.
                                                        // The list must hold at least one item, because
                                                        // index sizeList - 1 is read.
                                                        bindTopMember(members.get(sizeList - 1), 1);
                                                        members.remove(sizeList - 1);

                                                        if (sizeList == 1) {
                                                            topCard2.setVisibility(View.GONE);
                                                            topCard3.setVisibility(View.GONE);

                                                        } else if (sizeList == 2) {
                                                            topCard3.setVisibility(View.GONE);

                                                            bindTopMember(members.get(sizeList - 2), 2);
                                                            members.remove(sizeList - 2);

                                                        } else if (sizeList >= 3) {
                                                            topCard3.setVisibility(View.VISIBLE);

                                                            bindTopMember(members.get(sizeList - 2), 2);
                                                            bindTopMember(members.get(sizeList - 3), 3);

                                                            members.remove(sizeList - 2);
                                                            members.remove(sizeList - 3);
                                                        }

                                                        // Filling the cards also hides the SDK tracker
                                                        // picker.
                                                        sdkTrackersContainer.setVisibility(View.GONE);

                                                    }
                                                }
                                                activity.hideLoading();
                                                // The shown sync time is the one saved in prefs, not
                                                // the server's lastsynced.
                                                lastSyncedLabel.setVisibility(View.VISIBLE);
                                                UserPrefs userPref = new UserPrefs(activity);
                                                lastSyncedLabel.setText("Last synced: "+userPref.getSyncKey());
                                            } else {
                                                // A blank or dash lastsynced hides the label, but
                                                // the text is set either way.
                                                if (totalObject.optString("lastsynced").equalsIgnoreCase("")
                                                        || totalObject.optString("lastsynced").equalsIgnoreCase("-")) {
                                                    lastSyncedLabel.setVisibility(View.GONE);
                                                } else {
                                                    lastSyncedLabel.setVisibility(View.VISIBLE);
                                                }
                                                lastSyncedLabel.setText("Last synced: " + totalObject.optString("lastsynced"));
                                                activity.hideLoading();
                                            }
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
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


    /**
     * Loads every team's rank for this challenge and shows the ranks in the team leaderboard
     * overlay through TeamLeaderboardAdapter. The adapter receives totalValueText and totalValue
     * as they stand at this moment, so the formatted target, and the kilometre value for distance,
     * appear only after updateProgressView has run.
     */
    public void loadTeamRanking() {

        activity.showLoadingMessage();
        String endPoint;
        if (AppConfig.useV2) {
            endPoint = AppConfig.mobilePortalUrl + "wellness/getchallengeteamrank/v2?membercode=" + AppState.profile.memberCode + "&challengecode=" + challenge.getChallengeCode() + "&pageno=1&rowctr=0";
        } else {
            endPoint = AppConfig.mobilePortalUrl + "wellness/getchallengeteamrank?membercode=" + AppState.profile.memberCode + "&challengecode=" + challenge.getChallengeCode() + "&pageno=1&rowctr=0";
        }

        Logger.info("print", "team ranking "+endPoint);
        ApiRequestBuilder.create(endPoint)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        String json = response.body().string();
                        final JSONObject jsonObject;

                        Logger.info("print TEAM RANKING", "wellness/getchallengeteamrank: " + json);
                        try {
                            jsonObject = new JSONObject(json);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Error text may come under message, Message or a status_code
                                    // reason, checked in that order.
                                    if (!json.contains("success")) {
                                        if (json.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertAndNavigateError(jsonObject.optString("message"), activity);
                                        } else if (json.contains("Message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertAndNavigateError(jsonObject.optString("Message"), activity);
                                        } else if (json.contains("status_code")) {
                                            JSONObject jsonStatusCode = jsonObject.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertAndNavigateError(jsonStatusCode.optString("reason"), activity);
                                        }
                                    } else {
                                        JSONArray jsonData = jsonObject.optJSONArray("data");
                                        // An empty data array keeps whatever adapter the list
                                        // already had, but the overlay is still shown.
                                        if (jsonData != null && !jsonData.toString().equalsIgnoreCase("[]")) {
                                            teamRanks = ChallengeResult.parseResults(jsonData);

                                            TeamLeaderboardAdapter adapter = new TeamLeaderboardAdapter(
                                                    challenge,
                                                    getArguments().getBoolean("fromdashboard"),
                                                    getArguments().getBoolean("fromchallenge"),
                                                    totalValueText,
                                                    totalValue,
                                                    challenge.getMetric(),
                                                    teamRanks,
                                                    activity);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                                            teamList.setLayoutManager(layoutManager);
                                            // Each successful load sets a new layout manager and
                                            // adapter, which replaces the previous list.
                                            teamList.setAdapter(adapter);
                                        }

                                        activity.hideLoading();
                                        teamLeaderboardContainer.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        } catch (JSONException e) {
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

    /**
     * Reads the member's progress on this challenge from the tracker API and forwards total_value
     * to updateMemberChallenge. The loading indicator is hidden only on the error paths here.
     */
    protected void loadChallengeProgress() {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "challenges/" + challenge.getChallengeId() + "/participants/" + AppState.profile.userId)
                .startRequest()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                        final String json = response.body().string();
                        Log.d("print", "get trictrac values: " + json);
                        try {
                            final JSONObject jsonObject = new JSONObject(json);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (json.contains("error_code")) {
                                        activity.hideLoading();
                                        AppUtils.showAlertAndNavigateError(jsonObject.optString("error_message"), activity);
                                    } else {

                                        // optInt drops any fraction and gives 0 when the key is
                                        // missing. This local shadows the totalValue field, which
                                        // keeps the target.
                                        float totalValue = jsonObject.optInt("total_value");
                                        Logger.info("print", "total_value: " + totalValue);

                                        updateMemberChallenge(totalValue);


                                    }
                                }
                            });
                        } catch (JSONException e) {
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

    /**
     * Continues after the activity recognition prompt started by connectGoogleFit or
     * updateProgressView. When the permission is granted, it checks Fit access: it asks for access
     * through onActivityResult, or calls googleFitConnected if access is already held. Either way
     * it records the tracker rather than loading data. A denial, or an empty result from an
     * interrupted prompt, shows a request to grant the permission. Other request codes are
     * ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            Logger.info("print","entering permission");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.info("print","granted");
                fitOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .build();

                GoogleSignInAccount account2 = GoogleSignIn.getAccountForExtension(getContext(), fitOptions);
                if (!GoogleSignIn.hasPermissions(account2, fitOptions)) {
                    GoogleSignIn.requestPermissions(this, googleFitRequestCode, account2, fitOptions);
                } else {
                    googleFitConnected();
                }

            } else {
                AppUtils.showAlertIf("Please grant the permission to continue.", activity, true);
            }
        }
    }

    /**
     * Posts the leave request with the member, user, challenge and team codes. On success it hands
     * over to fetchProfileAndExit, which keeps the loading indicator up and ends with the removal
     * confirmation.
     */
    public void leaveChallenge() {
        activity.showLoadingMessage();

        // v2 names the team field teamdetno and the older endpoint teamcode. Both send the
        // challenge's own team code, not the teamcode argument.
        String endPoint = "", teamKey = "";
        if (AppConfig.useV2) {
            endPoint = AppConfig.mobilePortalUrl + "wellness/leavechallengeteam/v2";
            teamKey = "teamdetno";
        } else {
            endPoint = AppConfig.mobilePortalUrl + "wellness/leavechallengeteam";
            teamKey = "teamcode";
        }

        FormBody body = new FormBody.Builder()
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("challengecode", String.valueOf(challenge.getChallengeCode()))
                .add(teamKey, String.valueOf(challenge.getTeamCode()))
                .build();
        Logger.info("print","LEAVE CHALLENGE API: "+endPoint);
        Logger.info("print","LEAVE CHALLENGE PARAM: "+teamKey);
        Logger.info("print","LEAVE CHALLENGE teamdetno: "+challenge.getTeamCode());

        ApiRequestBuilder.create(endPoint)
                .postBody(body)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                        final String json = response.body().string();
                        Log.d("print", "leave challenge tcc: " + json);
                        try {
                            final JSONObject jsonObject = new JSONObject(json);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Errors are shown through showAlertIf and leave the member on
                                    // this screen.
                                    if (!json.contains("success")) {
                                        if (json.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(jsonObject.optString("message"), activity, true);
                                        }

                                        if (json.contains("status_code")) {
                                            JSONObject jsonStatusCode = jsonObject.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(jsonStatusCode.optString("reason"), activity, true);
                                        } else {
                                            activity.hideLoading();
                                        }
                                    } else {
                                        if (json.contains("success")) {
                                            fetchProfileAndExit();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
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

    /**
     * Asks Samsung Health for read access to exercise and step count data through healthStore,
     * which must already be connected, as it is when healthListener calls this. If every requested
     * key is granted, it records Samsung Health as tracker 1 in AppConstants and prefs and
     * registers it through setTracker; any refusal shows an alert. A failure to start the request
     * is only logged.
     */
    public void requestSamsungPermissions() {
        PermissionKey stepCountKey = new PermissionKey("com.samsung.health.exercise", PermissionType.READ);

        PermissionKey writeKey = new PermissionKey("com.samsung.health.step_count", PermissionType.READ);


        // The keys go into the requestedPermissions field, so the request covers everything that
        // set has collected.
        requestedPermissions.add(stepCountKey);
        requestedPermissions.add(writeKey);

        // Request permissions
        HealthPermissionManager permissionManager = new HealthPermissionManager(healthStore);
        try {
            HealthResultHolder<PermissionResult> holder = permissionManager.requestPermissions(requestedPermissions, activity);
            holder.setResultListener(new HealthResultHolder.ResultListener<PermissionResult>() {
                @Override
                public void onResult(PermissionResult permissionResult) {
                    Logger.info("GeneraliPH", "Permission callback is received.");
                    Map<PermissionKey, Boolean> resultMap = permissionResult.getResultMap();

                    // The result map holds one Boolean per key, and a single false fails the whole
                    // request.
                    if (resultMap.containsValue(Boolean.FALSE)) {
                        AppUtils.showAlertIf("Please grant all permissions.", activity, true);
                    } else {

                        AppConstants.connectedTracker = 1;
                        AppConstants.challengeTracker = 1;
                        UserPrefs prefs = new UserPrefs(activity);
                        prefs.setTrackerKey(1);
                        prefs.setSamsungGoogleTrackerChallenge(1);
                        sdkTrackersContainer.setVisibility(View.GONE);
                        AppUtils.showAlertIf("Samsung Health is successfully connected.", activity, true);
                        setTracker("samsung_health");
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("GeneraliPH", "Permission setting fails.", e);
        }
    }

    /**
     * Claims the team challenge reward by posting the challenge id with zeroed detail, habit and
     * action ids and the type team. On success it hides the leave option. When the reply carries
     * more than zero points it shows them through fetchProfileAndShowPoints; zero points just
     * hides the indicator.
     */
    public void saveTeamRewards() {
        FormBody body = new FormBody.Builder()
                .add("detno", "0")
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("challengeid", String.valueOf(challenge.getChallengeId()))
                .add("habitid", "0")
                .add("actionid", "0")
                .add("challengetype", "team")
                .build();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "memberrewards/save")
                .postBody(body)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                        final String json = response.body().string();
                        Log.d("print", "memberrewards/save: " + json);
                        try {
                            final JSONObject jsonObject = new JSONObject(json);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!json.contains("success")) {
                                        if (json.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(jsonObject.optString("message"), activity, true);
                                        }
                                        if (json.contains("status_code")) {
                                            JSONObject jsonStatusCode = jsonObject.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(jsonStatusCode.optString("reason"), activity, true);
                                        } else {
                                            activity.hideLoading();
                                        }
                                    } else {
                                        if (json.contains("success")) {
                                            JSONObject jsonData = jsonObject.optJSONObject("data");
                                            // optInt gives 0 when points is missing, which takes
                                            // the no-reward branch.
                                            int points = jsonData.optInt("points");
                                            leaveChallengeLabel.setVisibility(View.GONE);
                                            if (points > 0) {

                                                fetchProfileAndShowPoints(points);

                                            } else {

                                                activity.hideLoading();
                                            }
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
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

    /**
     * Routes every overlay button and close icon to onClick. It needs bindViews to have run,
     * because each of these fields is null before then.
     */
    protected void setClickListeners() {
        closeLeaveImage.setOnClickListener(this);
        containerInfoSetListener();
        closeTeamLeaderboardImage.setOnClickListener(this);
        closeLeaderboardImage.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        viewRewardsButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        connectTrackerButton.setOnClickListener(this);
        nextTimeButton.setOnClickListener(this);
        closeTrackerImage.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        trackerSettingsButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        samsungHealthContainer.setOnClickListener(this);
        googleFitContainer.setOnClickListener(this);
        maybeLaterButton.setOnClickListener(this);
        closeQuestionImage.setOnClickListener(this);
        leaveChallengeLabel.setOnClickListener(this);
        cancelLeaveButton.setOnClickListener(this);
        confirmLeaveButton.setOnClickListener(this);
        viewLeaderboardsButton.setOnClickListener(this);
        viewGroupLeaderboardButton.setOnClickListener(this);
        leaderboardContainer.setOnClickListener(this);
    }

    /**
     * Registers the info icon and the info overlay, which onClick uses to open and close it.
     */
    private void containerInfoSetListener() {
        infoImage.setOnClickListener(this);
        infoContainer.setOnClickListener(this);
    }

    /**
     * Registers the tracker name that callers pass, samsung_health or google_fit, with the tracker
     * API for this user. The POST body is empty and has no media type. The reply matters only for
     * errors, which are shown from error_message; otherwise the loading indicator is just hidden.
     */
    public void setTracker(String trackerName) {
        activity.showLoadingMessage();
        RequestBody requestBody = RequestBody.create("", null);

        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "users/" + AppState.profile.userId + "/trackers/" + trackerName)
                .postBody(requestBody)
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                        final String json = response.body().string();
                        Logger.info("print", "setTracker: " + json);
                        try {
                            final JSONObject jsonObject = new JSONObject(json);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (json.contains("error_code")) {
                                        activity.hideLoading();
                                        AppUtils.showAlertAndNavigateError(jsonObject.optString("error_message"), activity);
                                    } else {
                                        activity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException e) {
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

    /**
     * Reads the screen's arguments: the challenge as Gson JSON under selectedchallenge, plus
     * teamcode, teamname and showteamranking. It then fills the header views and starts
     * loadTrackers. Because it writes to views, bindViews must run first.
     */
    protected void loadChallengeValues() {

        String challengeToStringify = getArguments().getString("selectedchallenge");
        Gson gson = new Gson();
        challenge = gson.fromJson(challengeToStringify, Challenge.class);
        teamCode = getArguments().getInt("teamcode");
        teamName = getArguments().getString("teamname");
        showTeamRanking = getArguments().getBoolean("showteamranking", false);

        ImageLoader drawableLoader= ImageLoader.getInstance();
        drawableLoader.displayImage(challenge.getImageUrl(),challengeImage, imageOptions);

        descriptionLabel.setText(challenge.getDescription());

        // A teamname argument takes priority; without one, the challenge's own team title fills
        // both labels.
        if (teamName != null) {
            titleLabel.setText(teamName + "\n" + challenge.getTitle());
            teamNameLabel.setText(teamName);
        }else {
            teamNameLabel.setText(challenge.getTeamTitle());
            titleLabel.setText(challenge.getTeamTitle() + "\n" + challenge.getTitle());
        }

        teamChallengeNameLabel.setText(challenge.getTitle());
        challengeTitleLabel.setText(challenge.getTitle());
        // Server dates use the pattern yyyy-MM-dd'T'HH:mm:ss and are shown as full month name, day
        // and year. A parse failure leaves both duration labels unset.
        SimpleDateFormat displayFormat = new SimpleDateFormat("MMMM d, yyyy");
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date startDate = null, endDate = null;
        try {
            startDate = serverFormat.parse(challenge.getStartDate());
            endDate = serverFormat.parse(challenge.getEndDate());

            String duration = displayFormat.format(startDate) + " - " + displayFormat.format(endDate);
            durationLabel.setText(duration);
            teamDurationLabel.setText(duration);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The target is stored in raw units; updateProgressView may convert it later for distance.
        totalValue = challenge.getTarget();
        Logger.info("print", "TARGET TEAM CHALLENGE LEADERBOARD setValues: "+challenge.getTarget());
        loadTrackers();
    }

    /**
     * Binds every view field from rootView and sets activity, which assumes the host is a
     * DashboardActivity; the cast throws for any other host. It also initialises ApiRequestBuilder
     * with the activity before any request is built.
     */
    protected void bindViews () {
        this.activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.init(activity);
        infoContainer = rootView.findViewById(R.id.containerInfo);
        descriptionLabel = rootView.findViewById(R.id.txtDescription);
        infoImage = rootView.findViewById(R.id.imgInfo);
        leaderboardContainer = rootView.findViewById(R.id.containerLeaderBoards);
        viewLeaderboardsButton = rootView.findViewById(R.id.btnViewLeaderBoards);
        viewGroupLeaderboardButton = rootView.findViewById(R.id.btnViewGroupLeaderboard);
        closeLeaderboardImage = rootView.findViewById(R.id.imgCloseLeaderboard);
        leaveChallengeContainer = rootView.findViewById(R.id.containerLeaveChallenge);
        closeLeaveImage = rootView.findViewById(R.id.imgCloseChallenge);
        cancelLeaveButton = rootView.findViewById(R.id.btnCancelLeaveChallenge);
        confirmLeaveButton = rootView.findViewById(R.id.btnConfirmLeaveChallenge);
        leaveChallengeLabel = rootView.findViewById(R.id.txtLeaveChallenge);
        trackerNameLabel = rootView.findViewById(R.id.txtAddTacker);
        lastSyncedLabel = rootView.findViewById(R.id.lblLastSynced);
        trackerImage = rootView.findViewById(R.id.imgTracker);
        topCard1 = rootView.findViewById(R.id.cardTop1);
        topCard2 = rootView.findViewById(R.id.cardTop2);
        topCard3 = rootView.findViewById(R.id.cardTop3);
        topProfile1 = rootView.findViewById(R.id.imgTop1Profile);
        topProfile2 = rootView.findViewById(R.id.imgTop2Profile);
        topProfile3 = rootView.findViewById(R.id.imgTop3Profile);
        topName1 = rootView.findViewById(R.id.lblTop1Name);
        topName2 = rootView.findViewById(R.id.lblTop2Name);
        topName3 = rootView.findViewById(R.id.lblTop3Name);
        topProgress1 = rootView.findViewById(R.id.lblTop1Progress);
        topProgress2 = rootView.findViewById(R.id.lblTop2Progress);
        topProgress3 = rootView.findViewById(R.id.lblTop3Progress);
        leaderboardList = rootView.findViewById(R.id.recyclerView);
        trackerSettingsButton = rootView.findViewById(R.id.btnTrackerSettings);
        backImage = rootView.findViewById(R.id.imgBack);
        challengeImage = rootView.findViewById(R.id.imgView);
        titleLabel = rootView.findViewById(R.id.txtTitle);
        durationLabel = rootView.findViewById(R.id.txtDuration);
        teamNameLabel = rootView.findViewById(R.id.lblTeamName);
        challengeTitleLabel = rootView.findViewById(R.id.lblChallengeTitle);
        connectTrackerContainer = rootView.findViewById(R.id.containerConnectTracker);
        connectTrackerButton = rootView.findViewById(R.id.btnConnectTracker);
        nextTimeButton = rootView.findViewById(R.id.btnNextTime);
        closeTrackerImage = rootView.findViewById(R.id.imgCloseTracker);
        trackerQuestionContainer = rootView.findViewById(R.id.containerTrackerQuestion);
        noButton = rootView.findViewById(R.id.btnNo);
        yesButton = rootView.findViewById(R.id.btnYes);
        sdkTrackersContainer = rootView.findViewById(R.id.containerSDKTrackers);
        samsungHealthContainer = rootView.findViewById(R.id.containerSamsungHealth);
        googleFitContainer = rootView.findViewById(R.id.containerGoogleFit);
        skipButton = rootView.findViewById(R.id.btnSkip);
        maybeLaterButton = rootView.findViewById(R.id.btnMaybeLater);
        closeQuestionImage = rootView.findViewById(R.id.imgCloseQuestion);
        pointsContainer = rootView.findViewById(R.id.containerPoints);
        rewardsMessageLabel = rootView.findViewById(R.id.lblRewardsMessage);
        closeImage = rootView.findViewById(R.id.imgClose);
        okayButton = rootView.findViewById(R.id.btnOkay);
        viewRewardsButton = rootView.findViewById(R.id.btnViewRewards);
        targetLabel = rootView.findViewById(R.id.lblTarget);
        currentValueLabel = rootView.findViewById(R.id.lblCurrentValue);
        progressBar = rootView.findViewById(R.id.progressBar);
        teamProgressBar = rootView.findViewById(R.id.progressBarTeam);
        teamCurrentValueLabel = rootView.findViewById(R.id.lblCurrentValueTeam);
        teamTargetLabel = rootView.findViewById(R.id.lblTargetTeam);
        teamLeaderboardContainer = rootView.findViewById(R.id.containerTeamLeaderBoards);
        closeTeamLeaderboardImage = rootView.findViewById(R.id.imgCloseLeaderboardTeam);
        teamChallengeNameLabel = rootView.findViewById(R.id.lblTeamChallengeName);
        teamDurationLabel = rootView.findViewById(R.id.lblTeamDuration);
        teamList = rootView.findViewById(R.id.recyclerViewTeam);
    }

    /**
     * Handles a back action. It closes the first visible overlay among info, team leaderboard and
     * leaderboard, and only when none is open does it navigate away. From the dashboard it opens
     * screen 55 or 60 according to AppConstants.wellnessGoal, and does nothing for any other
     * value; otherwise it opens screen 56 with the fromchallenge flag.
     */
    @Override
    public boolean isChecked() {
        if (this.infoContainer.getVisibility() == View.VISIBLE)
            infoContainer.setVisibility(View.GONE);
        else if (teamLeaderboardContainer.getVisibility() == View.VISIBLE)
            teamLeaderboardContainer.setVisibility(View.GONE);
        else if (leaderboardContainer.getVisibility() == View.VISIBLE)
            leaderboardContainer.setVisibility(View.GONE);
        else {
            if (getArguments().getBoolean("fromdashboard")) {
                if (AppConstants.wellnessGoal == 1)
                    this.activity.openScreen(55, null);
                else if (AppConstants.wellnessGoal == 2)
                    this.activity.openScreen(60, null);
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                this.activity.openScreen(56, bundle);
            }
        }
        return true;
    }

    /**
     * Posts a progress value for this challenge to the portal and hands the reply to
     * UpdateCallback together with this fragment and the value. The parameter shadows the
     * totalValue field, which is not changed. String.valueOf on a float keeps a decimal, so 10000
     * is sent as 10000.0.
     */
    public void updateMemberChallenge(float totalValue) {

        FormBody body = new FormBody.Builder()
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("challengecode", String.valueOf(challenge.getChallengeCode()))
                .add("value", String.valueOf(totalValue))
                .build();
        Logger.info("print", "membercode: " + AppState.profile.memberCode + "\nuserno: " + AppState.profile.userNo + "\nchallengecode: " + challenge.getChallengeCode() + "\nvalue: " + totalValue);
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/updatememberchallenge")
                .postBody(body)
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new UpdateCallback(this, totalValue));
    }

    /**
     * One click handler for every view registered in setClickListeners, dispatched by view id.
     * Most cases only toggle overlay visibility; the rest start loads, tracker connections or
     * navigation.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOkay:
            case R.id.imgClose:
                pointsContainer.setVisibility(View.GONE);
                activity.hideLoading();
                break;
            case R.id.btnViewGroupLeaderboard:
                loadTeamRanking();
                break;
            case R.id.btnViewRewards:
                Bundle bundle = new Bundle();
                // The rewards screen receives AppConstants.wellnessGoal as an int under the
                // fromchallenge key.
                bundle.putInt("fromchallenge", AppConstants.wellnessGoal);
                activity.openScreen(71, bundle);
                break;
            case R.id.containerLeaderBoards:
            case R.id.imgCloseLeaderboard:
                leaderboardContainer.setVisibility(View.GONE);
                break;
            case R.id.imgCloseLeaderboardTeam:
                teamLeaderboardContainer.setVisibility(View.GONE);
                break;
            case R.id.imgCloseQuestion:
            case R.id.btnMaybeLater:
                trackerQuestionContainer.setVisibility(View.GONE);
                break;
            case R.id.btnNextTime:
            case R.id.imgCloseTracker:
                connectTrackerContainer.setVisibility(View.GONE);
                break;
            case R.id.containerGoogleFit:
                connectGoogleFit();
                break;
            case R.id.containerSamsungHealth:
                // healthListener hides this indicator on every connection outcome.
                activity.showLoadingMessage();
                healthStore = new HealthDataStore(activity, healthListener);
                healthStore.connectService();
                break;
            case R.id.btnSkip:
                sdkTrackersContainer.setVisibility(View.GONE);
                break;
            case R.id.imgInfo:
                infoContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.containerInfo:
                infoContainer.setVisibility(View.GONE);
                break;
            case R.id.btnViewLeaderBoards:
                // show true appends the member's row and continues to loadTeamRanking instead of
                // refilling the top cards.
                loadTeamParticipants(true,0);
                break;
            case R.id.btnTrackerSettings:
                // With a tracker already connected, the confirmation dialog built here is handed
                // to AppUtils.styleAlertButtons, and its Yes opens the tracker question overlay.
                // With no tracker connected, the overlay opens at once.
                if(AppConstants.connectedTracker == 1 || AppConstants.connectedTracker == 2) {
                    AlertDialog.Builder bld = new AlertDialog.Builder(activity);
                    bld.setMessage("Changing tracker will overwrite your Progress data. Do you want to continue?");
                    bld.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            trackerQuestionContainer.setVisibility(View.VISIBLE);
                        }
                    });
                    bld.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AppUtils.styleAlertButtons(bld, activity);
                }else {
                    trackerQuestionContainer.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imgBack:

                // View-only screens go back to screen 81 for complete challenges or 58 for ongoing
                // ones, passing the challenge serialised again with Gson. Every other case
                // navigates the same way isChecked does.
                if (getArguments().getBoolean("isViewOnly", false) && challenge.getStatus().equals("complete")) {
                    Bundle bundle2 = new Bundle();
                    Gson gsonHelper = new Gson();
                    String challengeToStringify = gsonHelper.toJson(challenge);
                    bundle2.putString("selectedchallenge", challengeToStringify);
                    bundle2.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                    bundle2.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                    activity.openScreen(81, bundle2);

                }else if (getArguments().getBoolean("isViewOnly", false) && challenge.getStatus().equals("ongoing")) {
                    Bundle bundle2 = new Bundle();
                    Gson gsonHelper = new Gson();
                    String challengeToStringify = gsonHelper.toJson(challenge);
                    bundle2.putString("selectedchallenge", challengeToStringify);
                    bundle2.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                    bundle2.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                    activity.openScreen(58, bundle2);
                }else {
                    if (getArguments().getBoolean("fromdashboard")) {
                        if (AppConstants.wellnessGoal == 1) {
                            activity.openScreen(55, null);
                        } else if (AppConstants.wellnessGoal == 2) {
                            activity.openScreen(60, null);
                        }
                    } else {
                        Bundle bundle2 = new Bundle();
                        bundle2.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                        activity.openScreen(56, bundle2);
                    }
                }
                break;
            case R.id.btnNo:
                // No opens screen 53 with the original arguments and fromleaderboards set to true.
                // The team name comes from the challenge's team title unless that title is blank.
                Bundle bundle4 = new Bundle();
                bundle4.putString("selectedchallenge",getArguments().getString("selectedchallenge"));
                bundle4.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle4.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle4.putInt("teamcode", getArguments().getInt("teamcode"));
                if (challenge.getTeamTitle().trim().isEmpty()) {
                    bundle4.putString("teamname", getArguments().getString("teamname"));
                } else {
                    bundle4.putString("teamname", challenge.getTeamTitle());
                }
                bundle4.putBoolean("fromleaderboards", true);

                activity.openScreen(53, bundle4);
                break;
            case R.id.btnYes:
                // Yes replaces the question overlay with the SDK tracker picker, whose entries
                // start the Samsung Health or Google Fit link.
                trackerQuestionContainer.setVisibility(View.GONE);
                sdkTrackersContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.imgCloseChallenge:
            case R.id.btnCancelLeaveChallenge:
                leaveChallengeContainer.setVisibility(View.GONE);
                break;
            case R.id.btnConfirmLeaveChallenge:
                // The confirm overlay is hidden before the request starts, so any error is shown
                // over the main screen.
                leaveChallengeContainer.setVisibility(View.GONE);
                leaveChallenge();
                break;
            case R.id.txtAddTracker:
                trackerQuestionContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.txtLeaveChallenge:
                leaveChallengeContainer.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Finishes the Google Fit access flow. An OK result for googleFitRequestCode records Google
     * Fit as tracker 2 in AppConstants and prefs, updates the tracker icon and name, and registers
     * it through setTracker. An OK result for any other code does nothing, while any non-OK
     * result, whatever its code, shows the choose-an-account alert.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.info("print", "okay1 "+resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == googleFitRequestCode) {
                AppConstants.connectedTracker = 2;
                AppConstants.challengeTracker = 2;
                UserPrefs prefs = new UserPrefs(activity);
                prefs.setTrackerKey(2);
                prefs.setSamsungGoogleTrackerChallenge(2);
                sdkTrackersContainer.setVisibility(View.GONE);

                trackerImage.setImageResource(R.drawable.tracker_google_fit);
                trackerNameLabel.setText("Google Fit");

                AppUtils.showAlertIf("Google Fit is successfully connected.", activity, true);
                setTracker("google_fit");
            }
        } else {
            AppUtils.showAlertIf("Please select an account to continue.", activity, true);
        }
    }

    /**
     * Inflates the layout and runs the load chain. bindViews, setClickListeners and
     * loadChallengeValues must stay in this order, because each one uses what the one before it
     * set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._2fragment_challenges_group_leaderboard, container, false);
        bindViews();
        setClickListeners();
        loadChallengeValues();
        return rootView;
    }

    /**
     * Connection callbacks for the Samsung Health store created in onClick or updateProgressView.
     * The field is initialised with the fragment, so it exists before either caller runs, and
     * activity is read only when a callback fires.
     */
    private final HealthDataStore.ConnectionListener healthListener = new HealthDataStore.ConnectionListener() {
        @Override
        public void onDisconnected() {
            activity.hideLoading();
            Logger.info("GeneraliPH", "Health data service is disconnected.");
            // A disconnect immediately asks the same store to connect again.
            healthStore.connectService();
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            Logger.info("GeneraliPH", "Health data service is not available.");
            activity.hideLoading();
            showHealthError(error);
        }

        @Override
        public void onConnected() {
            activity.hideLoading();
            Logger.info("GeneraliPH", "Health data service is connected.");
            // With step count access already held, the tracker is recorded and registered.
            // Otherwise the permission request runs on the store that has just connected.
            if(hasSamsungPermission()) {
                Logger.info("GeneraliPH", "Permission Acquired");

                AppConstants.connectedTracker = 1;
                AppConstants.challengeTracker = 1;
                UserPrefs prefs = new UserPrefs(activity);
                prefs.setTrackerKey(1);
                prefs.setSamsungGoogleTrackerChallenge(1);
                sdkTrackersContainer.setVisibility(View.GONE);

                AppUtils.showAlertIf("Samsung Health is successfully connected.", activity, true);
                setTracker("samsung_health");
            } else {
                // request permission
                requestSamsungPermissions();
            }
        }
    };

    /** Records Google Fit as the tracker once its access is granted. */
    private void googleFitConnected() {
        // Writes tracker 2 both to the in-memory AppConstants values and to prefs, hides the SDK
        // picker, and registers google_fit through setTracker, which raises and hides its own
        // loading indicator. connectGoogleFit and onRequestPermissionsResult call this once access
        // is already held.
        AppConstants.connectedTracker = 2;
        AppConstants.challengeTracker = 2;
        UserPrefs prefs = new UserPrefs(activity);
        prefs.setTrackerKey(2);
        prefs.setSamsungGoogleTrackerChallenge(2);
        sdkTrackersContainer.setVisibility(View.GONE);
        AppUtils.showAlertIf("Google Fit is successfully connected.", activity, true);
        setTracker("google_fit");
    }
}
