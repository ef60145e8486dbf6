/*
 * Shows the user's progress on one ongoing challenge as text, a capped percentage and a two-slice
 * ring chart, and lets the user leave it. The challenge arrives as JSON under the
 * "selectedchallenge" argument. When its stored progress is short of the target,
 * AppConstants.challengeTracker picks where a fresh total comes from: a Samsung Health exercise
 * read, a Google Fit history read, or the tracker web API. Each source hands its total to
 * updateChallengeProgress, which posts it to the portal, redraws the display and, once the target
 * is met, saves a reward and reloads the profile to show the points. Leaving runs a separate
 * chain: tracker API, portal leave call, then profile and member reloads before navigating away.
 * Network replies arrive in OkHttp callbacks, so UI work is posted through runOnUiThread.
 */
package app.challenge;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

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

import app.config.AppConstants;
import app.config.AppState;
import app.config.MemberInfo;
import app.config.UserProfile;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.UserPrefs;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;

import vh.Challenge;
import vh.Tracker;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthData;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.Field;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.Utils;

/**
 * Implements View.OnClickListener so every tappable view in the layout is routed through the
 * single onClick, which tells them apart by id, and Checkable, whose isChecked performs the same
 * back navigation as the back arrow and returns true.
 */
public class OngoingChallengeStatusFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Inflated layout for this screen. bindViews looks up every view field from it, so it must be
     * assigned before bindViews runs.
     */
    private View rootView;
    /**
     * Host activity, cast from getActivity in bindViews; the cast throws ClassCastException if
     * this fragment is hosted by any other activity type. It supplies the loading indicator,
     * alerts, openScreen navigation and runOnUiThread for all network callbacks.
     */
    DashboardActivity activity;
    /**
     * Parsed by Gson from the "selectedchallenge" argument in populateChallengeDetails. Every
     * later method reads metric, activity, dates and ids from it, so none of them may run before
     * that parse.
     */
    Challenge challenge;

    private ImageView backImage;
    private TextView titleText;
    private TextView durationText;
    /**
     * Written by every progress path; always holds a whole-number percentage, capped so it never
     * shows more than "100".
     */
    TextView percentText;
    TextView progressText;
    private ImageView questionImage;

    /**
     * Points modal, shown only after a reward with positive points has been saved and the profile
     * reloaded; the close image and okay button both hide it again.
     */
    private ConstraintLayout pointsContainer;
    /**
     * Leave confirmation modal, shown by the leave button and hidden by cancel, close or confirm.
     */
    private ConstraintLayout leaveContainer;
    private PieChart pieChart;

    // Points Modal
    private TextView rewardsMessageText;
    private ImageView closePointsImage;
    private Button okayButton;
    private Button viewRewardsButton;

    // Leave Modal
    private ImageView closeLeaveImage;
    private Button cancelLeaveButton;
    private Button confirmLeaveButton;
    private Button leaveButton;

    /**
     * Samsung Health connection, created only when challengeTracker is 1 and the challenge is not
     * yet complete; the connection listener, permission checks and the read all use this same
     * instance.
     */
    private HealthDataStore healthClient;
    /**
     * Google Fit read scopes for activity segments, step deltas and distance deltas.
     * readGoogleFitData looks up the account with these options, so it is set before each Google
     * Fit permission request or read.
     */
    private FitnessOptions signInOptions;
    /**
     * Samsung Health keys handed to the permission request; kept as a field, so repeated requests
     * add to the same set rather than starting a new one.
     */
    private Set<HealthPermissionManager.PermissionKey> permissions = new HashSet<>();

    /**
     * Distinct request codes let onRequestPermissionsResult and onActivityResult tell which flow a
     * returning result belongs to.
     */
    private int activityRecognitionRequestCode = 1001;
    private int googleFitRequestCode = 2002;

    /**
     * Target taken from the challenge. For distance challenges populateChallengeDetails divides it
     * by 1000 in place, so every later reader sees the converted value; the duration formatting
     * treats it as minutes and steps as a plain count.
     */
    int targetValue = 0;
    /**
     * Progress stored in the challenge at load time, converted like targetValue for distance.
     * fetchTrackers reuses it when the user has no trackers; fresh tracker reads use their own
     * local totals instead.
     */
    private int currentValue = 0;

    /**
     * Running totals filled by processDataSet. onGoogleFitBuckets resets all three to zero before
     * each pass, so a repeated read does not add onto the previous one.
     */
    long totalDurationMillis = 0;
    float totalDistance = 0;
    int totalSteps = 0;

    //region Life Cycle Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: bindViews fills the view fields and activity that setClickListeners
        // attaches to, and populateChallengeDetails needs both the views and activity before it
        // can start any tracker read.
        rootView = inflater.inflate(R.layout._2fragment_challenges_status, container, false);
        bindViews();
        setClickListeners();
        populateChallengeDetails();
        return rootView;
    }

    /**
     * Every listener is this fragment; onClick dispatches by view id, so a view added here also
     * needs a case there.
     */
    protected void setClickListeners() {
        backImage.setOnClickListener(this);
        leaveButton.setOnClickListener(this);

        closeLeaveImage.setOnClickListener(this);
        cancelLeaveButton.setOnClickListener(this);
        confirmLeaveButton.setOnClickListener(this);

        closePointsImage.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        viewRewardsButton.setOnClickListener(this);

        questionImage.setOnClickListener(this);
    }

    protected void populateChallengeDetails() {
        // getArguments must carry a Gson-serialised Challenge under "selectedchallenge"; with no
        // argument bundle at all, getArguments returns null and this line throws.
        challenge = new com.google.gson.Gson().fromJson(getArguments().getString("selectedchallenge"), Challenge.class);
        titleText.setText(challenge.getTitle());

        // Remaining time runs from now to the parsed end date. An end date that fails to parse
        // only prints the stack trace and leaves durationText as the layout set it.
        Date currentDate = Calendar.getInstance().getTime();

        // Parsed with the device's default time zone and locale; the pattern has no zone part, so
        // the server string is read as local time.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date enddate = format1.parse(challenge.getEndDate());
            durationText.setText("Ends in " + getTimeRemaining(currentDate, enddate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both values come straight from the challenge as integers; the metric branches below
        // format them and, for distance, convert them in place.
        currentValue = challenge.getProgressValue();
        targetValue = challenge.getTarget();

        String progress;
        String target;

        // Duration is shown as minutes, switching to hours and minutes at 60: 135 becomes "2 hr 15
        // m", while 45 stays "45 m". The target is formatted the same way.
        if (challenge.getMetric().equalsIgnoreCase("duration")) {
            if (currentValue >= 60) {
                progress = (currentValue / 60) + " hr " + (currentValue % 60) + " m";
            } else {
                progress = currentValue + " m";
            }

            if (targetValue >= 60) {
                target = (targetValue / 60) + " hr " + (targetValue % 60) + " m";
            } else {
                target = targetValue + " m";
            }

        } else if (challenge.getMetric().equalsIgnoreCase("steps")) {
            // Steps use grouping separators from the default locale, so 12500 shows as "12,500"
            // and the target gets a " steps" suffix.
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            progress = formatter.format(currentValue) + "";
            target = formatter.format(targetValue) + " steps";

        } else {
            DecimalFormat formatter = new DecimalFormat("#.#");
            // Distance values are converted to kilometers in place
            currentValue /= 1000;
            progress = formatter.format(currentValue) + " km";
            targetValue /= 1000;
            target = formatter.format(targetValue) + " km";
        }

        // Percentage from the possibly converted values: 3 of 5 gives 60. A zero target makes the
        // quotient infinite or NaN; Math.round turns positive infinity into a number above 100,
        // shown as "100", and NaN into 0.
        double percent = (Double.parseDouble(currentValue + "") / Double.parseDouble(targetValue + "") * 100);

        // Caps the display at 100 so overshooting a goal, for example 12 of 10, still reads "100".
        if (Math.round(percent) > 100) {
            percentText.setText("100");
        } else {
            percentText.setText(Math.round(percent) + "");
        }

        // Shown as progress over target, for example "8,000 / 10,000 steps" or "1 hr 15 m / 2 hr 0
        // m".
        progressText.setText(progress + " / " + target);

        // A finished challenge skips every tracker read: the ring is drawn from the stored values
        // and the leave button is hidden. Otherwise challengeTracker picks the source: 1 reads
        // Samsung Health, 2 reads Google Fit, and any other value asks the tracker web API.
        if (currentValue >= targetValue) {
            // Unfilled slice of the ring. On this branch current is at least target, so the
            // difference is zero or negative and is clamped to 0, leaving the ring full.
            int restValue = targetValue - currentValue;

            if (restValue < 0) {
                restValue = 0;
            }

            final float[] chartData = new float[]{currentValue, restValue};
            updatePieChart(chartData);
            leaveButton.setVisibility(View.GONE);
        } else {
            // Each branch below only starts an asynchronous flow; the displayed values stay as set
            // above until that flow calls updateChallengeProgress.
            if (AppConstants.challengeTracker == 1) {
                // connectService returns before the service answers; healthListener continues the
                // flow once it connects, fails or disconnects.
                healthClient = new HealthDataStore(activity, healthListener);
                healthClient.connectService();
            } else if (AppConstants.challengeTracker == 2) {
                // Google Fit reads here need the activity recognition runtime permission. If it is
                // missing on Q or later it is requested and onRequestPermissionsResult resumes the
                // flow; below Q the code goes straight to the Google Fit account grant.
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Logger.info("print", "request");
                        requestPermissions(new String[]{
                                Manifest.permission.ACTIVITY_RECOGNITION,
                        }, activityRecognitionRequestCode);
                    } else {
                        // The same three read scopes are built at every Google Fit entry point. If
                        // the account lacks them, GoogleSignIn.requestPermissions shows the
                        // consent flow and onActivityResult resumes with googleFitRequestCode;
                        // otherwise data is read at once.
                        signInOptions =
                                FitnessOptions.builder()
                                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                                        .build();
                        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), signInOptions);
                        if (!GoogleSignIn.hasPermissions(account, signInOptions)) {
                            GoogleSignIn.requestPermissions(this, googleFitRequestCode, account, signInOptions);
                        } else {
                            readGoogleFitData();
                        }
                    }

                    Logger.info("print", "failed");

                } else {
                    // Runtime permission already held: same account-grant check as the pre-Q path
                    // above.
                    signInOptions =
                            FitnessOptions.builder()
                                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                                    .build();
                    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), signInOptions);
                    if (!GoogleSignIn.hasPermissions(account, signInOptions)) {
                        GoogleSignIn.requestPermissions(this, googleFitRequestCode, account, signInOptions);
                    } else {
                        readGoogleFitData();
                    }
                }
            } else {
                // No on-device tracker selected, so progress is looked up on the tracker web API
                // instead.
                fetchTrackers();
            }
        }
    }

    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        // Besides finding views, stores the host activity and gives it to ApiRequestBuilder as its
        // context before any request in this fragment is built.
        ApiRequestBuilder.setAppContext(activity);

        rewardsMessageText = rootView.findViewById(R.id.lblRewardsMessage);
        closePointsImage = rootView.findViewById(R.id.imgClose);
        okayButton = rootView.findViewById(R.id.btnOkay);
        viewRewardsButton = rootView.findViewById(R.id.btnViewRewards);
        pointsContainer = rootView.findViewById(R.id.containerPoints);

        leaveContainer = rootView.findViewById(R.id.containerLeaveChallenge);
        closeLeaveImage = rootView.findViewById(R.id.imgCloseChallenge);
        cancelLeaveButton = rootView.findViewById(R.id.btnCancelLeaveChallenge);
        confirmLeaveButton = rootView.findViewById(R.id.btnConfirmLeaveChallenge);
        leaveButton = rootView.findViewById(R.id.btnLeaveChallenge);

        backImage = rootView.findViewById(R.id.imgBack);
        titleText = rootView.findViewById(R.id.txtTitle);
        durationText = rootView.findViewById(R.id.txtDuration);
        percentText = rootView.findViewById(R.id.txtPercent);
        progressText = rootView.findViewById(R.id.txtProgress);
        questionImage = rootView.findViewById(R.id.imgQuestion);

        pieChart = rootView.findViewById(R.id.pieChart);
        // Text the chart shows while it holds no data.
        pieChart.setNoDataText("No chart data available.");

        // Paint for the chart's info text, centred, 12dp and in the dark primary colour. Touch is
        // then turned off so the user cannot rotate or highlight the ring.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(androidx.core.content.ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(Utils.convertDpToPixel(12f));
        pieChart.setPaint(p, Chart.PAINT_INFO);
        pieChart.setTouchEnabled(false);
        pieChart.invalidate();

        // Clears any data, then draws an empty {0, 0} ring so the chart already has a data object
        // before any progress arrives.
        pieChart.clear();

        updatePieChart(new float[]{0f, 0f});
    }
    //endregion

    //region Actions
    @Override
    public void onClick(View v) {
        // Only the back, view-rewards and question cases build a bundle; the modal buttons only
        // toggle visibility.
        Bundle bundle;

        // Navigation targets are screen numbers passed to DashboardActivity.openScreen; this
        // fragment only chooses the number and the arguments.
        switch (v.getId()) {
            case R.id.imgBack:
                // Opened from the dashboard, back goes to one of two screens by wellnessGoal, and
                // with any other wellnessGoal value nothing happens. Otherwise it returns to
                // screen 56, forwarding the incoming "fromchallenge" flag.
                if (getArguments().getBoolean("fromdashboard")) {
                    if (AppConstants.wellnessGoal == 1) {
                        activity.openScreen(55, null);
                    } else if (AppConstants.wellnessGoal == 2) {
                        activity.openScreen(60, null);
                    }
                } else {
                    bundle = new Bundle();
                    bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                    activity.openScreen(56, bundle);
                }
                break;
            case R.id.btnViewRewards:
                bundle = new Bundle();
                // Puts wellnessGoal under the "fromchallenge" key as an int.
                bundle.putInt("fromchallenge", AppConstants.wellnessGoal);
                activity.openScreen(71, bundle);
                break;
            // Both controls of the points modal only hide it; nothing is reloaded.
            case R.id.imgClose:
            case R.id.btnOkay:
                pointsContainer.setVisibility(View.GONE);
                break;
            case R.id.btnLeaveChallenge:
                // Shows the confirmation modal only; nothing is sent until the confirm button is
                // pressed.
                leaveContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.btnConfirmLeaveChallenge:
                // The modal closes first; leaveChallenge then shows the loading indicator and
                // starts the leave chain.
                leaveContainer.setVisibility(View.GONE);
                leaveChallenge();
                break;
            case R.id.imgCloseChallenge:
            case R.id.btnCancelLeaveChallenge:
                leaveContainer.setVisibility(View.GONE);
                break;
            case R.id.imgQuestion:
                // Passes the current challenge back out as JSON together with the two origin flags
                // this screen received, plus isViewOnly set to true.
                String json = new com.google.gson.Gson().toJson(challenge);
                bundle = new Bundle();
                bundle.putString("selectedchallenge", json);
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle.putBoolean("isViewOnly", true);
                activity.openScreen(59, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * First step of leaving: calls the tracker API for this user's participation in the challenge,
     * with the tracker token replacing the auth header. A body containing "error_code" stops the
     * chain with its error_message; any other JSON body moves on to leaveChallengeRequest, while a
     * non-JSON body or a network failure shows the connection alert.
     */
    public void leaveChallenge() {
        // The loading indicator stays up across the whole chain; the branches that end it call
        // hideLoading.
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "challenges/" + challenge.getChallengeId() + "/participants/" + AppState.profile.userCode)
                .buildRequest()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // OkHttp calls back on a worker thread, so the UI work is posted to the
                        // main thread.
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
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        // The body can be read only once, so it is kept as a string for both JSON
                        // parsing and the raw substring checks below.
                        final String body = response.body().string();
                        Log.d("print", "leave challenge: " + body);

                        try {
                            // Parsed off the main thread; a body that is not a JSON object throws
                            // here and lands in the catch, which shows the connection alert.
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The test is a substring match on the raw body, so
                                    // "error_code" anywhere in the text, even inside a value,
                                    // counts as an error.
                                    if (body.contains("error_code")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(json.optString("error_message"), activity);
                                    } else {
                                        // If successful...
                                        leaveChallengeRequest();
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
     * Second step of leaving: posts member code, user number and challenge code to the portal
     * leave endpoint. A body containing "success" continues to fetchProfileAfterLeave; otherwise a
     * "message" alert and a "status_code" reason alert may each be shown, and loading is hidden in
     * every case.
     */
    public void leaveChallengeRequest() {
        okhttp3.FormBody formBody = new okhttp3.FormBody.Builder()
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("challengecode", String.valueOf(challenge.getChallengeCode()))
                .build();

        // The portal call uses the user's own auth header, unlike the tracker API calls, which use
        // the tracker token.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/leavechallenge")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.authHeader)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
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
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        final String body = response.body().string();
                        Log.d("print", "leave challenge tcc: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // "success" is checked before any error key, so a body
                                    // containing it is treated as success whatever else it holds.
                                    if (body.contains("success")) {
                                        fetchProfileAfterLeave();
                                    } else {
                                        // The two checks are independent: a body with both keys
                                        // shows the message alert and then the status reason
                                        // alert.
                                        if (body.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(json.optString("message"), activity, true);
                                        }
                                        if (body.contains("status_code")) {
                                            // status_code is read as a nested object whose
                                            // "reason" text is shown.
                                            JSONObject statusCode = json.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(statusCode.optString("reason"), activity, true);
                                        } else {
                                            activity.hideLoading();
                                        }
                                    }
                                }
                            });
                        } catch (JSONException j) {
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
     * Reloads the user profile after leaving, then the member record, saves both and confirms the
     * removal. The /me reply is checked for "message" before "success", so a message is shown in a
     * non-cancelable dialog and the chain stops even if "success" also appears.
     */
    protected void fetchProfileAfterLeave() {
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.authHeader)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        final String body = response.body().string();

                        try {
                            final JSONObject json = new JSONObject(body);
                            // The data object is extracted on the worker thread so the UI runnable
                            // can build the profile from it.
                            final JSONObject data = json.optJSONObject("data");

                            Logger.info("print", "me " + json.toString());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("message")) {
                                        activity.hideLoading();
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                        builder.setCancelable(false);
                                        builder.setMessage(json.optString("message"));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    } else if (body.contains("success")) {
                                        // The profile in shared state is replaced before the
                                        // member fetch, so it stays updated even if that fetch
                                        // fails.
                                        AppState.profile = new UserProfile(data);

                                        // Built from the same data object only for the non-zero
                                        // member code check; the request URL below takes its code
                                        // from AppState.memberInfo, the member info already held,
                                        // not from this local object.
                                        MemberInfo memberInfo = new MemberInfo(json.optJSONObject("data"));

                                        // A zero member code ends the chain quietly: the profile
                                        // is updated, but there is no member reload, no saved
                                        // preferences and no confirmation dialog.
                                        if (memberInfo.memberCode != 0) {
                                            ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3")
                                                    .startRequest()
                                                    .addAuthHeader(AppState.authToken.authHeader)
                                                    .enqueue(new okhttp3.Callback() {
                                                        @Override
                                                        public void onFailure(okhttp3.Call call, IOException e) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    activity.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                                                            final String body = response.body().string();

                                                            try {
                                                                final JSONObject json = new JSONObject(body);
                                                                Logger.info("print", "MEMBER: " + json.toString());
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Message texts are sorted by substring: one
                                                                        // containing "error" shows the connection alert, one
                                                                        // containing "Authorization" shows it with a
                                                                        // redirect to LandingActivity, and any other is
                                                                        // shown as it is.
                                                                        if (body.contains("message")) {
                                                                            if (json.optString("message").contains("error")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                            } else if (json.optString("message").contains("Authorization")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertWithRedirect(json.optString("message"), activity, LandingActivity.class);
                                                                            } else {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlert(json.optString("message"), activity);
                                                                            }
                                                                        } else if (body.contains("status_code")) {
                                                                            // A status_code object without a message shows its
                                                                            // reason in a dialog that only dismisses.
                                                                            JSONObject statusCode = json.optJSONObject("status_code");
                                                                            activity.hideLoading();
                                                                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                                                            builder.setCancelable(false);
                                                                            builder.setMessage(statusCode.optString("reason"));
                                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                            builder.create().show();
                                                                        } else {
                                                                            // Success: member info replaces the shared copy, and
                                                                            // the token, profile and member info are saved
                                                                            // together through UserPrefs.
                                                                            AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));

                                                                            UserPrefs userPrefs = new UserPrefs(activity);
                                                                            userPrefs.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                                                            // Refreshes the activity's points display before the
                                                                            // confirmation dialog appears.
                                                                            activity.showPointsText();
                                                                            activity.hideLoading();

                                                                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                                                            builder.setCancelable(false);
                                                                            builder.setMessage("Challenge successfully removed.");
                                                                            // The non-cancelable dialog's Ok leaves the screen:
                                                                            // screen 55 when opened from the dashboard,
                                                                            // otherwise screen 56 with fromchallenge false.
                                                                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    Bundle bundle;

                                                                                    if (getArguments().getBoolean("fromdashboard")) {
                                                                                        activity.openScreen(55, null);
                                                                                    } else {
                                                                                        bundle = new Bundle();
                                                                                        bundle.putBoolean("fromchallenge", false);
                                                                                        activity.openScreen(56, bundle);
                                                                                    }
                                                                                }
                                                                            });
                                                                            builder.create().show();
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
                                        } else {
                                            activity.hideLoading();
                                        }
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });
                        } catch (JSONException i) {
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
    //endregion

    //region Google Fit
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for googleFitRequestCode completes Google Fit setup: tracker 2 is
        // recorded in AppConstants and persisted through UserPrefs, the user is told, and data is
        // read using the signInOptions set before the request. Any non-OK result, whatever its
        // request code, shows the account prompt.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("print", "okay1 " + resultCode);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == googleFitRequestCode) {
                AppConstants.connectedTracker = 2;
                AppConstants.challengeTracker = 2;
                UserPrefs userPrefs = new UserPrefs(activity);
                userPrefs.setTrackerKey(2);
                userPrefs.setTrackerChallenge(2);
                AppUtils.showAlertIf("Google Fit is successfully connected.", activity, true);
                readGoogleFitData();
            }
        } else {
            AppUtils.showAlertIf("Please select an account to continue.", activity, true);
        }
    }

    private void readGoogleFitData() {
        // Reads only while now lies strictly between the challenge start and end. A date that
        // fails to parse leaves a default created after currentDate, which fails the window test,
        // so nothing is read.
        Date currentDate = Calendar.getInstance().getTime();
        Date startDate = new Date();
        Date endDate = new Date();

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            startDate = format1.parse(challenge.getStartDate());
            endDate = format1.parse(challenge.getEndDate());
            Logger.info("print", "start date2: " + startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (currentDate.after(startDate) && currentDate.before(endDate)) {
            // Loading is shown only inside the window; it is hidden later by the failure listener
            // or by updateChallengeProgress.
            activity.showLoadingMessage();

            DateFormat dateFormat = DateFormat.getDateInstance();

            // The read covers the time from joining to the challenge end, not from the challenge
            // start. If the join date fails to parse, both bounds stay at the moment of
            // construction and the range is almost empty.
            Date joinedAt = new Date();
            Date endsAt = new Date();
            try {
                joinedAt = format1.parse(challenge.getDateJoined());
                endsAt = format1.parse(challenge.getEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Logger.info("print", "googlefit2");
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.YEAR, -1);

            long startTime = joinedAt.getTime();
            long endTime = endsAt.getTime();

            Logger.debug("print", "\tStart2: " + dateFormat.format(startTime));
            Logger.debug("print", "\tEnd2: " + dateFormat.format(endTime));

            // Aggregates steps, activity summary and distance into one-second buckets;
            // onGoogleFitBuckets then takes, from each bucket, the aggregate matching the metric.
            DataReadRequest readRequest =
                    new DataReadRequest.Builder()
                            .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                            .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                            .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                            .bucketByTime(1, TimeUnit.SECONDS)
                            .build();

            // Task listeners added without an executor run on the main thread, so both callbacks
            // below update views directly.
            GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(activity, signInOptions);

            Fitness.getHistoryClient(activity, account).readData(readRequest)
                    .addOnSuccessListener(this::onGoogleFitBuckets)
                    .addOnFailureListener(this::onGoogleFitFailure);
        }
    }

    /**
     * A failed read only logs and hides loading; the display keeps the values from the arguments.
     */
    private void onGoogleFitFailure(Exception exception) {
        Logger.info("print", "OnFailure()", exception);
        activity.hideLoading();
    }

    /**
     * Picks the aggregate type by metric, keeping step count when the metric matches none of the
     * three, and sums every bucket's data set into the field totals. The total for the metric is
     * then formatted, shown and posted through updateChallengeProgress.
     */
    private void onGoogleFitBuckets(DataReadResponse response) {
        List<Bucket> buckets = response.getBuckets();
        DataType dataType = DataType.AGGREGATE_STEP_COUNT_DELTA;
        String activityType = "";

        if (challenge.getMetric().equalsIgnoreCase("steps")) {
            dataType = DataType.AGGREGATE_STEP_COUNT_DELTA;
        } else if (challenge.getMetric().equalsIgnoreCase("duration")) {
            dataType = DataType.AGGREGATE_ACTIVITY_SUMMARY;
        } else if (challenge.getMetric().equalsIgnoreCase("distance")) {
            dataType = DataType.AGGREGATE_DISTANCE_DELTA;
        }

        // Activity names are matched in lower case. The chosen string is compared with the
        // activity field of data points in processDataSet and passed to the bucket filter; an
        // unlisted activity leaves it empty.
        switch (challenge.getActivity().toLowerCase()) {
            case "cycling":
                activityType = "1";
                break;
            case "running":
                activityType = "8";
                break;
            case "walking":
                activityType = "7";
                break;
            case "swimming":
                activityType = "82";
                break;
        }

        // Reset before summing so each read starts from zero.
        totalDurationMillis = 0;
        totalDistance = 0;
        totalSteps = 0;

        // For distance, only buckets that ChallengeLeaderboardFragment.bucketHasActivity accepts
        // for the activity value are summed; steps and duration take every bucket.
        for (int i = 0; i < buckets.size(); i++) {
            if (challenge.getMetric().equalsIgnoreCase("distance")) {
                if (ChallengeLeaderboardFragment.bucketHasActivity(buckets.get(i), activityType)) {
                    DataSet dataSet = buckets.get(i).getDataSet(dataType);
                    processDataSet(dataSet, activityType);
                }
            } else {
                DataSet dataSet = buckets.get(i).getDataSet(dataType);
                processDataSet(dataSet, activityType);
            }
        }

        // This local currentValue shadows the field of the same name; it holds the fresh total
        // shown here and posted to updateChallengeProgress.
        float currentValue = 0;

        if (challenge.getMetric().equalsIgnoreCase("steps")) {
            currentValue = totalSteps;
        } else if (challenge.getMetric().equalsIgnoreCase("duration")) {
            // Duration totals are in milliseconds and truncated to whole minutes: 5,430,000 ms is
            // 90 minutes, shown as "1 hr 30 m".
            currentValue = Integer.parseInt(TimeUnit.MILLISECONDS.toMinutes(totalDurationMillis) + "");
        } else if (challenge.getMetric().equalsIgnoreCase("distance")) {
            currentValue = totalDistance;
        }

        String progress;
        String target;

        if (challenge.getMetric().equalsIgnoreCase("duration")) {
            if (currentValue >= 60) {
                progress = ((int) currentValue / 60) + " hr " + ((int) currentValue % 60) + " m";
            } else {
                // currentValue is a float here, so a value under 60 shows with a decimal, for
                // example "45.0 m".
                progress = currentValue + " m";
            }

            if (targetValue >= 60) {
                target = (targetValue / 60) + " hr " + (targetValue % 60) + " m";
            } else {
                target = targetValue + " m";
            }

        } else if (challenge.getMetric().equalsIgnoreCase("steps")) {
            DecimalFormat formatter = new DecimalFormat("#,###,###");
            progress = formatter.format(currentValue) + "";
            target = formatter.format(targetValue) + " steps";

        } else {
            DecimalFormat formatter = new DecimalFormat("#.#");
            progress = formatter.format(currentValue / 1000) + " km";
            target = formatter.format(targetValue / 1000) + " km";
        }

        if (challenge.getMetric().equalsIgnoreCase("distance")) {
            double percent = (Double.parseDouble(("" + currentValue / 1000.0f)) / Double.parseDouble(("" + (targetValue / 1000))) * 100);

            if (Math.round(percent) > 100) {
                percentText.setText("100");
            } else {
                percentText.setText(Math.round(percent) + "");
            }
        } else {
            // Steps and duration compare the fresh total with the target directly: 8000 of 10000
            // gives 80.
            double percent = (Double.parseDouble(("" + currentValue)) / Double.parseDouble(("" + targetValue)) * 100);

            if (Math.round(percent) > 100) {
                percentText.setText("100");
            } else {
                percentText.setText(Math.round(percent) + "");
            }
        }

        progressText.setText(progress + " / " + target);
        // Posts the fresh total; on a success reply the text and ring are redrawn again from the
        // same value and loading ends there or in the reward chain.
        updateChallengeProgress(currentValue);
        Logger.info("print", "OnSuccess()");
    }

    /**
     * Adds one data set's values to the running totals. Points whose original stream id contains
     * "user_input" are skipped, so only recorded data counts; of the remaining fields, only the
     * one named for the metric is added.
     */
    private void processDataSet(DataSet dataSet, String activityType) {
        Logger.debug("print", "Data returned for Data type: " + dataSet.getDataType().getName());
        DateFormat dateFormat = DateFormat.getTimeInstance();

        // A missing or empty point list adds nothing.
        if (dataSet.getDataPoints() == null || dataSet.getDataPoints().isEmpty()) {
            Logger.debug("TAG", "Data set is empty or null");
            return;
        }

        // Set when the previous field was the requested activity; the following duration field is then counted
        int activityFound = 0;
        // Each point is logged with its type and start and end times before its fields are
        // examined.
        for (DataPoint dp : dataSet.getDataPoints()) {
            Logger.info("print", "Data point:");
            Logger.debug("print", "\tType: " + dp.getDataType().getName());
            Logger.debug("print", "\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
            Logger.debug("print", "\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));

            // Manually entered points are only logged, not summed.
            if (isManuallyEntered(dp.getOriginalDataSource())) {
                Logger.debug("TAG", "manually : ");
            } else {
                Logger.debug("TAG", "not manually : ");

                for (Field field : dp.getDataType().getFields()) {
                    Logger.debug("print", "\tField: " + field.getName() + " Value: " + dp.getValue(field));

                    if (challenge.getMetric().equalsIgnoreCase("steps")) {
                        if (field.getName().equalsIgnoreCase("steps")) {
                            // Step values are parsed from the value's string form as integers.
                            int steps = Integer.parseInt(dp.getValue(field).toString());
                            totalSteps += steps;
                        }
                    } else if (challenge.getMetric().equalsIgnoreCase("duration")) {
                        if (field.getName().equalsIgnoreCase("duration")) {
                            if (activityFound != 0) {
                                // Duration values are summed as milliseconds; onGoogleFitBuckets
                                // converts the total to minutes.
                                long totalMilli = Integer.parseInt(dp.getValue(field).toString());
                                totalDurationMillis += totalMilli;
                            }
                        }

                        // Recomputed after every field: 1 only when this field is named activity
                        // and its value equals activityType, otherwise 0, so any other field in
                        // between breaks the pairing. It is declared outside the point loop, so it
                        // carries from one point's last field to the next point's first.
                        activityFound = field.getName().equalsIgnoreCase("activity") ? (dp.getValue(field).toString().equalsIgnoreCase(activityType) ? 1 : 0) : 0;
                    } else if (challenge.getMetric().equalsIgnoreCase("distance")) {
                        if (field.getName().equalsIgnoreCase("distance")) {
                            // Distance values are added as reported by the data point.
                            float distance = Float.parseFloat(dp.getValue(field).toString());
                            totalDistance += distance;
                        }
                    }
                }
            }
        }
    }

    /**
     * A source with no stream id counts as recorded, not manual.
     */
    private boolean isManuallyEntered(DataSource dataSource) {
        String streamId = dataSource.getStreamIdentifier();
        return streamId != null && streamId.toLowerCase().contains("user_input");
    }
    //endregion

    //region Samsung Health
    private final HealthDataStore.ConnectionListener healthListener = new HealthDataStore.ConnectionListener() {
        // On a dropped connection the listener hides loading and reconnects at once through the
        // same healthClient. It is a field initializer, so it exists before
        // populateChallengeDetails hands it to HealthDataStore.
        @Override
        public void onDisconnected() {
            activity.hideLoading();
            Logger.info("HealthSync", "Health data service is disconnected.");
            healthClient.connectService();
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            Logger.info("HealthSync", "Health data service is not available.");
            activity.hideLoading();
            showHealthServiceError(error);
        }

        @Override
        public void onConnected() {
            activity.hideLoading();
            Logger.info("HealthSync", "Health data service is connected.");

            if (hasSamsungHealthPermission()) {
                Logger.info("HealthSync", "Permission Acquired");
                readSamsungHealthData();
            } else {
                requestSamsungHealthPermissions();
            }
        }
    };

    /**
     * An error with no resolution gets a fixed incompatibility message and nothing else. Otherwise
     * the message is chosen by error code, and the dialog's Ok passes the activity to the error's
     * resolve.
     */
    private void showHealthServiceError(HealthConnectionErrorResult error) {
        if (!error.hasResolution()) {
            String msg = "Sorry, Samsung Health is not compatible with this device.";
            AppUtils.showAlertIf(msg, activity, true);
            return;
        }

        String msg;
        // Known error codes get specific prompts; any other code with a resolution falls to the
        // generic one.
        switch (error.getErrorCode()) {
            case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                msg = "Please install Samsung Health";
                break;
            case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                msg = "Please upgrade Samsung Health";
                break;
            case HealthConnectionErrorResult.PLATFORM_DISABLED:
                msg = "Please enable Samsung Health";
                break;
            case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                msg = "Please agree to Samsung Health policy";
                break;
            default:
                msg = "Please make Samsung Health available";
                break;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (error.hasResolution()) {
                    error.resolve(activity);
                }
            }
        });
        builder.create().show();
    }

    /**
     * Result listener for readSamsungHealthData. It sums the exercise records by metric, closes
     * the result in finally even if a getter throws, then formats, shows and posts the total the
     * same way as the Google Fit path.
     */
    private final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> dataReadCallback = new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
        @Override
        public void onResult(HealthDataResolver.ReadResult data) {
            int result = 0;
            long durationSum = 0;
            float distanceSum = 0;
            float currentValue = 0;
            int activityKey = 0;

            try {
                String activityType = challenge.getActivity().toLowerCase();

                // exercise_type values matched for each activity; an unlisted activity keeps 0,
                // which the duration and distance sums then compare against.
                switch (activityType) {
                    case "cycling":
                        activityKey = 11007;
                        break;
                    case "running":
                        activityKey = 1002;
                        break;
                    case "walking":
                        activityKey = 1001;
                        break;
                    case "swimming":
                        activityKey = 14001;
                        break;
                }

                for (HealthData healthDataPoint : data) {
                    // Steps add the "count" of every exercise record in range, whatever its type;
                    // duration and distance count only records of the challenge's activity.
                    if (challenge.getMetric().equalsIgnoreCase("steps")) {
                        result += healthDataPoint.getInt("count");
                    } else if (challenge.getMetric().equalsIgnoreCase("duration")) {
                        if (healthDataPoint.getInt("exercise_type") == activityKey) {
                            durationSum += healthDataPoint.getLong("duration");
                        }
                    } else if (challenge.getMetric().equalsIgnoreCase("distance")) {
                        if (healthDataPoint.getInt("exercise_type") == activityKey) {
                            float distanceKilometer = healthDataPoint.getFloat("distance");
                            float distanceMeter = distanceKilometer / 1000;
                            distanceSum += distanceMeter;
                        }
                    }
                }
            } finally {
                // Closing releases the read result; no record is read after this point.
                data.close();
            }

            if (challenge.getMetric().equalsIgnoreCase("steps")) {
                currentValue = result;
            } else if (challenge.getMetric().equalsIgnoreCase("duration")) {
                // durationSum is in milliseconds and is truncated to whole minutes, as in the
                // Google Fit path: 1,800,000 ms becomes 30.
                currentValue = Integer.parseInt(TimeUnit.MILLISECONDS.toMinutes(durationSum) + "");
            } else if (challenge.getMetric().equalsIgnoreCase("distance")) {
                currentValue = distanceSum;
            }

            String progress;
            String target;

            if (challenge.getMetric().equalsIgnoreCase("duration")) {
                if (currentValue >= 60) {
                    progress = ((int) currentValue / 60) + " hr " + ((int) currentValue % 60) + " m";
                } else {
                    progress = currentValue + " m";
                }

                if (targetValue >= 60) {
                    target = (targetValue / 60) + " hr " + (targetValue % 60) + " m";
                } else {
                    target = targetValue + " m";
                }

            } else if (challenge.getMetric().equalsIgnoreCase("steps")) {
                DecimalFormat formatter = new DecimalFormat("#,###,###");
                progress = formatter.format(currentValue) + "";
                target = formatter.format(targetValue) + " steps";

            } else {
                DecimalFormat formatter = new DecimalFormat("#.#");
                progress = formatter.format(currentValue) + " km";
                target = formatter.format(targetValue) + " km";
            }

            // The percentage divides the summed value by targetValue; a zero target shows "100" or
            // "0" as described in populateChallengeDetails.
            double percent = (Double.parseDouble(currentValue + "") / Double.parseDouble(targetValue + "") * 100);

            if (Math.round(percent) > 100) {
                percentText.setText("100");
            } else {
                percentText.setText(Math.round(percent) + "");
            }

            progressText.setText(progress + " / " + target);
            // Posts the fresh total; the server reply redraws the display and ends loading.
            updateChallengeProgress(currentValue);
        }
    };

    /**
     * Queries exercise records with local start times from the join date to the challenge end,
     * asking for distance, duration, exercise type and count. The request is asynchronous and
     * dataReadCallback receives the result; an exception when starting it is logged and loading is
     * hidden.
     */
    private void readSamsungHealthData() {
        activity.showLoadingMessage();
        HealthDataResolver healthDataReader = new HealthDataResolver(healthClient, null);

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date joinedAt = new Date();
        Date endsAt = new Date();
        try {
            // If the join date fails to parse, both bounds stay near the current time; if only the
            // end date fails, the range ends at the time of construction.
            joinedAt = format1.parse(challenge.getDateJoined());
            endsAt = format1.parse(challenge.getEndDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long startTime = joinedAt.getTime();
        long endTime = endsAt.getTime();

        HealthDataResolver.ReadRequest readRequest = new HealthDataResolver.ReadRequest.Builder()
                .setDataType("com.samsung.health.exercise")
                .setProperties(new String[]{"distance", "duration", "exercise_type", "count"})
                .setLocalTimeRange("start_time", "time_offset", startTime, endTime)
                .build();

        try {
            healthDataReader.read(readRequest).setResultListener(dataReadCallback);
        } catch (Exception e) {
            Logger.error("HealthSync", "Getting step count fails.", e);
            activity.hideLoading();
        }
    }

    /**
     * Checks a single key: read access to step count. If the returned map lacks that key, unboxing
     * null throws, and the catch logs it so the method returns false.
     */
    private boolean hasSamsungHealthPermission() {
        HealthPermissionManager.PermissionKey accessKey = new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ);

        HealthPermissionManager manager = new HealthPermissionManager(healthClient);
        try {
            Map<HealthPermissionManager.PermissionKey, Boolean> result = manager.isPermissionAcquired(Collections.singleton(accessKey));
            return result.get(accessKey);
        } catch (Exception e) {
            Logger.error("HealthSync", "Permission request fails.", e);
        }

        return false;
    }

    /**
     * Requests read access to exercise and step count. Any denied key shows an alert and stops
     * there; a full grant records tracker 1 in AppConstants and UserPrefs, confirms, and starts
     * the read. An exception while requesting is only logged.
     */
    public void requestSamsungHealthPermissions() {
        permissions.add(new HealthPermissionManager.PermissionKey("com.samsung.health.exercise", HealthPermissionManager.PermissionType.READ));
        permissions.add(new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ));

        HealthPermissionManager manager = new HealthPermissionManager(healthClient);
        try {
            manager.requestPermissions(permissions, activity).setResultListener(new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
                @Override
                public void onResult(HealthPermissionManager.PermissionResult result) {
                    Logger.info("HealthSync", "Permission callback is received.");

                    Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();

                    // A single FALSE in the result map counts as a refusal of the whole request.
                    if (resultMap.containsValue(Boolean.FALSE)) {
                        AppUtils.showAlertIf("Please grant all permissions.", activity, true);
                    } else {
                        AppConstants.connectedTracker = 1;
                        AppConstants.challengeTracker = 1;
                        UserPrefs userPrefs = new UserPrefs(activity);
                        userPrefs.setTrackerKey(1);
                        userPrefs.setTrackerChallenge(1);
                        AppUtils.showAlertIf("Samsung Health is successfully connected.", activity, true);
                        readSamsungHealthData();
                    }
                }
            });

        } catch (Exception e) {
            Logger.error("HealthSync", "Permission setting fails.", e);
        }
    }

    /**
     * Handles only the activity recognition request. On grant it builds the Google Fit scopes and
     * asks for the account grant if missing, which resumes in onActivityResult; if the account
     * already holds them, this branch starts no read. A denial, or an empty result from a
     * cancelled request, shows a prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == activityRecognitionRequestCode) {
            Logger.info("print", "entering permission");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.info("print", "granted");

                signInOptions =
                        FitnessOptions.builder()
                                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                                .build();

                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), signInOptions);

                if (!GoogleSignIn.hasPermissions(account, signInOptions)) {
                    GoogleSignIn.requestPermissions(this, googleFitRequestCode, account, signInOptions);
                }
            } else {
                AppUtils.showAlertIf("Please grant the permission to continue.", activity, true);
            }
        }
    }

    /**
     * Lists the user's linked trackers from the tracker API. With at least one tracker, progress
     * is fetched from the server only if the first one is not excluded and now lies inside the
     * challenge window; with none, the stored values are drawn and no update is posted.
     */
    public void fetchTrackers() {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "users/" + AppState.profile.userCode + "/trackers")
                .startRequest()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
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
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        final String body = response.body().string();
                        Log.d("print", "getMyTrackers: " + body);

                        try {
                            // A non-JSON body throws here and the catch shows the connection
                            // alert.
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("error_code")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(json.optString("error_message"), activity);
                                    } else {
                                        // If successful...
                                        ArrayList<Tracker> trackers = Tracker.parseList(json.optJSONArray("items"));
                                        // Only the first tracker in the list is looked at below.
                                        Log.d("print", "size: " + trackers.size());

                                        if (trackers.size() != 0) {
                                            // The || means the first tracker is excluded only when
                                            // both its name and its type match the strings
                                            // checked; a match on just one still proceeds.
                                            if (!trackers.get(0).getName().equalsIgnoreCase("Apple Health") ||
                                                    !trackers.get(0).getType().equalsIgnoreCase("apple_healthkit")) {

                                                Date currentDate = Calendar.getInstance().getTime();
                                                Date startDate = new Date();
                                                Date endDate = new Date();

                                                SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                                try {
                                                    startDate = format1.parse(challenge.getStartDate());
                                                    endDate = format1.parse(challenge.getEndDate());
                                                    Logger.info("print", "start date: " + startDate);
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }

                                                // Same window test and parse-failure behaviour as
                                                // readGoogleFitData; outside the window loading
                                                // simply ends.
                                                if (currentDate.after(startDate) && currentDate.before(endDate)) {
                                                    fetchChallengeParticipant();
                                                } else {
                                                    activity.hideLoading();
                                                }
                                            } else {
                                                activity.hideLoading();
                                            }
                                        } else {
                                            // No trackers: the ring shows the stored progress
                                            // against the target, so 3000 of 10000 draws slices
                                            // {3000, 7000}. Here current is below target, since
                                            // completed challenges never reach fetchTrackers.
                                            int restValue = targetValue - currentValue;

                                            if (restValue < 0) {
                                                restValue = 0;
                                            }

                                            final float[] chartData = new float[]{currentValue, restValue};
                                            updatePieChart(chartData);
                                            activity.hideLoading();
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
     * Reads the user's participation record from the tracker API and passes its total_value to
     * updateChallengeProgress; optInt yields 0 when the key is absent or not numeric.
     */
    protected void fetchChallengeParticipant() {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "challenges/" + challenge.getChallengeId() + "/participants/" + AppState.profile.userCode)
                .startRequest()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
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
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        final String body = response.body().string();
                        Log.d("print", "get trictrac values: " + body);

                        try {
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("error_code")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(json.optString("error_message"), activity);
                                    } else {
                                        // If successful...
                                        float currentValue = json.optInt("total_value");
                                        Logger.info("print", "total_value: " + currentValue);

                                        // The server total replaces the stored one for display and
                                        // for the completion check.
                                        updateChallengeProgress(currentValue);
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
    //endregion

    //region Webservices
    @Override
    public boolean isChecked() {
        // Same back navigation as the back arrow, except that the non-dashboard case always passes
        // fromchallenge false; it always reports true.
        if (getArguments().getBoolean("fromdashboard")) {
            if (AppConstants.wellnessGoal == 1) {
                activity.openScreen(55, null);
            } else if (AppConstants.wellnessGoal == 2) {
                activity.openScreen(60, null);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromchallenge", false);
            activity.openScreen(56, bundle);
        }
        return true;
    }

    /**
     * Central sink for every fresh total. Posts it to the portal, sent as the float's string form
     * so 8000 goes as "8000.0". On a "success" reply it redraws text, percentage and ring from
     * that value; reaching a positive target saves the reward, otherwise loading ends here.
     */
    public void updateChallengeProgress(float currentValue) {
        okhttp3.FormBody formBody = new okhttp3.FormBody.Builder()
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("challengecode", String.valueOf(challenge.getChallengeCode()))
                .add("value", String.valueOf(currentValue))
                .build();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/updatememberchallenge")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.authHeader)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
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
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        final String body = response.body().string();
                        Log.d("print", "updatememberchallenge: " + body);

                        try {
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply without "success" leaves the previously shown values
                                    // in place.
                                    if (body.contains("success")) {
                                        // A parameter used inside the anonymous class must be
                                        // effectively final, so the distance conversion works on
                                        // this copy.
                                        float value = currentValue;
                                        String progress;
                                        String target;

                                        if (challenge.getMetric().equalsIgnoreCase("duration")) {
                                            if (value >= 60) {
                                                progress = ((int) value / 60) + " hr " + ((int) value % 60) + " m";
                                            } else {
                                                progress = value + " m";
                                            }

                                            if (targetValue >= 60) {
                                                target = (targetValue / 60) + " hr " + (targetValue % 60) + " m";
                                            } else {
                                                target = targetValue + " m";
                                            }

                                        } else if (challenge.getMetric().equalsIgnoreCase("steps")) {
                                            DecimalFormat formatter = new DecimalFormat("#,###,###");
                                            progress = formatter.format(value) + "";
                                            target = formatter.format(targetValue) + " steps";

                                        } else {
                                            DecimalFormat formatter = new DecimalFormat("#.#");
                                            // The value is divided by 1000 to compare with
                                            // targetValue, which populateChallengeDetails already
                                            // holds in kilometres: 7500 becomes 7.5 and shows as
                                            // "7.5 km".
                                            value /= 1000;
                                            progress = formatter.format(value) + " km";
                                            target = formatter.format(targetValue) + " km";
                                        }

                                        double percent = (Double.parseDouble(value + "") / Double.parseDouble(targetValue + "") * 100);

                                        if (Math.round(percent) > 100) {
                                            percentText.setText("100");
                                        } else {
                                            percentText.setText(Math.round(percent) + "");
                                        }

                                        progressText.setText(progress + " / " + target);

                                        // Unfilled slice, clamped at 0 once the goal is passed:
                                        // 8000 of 10000 steps gives {8000, 2000}.
                                        float restValue = targetValue - value;

                                        if (restValue < 0) {
                                            restValue = 0;
                                        }

                                        final float[] chartData = new float[]{value, restValue};
                                        updatePieChart(chartData);

                                        Logger.info("print", "currentValue: " + value + " totalValue:" + targetValue);

                                        // targetValue > 0 keeps a zero target from counting as
                                        // completed; on completion, ending the loading indicator
                                        // is left to the reward chain.
                                        if (value >= targetValue && targetValue > 0) {
                                            saveMemberRewards();
                                        } else {
                                            activity.hideLoading();
                                        }
                                    } else {
                                        if (body.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(json.optString("message"), activity, true);
                                        }
                                        if (body.contains("status_code")) {
                                            JSONObject statusCode = json.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(statusCode.optString("reason"), activity, true);
                                        } else {
                                            activity.hideLoading();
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
     * Records the reward for finishing this individual challenge, with the detail, habit and
     * action ids fixed at "0". On success the leave button is hidden; points above zero lead to
     * fetchProfileAfterReward, and zero points just end loading.
     */
    public void saveMemberRewards() {
        okhttp3.FormBody formBody = new okhttp3.FormBody.Builder()
                .add("detno", "0")
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("challengeid", String.valueOf(challenge.getChallengeId()))
                .add("habitid", "0")
                .add("actionid", "0")
                .add("challengetype", "individual")
                .build();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "memberrewards/save")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.authHeader)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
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
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        final String body = response.body().string();
                        Log.d("print", "memberrewards/save: " + body);

                        try {
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("success")) {
                                        JSONObject data = json.optJSONObject("data");
                                        // The points come from the reply's data object and decide
                                        // whether the profile is reloaded.
                                        int newPoints = data.optInt("points");
                                        leaveButton.setVisibility(View.GONE);

                                        if (newPoints > 0) {
                                            fetchProfileAfterReward(newPoints);
                                        } else {
                                            activity.hideLoading();
                                        }
                                    } else {
                                        if (body.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(json.optString("message"), activity, true);
                                        }
                                        if (body.contains("status_code")) {
                                            JSONObject statusCode = json.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(statusCode.optString("reason"), activity, true);
                                        } else {
                                            activity.hideLoading();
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
     * Same profile-then-member reload as fetchProfileAfterLeave, but its success branch fills the
     * points modal with newPoints, so 50 reads "...earned 50pts.", and shows it instead of
     * navigating. newPoints is final so the nested callbacks can capture it.
     */
    protected void fetchProfileAfterReward(final int newPoints) {
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.authHeader)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        final String body = response.body().string();

                        try {
                            final JSONObject json = new JSONObject(body);
                            final JSONObject data = json.optJSONObject("data");

                            Logger.info("print", "me " + json.toString());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("message")) {
                                        activity.hideLoading();
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                        builder.setCancelable(false);
                                        builder.setMessage(json.optString("message"));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    } else if (body.contains("success")) {
                                        AppState.profile = new UserProfile(data);

                                        MemberInfo memberInfo = new MemberInfo(json.optJSONObject("data"));

                                        if (memberInfo.memberCode != 0) {
                                            ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3")
                                                    .startRequest()
                                                    .addAuthHeader(AppState.authToken.authHeader)
                                                    .enqueue(new okhttp3.Callback() {
                                                        @Override
                                                        public void onFailure(okhttp3.Call call, IOException e) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    activity.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                                                            final String body = response.body().string();

                                                            try {
                                                                final JSONObject json = new JSONObject(body);
                                                                Logger.info("print", "MEMBER: " + json.toString());
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (body.contains("message")) {
                                                                            if (json.optString("message").contains("error")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                            } else if (json.optString("message").contains("Authorization")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertWithRedirect(json.optString("message"), activity, LandingActivity.class);
                                                                            } else {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlert(json.optString("message"), activity);
                                                                            }
                                                                        } else if (body.contains("status_code")) {
                                                                            JSONObject statusCode = json.optJSONObject("status_code");
                                                                            activity.hideLoading();
                                                                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                                                            builder.setCancelable(false);
                                                                            builder.setMessage(statusCode.optString("reason"));
                                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                            builder.create().show();
                                                                        } else {
                                                                            AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));

                                                                            UserPrefs userPrefs = new UserPrefs(activity);
                                                                            userPrefs.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                                                            activity.showPointsText();
                                                                            activity.hideLoading();
                                                                            // Shown only after the member info has been saved
                                                                            // and the points display refreshed.
                                                                            rewardsMessageText.setText("With this you have earned " + newPoints + "pts.\n\nYou may visit our Rewards page below to view which items you would like to Redeem.");
                                                                            pointsContainer.setVisibility(View.VISIBLE);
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
                                        } else {
                                            activity.hideLoading();
                                        }
                                    } else {
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });
                        } catch (JSONException i) {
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
    //endregion

    //region Pie Chart
    public void updatePieChart(float[] values) {
        // Rebuilds the ring from scratch on each call, with a two-second vertical animation.
        // Entries take their position as their index, so values[0] is the progress slice and
        // values[1] the remainder.
        pieChart.animateY(1000 * 2);
        pieChart.animate().start();

        // Percent mode turns the values into shares of their sum, so {8000, 2000} fills 80 percent
        // of the ring; the 85 percent transparent hole leaves only a thin band.
        pieChart.setUsePercentValues(true);
        pieChart.setDrawSliceText(false);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleRadius(85);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleRadius(0);

        pieChart.setRotationEnabled(true);
        pieChart.setRotationAngle(0);
        pieChart.setClipToPadding(true);

        pieChart.setDescription(null);
        pieChart.getLegend().setEnabled(false);

        ArrayList<Entry> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            entries.add(new Entry(values[i], i));
        }

        PieDataSet pieDataSet = new PieDataSet(entries, "");

        // The first colour, the darker one, goes to the progress slice and the second to the
        // remainder.
        pieDataSet.setColors(new int[]{
                Color.rgb(193, 36, 34),
                Color.rgb(242, 182, 181)
        });

        // Two empty labels, one per slice; with value text size 0, no slice text and no legend,
        // nothing is written on the ring.
        ChartData<IPieDataSet> data = new PieData(new String[]{"", ""}, pieDataSet);
        data.setValueTextSize(0f);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextColor(Color.WHITE);

        pieChart.setData(data);
        pieChart.getLegend().setTextColor(Color.WHITE);
        // Clears any highlight before the redraw.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }
    //endregion

    //region Helpers
    public String getTimeRemaining(Date startDate, Date endDate) {
        // Splits the gap between the two dates into days, hours and minutes by successive division
        // and remainder on milliseconds.
        long different = endDate.getTime() - startDate.getTime();
        Logger.info("print", "startDate : " + startDate);
        Logger.info("print", "endDate : " + endDate);
        Logger.info("print", "different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        // A day or more shows days and hours: 2 days 5 hours gives "2d 5hrs", 1 day 1 hour gives
        // "1d 1hr", and a whole number of days gives "1d " with a trailing space.
        if (elapsedDays >= 1) {
            if (elapsedHours == 1) {
                return elapsedDays + "d " + elapsedHours + "hr";
            } else if (elapsedHours == 0) {
                return elapsedDays + "d ";
            } else {
                return elapsedDays + "d " + elapsedHours + "hrs";
            }
        } else {
            // Under a day: 3 hours gives "3hrs", 1 hour "1hr", 0 hours and 45 minutes "45mins",
            // and one minute or less "1min" or "0min". A past end date gives negative parts that
            // fall through to the last branch, so five and a half minutes past reads "-5min".
            if (elapsedHours < 24 && elapsedHours > 1) {
                return elapsedHours + "hrs";
            } else if (elapsedHours == 1) {
                return elapsedHours + "hr";
            } else if (elapsedMinutes < 60 && elapsedMinutes > 1) {
                return elapsedMinutes + "mins";
            } else {
                return elapsedMinutes + "min";
            }
        }
    }
    //endregion
}
