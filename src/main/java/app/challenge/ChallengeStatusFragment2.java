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

import ra.e_2;
import ra.f_2;

import vh.Challenge;
import vh.Tracker;

public class ChallengeStatusFragment2 extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    DashboardActivity activity;
    Challenge challenge;

    private ImageView backImage;
    private TextView titleText;
    private TextView durationText;
    TextView percentText;
    TextView progressText;
    private ImageView questionImage;

    private ConstraintLayout pointsContainer;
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

    private e_2 healthClient;
    private t4.d_2 signInOptions;
    private Set<f_2.b_2> permissions = new HashSet<>();

    private int activityRecognitionRequestCode = 1001;
    private int googleFitRequestCode = 2002;

    int targetValue = 0;
    private int currentValue = 0;

    long totalDurationMillis = 0;
    float totalDistance = 0;
    int totalSteps = 0;

    //region Life Cycle Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._2fragment_challenges_status, container, false);
        bindViews();
        setClickListeners();
        populateChallengeDetails();
        return rootView;
    }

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
        challenge = new g9.e_2().h(r().getString("selectedchallenge"), Challenge.class);
        titleText.setText(challenge.getTitle());

        Date currentDate = Calendar.getInstance().getTime();

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date enddate = format1.parse(challenge.getEndDate());
            durationText.setText("Ends in " + getTimeRemaining(currentDate, enddate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        currentValue = challenge.getProgressValue();
        targetValue = challenge.getTarget();

        String progress;
        String target;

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

        double percent = (Double.parseDouble(currentValue + "") / Double.parseDouble(targetValue + "") * 100);

        if (Math.round(percent) > 100) {
            percentText.setText("100");
        } else {
            percentText.setText(Math.round(percent) + "");
        }

        progressText.setText(progress + " / " + target);

        if (currentValue >= targetValue) {
            int restValue = targetValue - currentValue;

            if (restValue < 0) {
                restValue = 0;
            }

            final float[] chartData = new float[]{currentValue, restValue};
            updatePieChart(chartData);
            leaveButton.setVisibility(View.GONE);
        } else {
            if (AppConstants.cacheVersion == 1) {
                healthClient = new e_2(activity, healthListener);
                healthClient.n();
            } else if (AppConstants.cacheVersion == 2) {
                if (a0.a_2.a(activity, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= 29) {
                        Logger.info("print", "request");
                        requestPermissions(new String[]{
                                Manifest.permission.ACTIVITY_RECOGNITION,
                        }, activityRecognitionRequestCode);
                    } else {
                        signInOptions =
                                t4.d_2.b()
                                        .a(DataType.m, 0)
                                        .a(DataType.f, 0)
                                        .a(DataType.A, 0)
                                        .b();
                        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(t(), signInOptions);
                        if (!GoogleSignIn.hasPermissions(account, signInOptions)) {
                            GoogleSignIn.requestPermissions(this, googleFitRequestCode, account, signInOptions);
                        } else {
                            readGoogleFitData();
                        }
                    }

                    Logger.info("print", "failed");

                } else {
                    signInOptions =
                            t4.d_2.b()
                                    .a(DataType.m, 0)
                                    .a(DataType.f, 0)
                                    .a(DataType.A, 0)
                                    .b();
                    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(t(), signInOptions);
                    if (!GoogleSignIn.hasPermissions(account, signInOptions)) {
                        GoogleSignIn.requestPermissions(this, googleFitRequestCode, account, signInOptions);
                    } else {
                        readGoogleFitData();
                    }
                }
            } else {
                fetchTrackers();
            }
        }
    }

    protected void bindViews() {
        activity = (DashboardActivity) l();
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
        pieChart.setNoDataText("No chart data available.");

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(a0.a_2.d(activity, R.color.colorPrimaryDark));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(i3.g_2.d(12f));
        pieChart.x(p, 7);
        pieChart.setTouchEnabled(false);
        pieChart.invalidate();

        pieChart.i();

        updatePieChart(new float[]{0f, 0f});
    }
    //endregion

    //region Actions
    @Override
    public void onClick(View v) {
        Bundle bundle;

        switch (v.getId()) {
            case R.id.imgBack:
                if (r().getBoolean("fromdashboard")) {
                    if (AppConstants.timeoutSeconds == 1) {
                        activity.openScreen(55, null);
                    } else if (AppConstants.timeoutSeconds == 2) {
                        activity.openScreen(60, null);
                    }
                } else {
                    bundle = new Bundle();
                    bundle.putBoolean("fromchallenge", r().getBoolean("fromchallenge"));
                    activity.openScreen(56, bundle);
                }
                break;
            case R.id.btnViewRewards:
                bundle = new Bundle();
                bundle.putInt("fromchallenge", AppConstants.timeoutSeconds);
                activity.openScreen(71, bundle);
                break;
            case R.id.imgClose:
            case R.id.btnOkay:
                pointsContainer.setVisibility(View.GONE);
                break;
            case R.id.btnLeaveChallenge:
                leaveContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.btnConfirmLeaveChallenge:
                leaveContainer.setVisibility(View.GONE);
                leaveChallenge();
                break;
            case R.id.imgCloseChallenge:
            case R.id.btnCancelLeaveChallenge:
                leaveContainer.setVisibility(View.GONE);
                break;
            case R.id.imgQuestion:
                String json = new g9.e_2().r(challenge);
                bundle = new Bundle();
                bundle.putString("selectedchallenge", json);
                bundle.putBoolean("fromdashboard", r().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", r().getBoolean("fromchallenge"));
                bundle.putBoolean("isViewOnly", true);
                activity.openScreen(59, bundle);
                break;
            default:
                break;
        }
    }

    public void leaveChallenge() {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.tokenA + "challenges/" + challenge.getChallengeId() + "/participants/" + AppState.profile.userCode)
                .buildRequest()
                .replaceAuthHeader(AppConfig.tokenB)
                .enqueue(new yc.f_2() {
                    @Override
                    public void a(yc.e_2 call, IOException e) {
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
                    public void b(yc.e_2 call, yc.d0_2 response) throws IOException {
                        final String body = response.a().h();
                        Log.d("print", "leave challenge: " + body);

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

    public void leaveChallengeRequest() {
        yc.t_2 formBody = new yc.t_2.a_2()
                .a("membercode", String.valueOf(AppState.profile.memberCode))
                .a("userno", String.valueOf(AppState.profile.userNo))
                .a("challengecode", String.valueOf(challenge.getChallengeCode()))
                .b();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/leavechallenge")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.authHeader)
                .enqueue(new yc.f_2() {
                    @Override
                    public void a(yc.e_2 call, IOException e) {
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
                    public void b(yc.e_2 call, yc.d0_2 response) throws IOException {
                        final String body = response.a().h();
                        Log.d("print", "leave challenge tcc: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("success")) {
                                        fetchProfileAfterLeave();
                                    } else {
                                        if (body.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(json.optString("message"), activity, true);
                                        }
                                        if (body.contains("status_code")) {
                                            JSONObject json2 = json.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(json2.optString("reason"), activity, true);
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

    protected void fetchProfileAfterLeave() {
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.authHeader)
                .enqueue(new yc.f_2() {
                    @Override
                    public void a(yc.e_2 call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void b(yc.e_2 call, yc.d0_2 response) throws IOException {
                        final String body = response.a().h();

                        try {
                            final JSONObject json = new JSONObject(body);
                            final JSONObject data = json.optJSONObject("data");

                            Logger.info("print", "me " + json.toString());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("message")) {
                                        activity.hideLoading();
                                        androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(activity);
                                        builder.d(false);
                                        builder.h(json.optString("message"));
                                        builder.l("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.a().show();
                                    } else if (body.contains("success")) {
                                        AppState.profile = new UserProfile(data);

                                        MemberInfo memberInfo = new MemberInfo(json.optJSONObject("data"));

                                        if (memberInfo.memberCode != 0) {
                                            ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3")
                                                    .startRequest()
                                                    .addAuthHeader(AppState.authToken.authHeader)
                                                    .enqueue(new yc.f_2() {
                                                        @Override
                                                        public void a(yc.e_2 call, IOException e) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    activity.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void b(yc.e_2 call, yc.d0_2 response) throws IOException {
                                                            final String body = response.a().h();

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
                                                                            }
                                                                        } else if (body.contains("status_code")) {
                                                                            JSONObject json2 = json.optJSONObject("status_code");
                                                                            activity.hideLoading();
                                                                            androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(activity);
                                                                            builder.d(false);
                                                                            builder.h(json2.optString("reason"));
                                                                            builder.l("OK", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                            builder.a().show();
                                                                        } else {
                                                                            AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));

                                                                            UserPrefs userPrefs = new UserPrefs(activity);
                                                                            userPrefs.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                                                            activity.showPointsText();
                                                                            activity.hideLoading();

                                                                            androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(activity);
                                                                            builder.d(false);
                                                                            builder.h("Challenge successfully removed.");
                                                                            builder.l("Ok", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    Bundle bundle;

                                                                                    if (r().getBoolean("fromdashboard")) {
                                                                                        activity.openScreen(55, null);
                                                                                    } else {
                                                                                        bundle = new Bundle();
                                                                                        bundle.putBoolean("fromchallenge", false);
                                                                                        activity.openScreen(56, bundle);
                                                                                    }
                                                                                }
                                                                            });
                                                                            builder.a().show();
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
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("print", "okay1 " + resultCode);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == googleFitRequestCode) {
                AppConstants.pageSize = 2;
                AppConstants.cacheVersion = 2;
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
            activity.showLoadingMessage();

            DateFormat dateFormat = DateFormat.getDateInstance();

            Date d = new Date();
            Date d1 = new Date();
            try {
                d = format1.parse(challenge.getDateJoined());
                d1 = format1.parse(challenge.getEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Logger.info("print", "googlefit2");
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            cal.add(Calendar.YEAR, -1);

            long startTime = d.getTime();
            long endTime = d1.getTime();

            Logger.debug("print", "\tStart2: " + dateFormat.format(startTime));
            Logger.debug("print", "\tEnd2: " + dateFormat.format(endTime));

            v4.a_2 readRequest =
                    new v4.a_2.a_3()
                            .a(DataType.f, DataType.V)
                            .a(DataType.m, DataType.S)
                            .a(DataType.A, DataType.W)
                            .d(startTime, endTime, TimeUnit.MILLISECONDS)
                            .b(1, TimeUnit.SECONDS)
                            .c();

            GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(activity, signInOptions);

            t4.c_2.a(activity, account).q(readRequest)
                    .h(this::onGoogleFitBuckets)
                    .e(this::onGoogleFitFailure);
        }
    }

    private void onGoogleFitFailure(Exception exception) {
        Logger.info("print", "OnFailure()", exception);
        activity.hideLoading();
    }

    private void onGoogleFitBuckets(w4.a_2 response) {
        List<Bucket> buckets = response.c();
        DataType dataType = DataType.V;
        String activityType = "";

        if (challenge.getMetric().equalsIgnoreCase("steps")) {
            dataType = DataType.V;
        } else if (challenge.getMetric().equalsIgnoreCase("duration")) {
            dataType = DataType.S;
        } else if (challenge.getMetric().equalsIgnoreCase("distance")) {
            dataType = DataType.W;
        }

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

        totalDurationMillis = 0;
        totalDistance = 0;
        totalSteps = 0;

        for (int i = 0; i < buckets.size(); i++) {
            if (challenge.getMetric().equalsIgnoreCase("distance")) {
                if (buckets.get(i).f() == Integer.parseInt(activityType)) {
                    DataSet dataSet = buckets.get(i).l(dataType);
                    processDataSet(dataSet, activityType);
                }
            } else {
                DataSet dataSet = buckets.get(i).l(dataType);
                processDataSet(dataSet, activityType);
            }
        }

        float currentValue = 0;

        if (challenge.getMetric().equalsIgnoreCase("steps")) {
            currentValue = totalSteps;
        } else if (challenge.getMetric().equalsIgnoreCase("duration")) {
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
            progress = formatter.format((float) currentValue / 1000) + " km";
            target = formatter.format(targetValue / 1000) + " km";
        }

        if (challenge.getMetric().equalsIgnoreCase("distance")) {
            double percent = (Double.parseDouble(("" + (float) currentValue / 1000.0f)) / Double.parseDouble(("" + (targetValue / 1000))) * 100);

            if (Math.round(percent) > 100) {
                percentText.setText("100");
            } else {
                percentText.setText(Math.round(percent) + "");
            }
        } else {
            double percent = (Double.parseDouble(("" + currentValue)) / Double.parseDouble(("" + targetValue)) * 100);

            if (Math.round(percent) > 100) {
                percentText.setText("100");
            } else {
                percentText.setText(Math.round(percent) + "");
            }
        }

        progressText.setText(progress + " / " + target);
        updateChallengeProgress(currentValue);
        Logger.info("print", "OnSuccess()");
    }

    private void processDataSet(DataSet dataSet, String activityType) {
        Logger.debug("print", "Data returned for Data type: " + dataSet.n().l());
        DateFormat dateFormat = DateFormat.getTimeInstance();

        if (dataSet.k() == null || dataSet.k().isEmpty()) {
            Logger.debug("TAG", "Data set is empty or null");
            return;
        }

        // Set when the previous field was the requested activity; the following duration field is then counted
        int activityFound = 0;
        for (DataPoint dp : dataSet.k()) {
            Logger.info("print", "Data point:");
            Logger.debug("print", "\tType: " + dp.k().l());
            Logger.debug("print", "\tStart: " + dateFormat.format(dp.o(TimeUnit.MILLISECONDS)));
            Logger.debug("print", "\tEnd: " + dateFormat.format(dp.l(TimeUnit.MILLISECONDS)));

            if (isManuallyEntered(dp.n())) {
                Logger.debug("TAG", "manually : ");
            } else {
                Logger.debug("TAG", "not manually : ");

                for (com.google.android.gms.fitness.data.a_2 field : dp.k().k()) {
                    Logger.debug("print", "\tField: " + field.k() + " Value: " + dp.r(field));

                    if (challenge.getMetric().equalsIgnoreCase("steps")) {
                        if (field.k().equalsIgnoreCase("steps")) {
                            int steps = Integer.parseInt(dp.r(field).toString());
                            totalSteps += steps;
                        }
                    } else if (challenge.getMetric().equalsIgnoreCase("duration")) {
                        if (field.k().equalsIgnoreCase("duration")) {
                            if (activityFound != 0) {
                                long totalMilli = Integer.parseInt(dp.r(field).toString());
                                totalDurationMillis += totalMilli;
                            }
                        }

                        activityFound = field.k().equalsIgnoreCase("activity") ? (dp.r(field).toString().equalsIgnoreCase(activityType) ? 1 : 0) : 0;
                    } else if (challenge.getMetric().equalsIgnoreCase("distance")) {
                        if (field.k().equalsIgnoreCase("distance")) {
                            float distance = Float.parseFloat(dp.r(field).toString());
                            totalDistance += distance;
                        }
                    }
                }
            }
        }
    }

    private boolean isManuallyEntered(u4.a_2 dataSource) {
        String streamId = dataSource.o();
        return streamId != null && streamId.toLowerCase().contains("user_input");
    }
    //endregion

    //region Samsung Health
    private final e_2.d_2 healthListener = new e_2.d_2() {
        @Override
        public void a() {
            activity.hideLoading();
            Logger.info("HealthSync", "Health data service is disconnected.");
            healthClient.n();
        }

        @Override
        public void b(ra.a_2 error) {
            Logger.info("HealthSync", "Health data service is not available.");
            activity.hideLoading();
            showHealthServiceError(error);
        }

        @Override
        public void c() {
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

    private void showHealthServiceError(ra.a_2 error) {
        if (!error.b()) {
            String msg = "Sorry, Samsung Health is not compatible with this device.";
            AppUtils.showAlertIf(msg, activity, true);
            return;
        }

        String msg;
        switch (error.a()) {
            case 2:
                msg = "Please install Samsung Health";
                break;
            case 4:
                msg = "Please upgrade Samsung Health";
                break;
            case 6:
                msg = "Please enable Samsung Health";
                break;
            case 9:
                msg = "Please agree to Samsung Health policy";
                break;
            default:
                msg = "Please make Samsung Health available";
                break;
        }

        androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(activity);
        builder.d(false);
        builder.h(msg);
        builder.l("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (error.b()) {
                    error.d(activity);
                }
            }
        });
        builder.a().show();
    }

    private final ra.g_2.b_2<ra.d_2.d_3> dataReadCallback = new ra.g_2.b_2<ra.d_2.d_3>() {
        @Override
        public void a(ra.d_2.d_3 data) {
            int result = 0;
            long durationSum = 0;
            float distanceSum = 0;
            float currentValue = 0;
            int activityKey = 0;

            try {
                String activityType = challenge.getActivity().toLowerCase();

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

                for (ra.b_2 healthDataPoint : data) {
                    if (challenge.getMetric().equalsIgnoreCase("steps")) {
                        result += healthDataPoint.c("count");
                    } else if (challenge.getMetric().equalsIgnoreCase("duration")) {
                        if (healthDataPoint.c("exercise_type") == activityKey) {
                            durationSum += healthDataPoint.d("duration");
                        }
                    } else if (challenge.getMetric().equalsIgnoreCase("distance")) {
                        if (healthDataPoint.c("exercise_type") == activityKey) {
                            float distanceKilometer = healthDataPoint.b("distance");
                            float distanceMeter = distanceKilometer / 1000;
                            distanceSum += distanceMeter;
                        }
                    }
                }
            } finally {
                data.close();
            }

            if (challenge.getMetric().equalsIgnoreCase("steps")) {
                currentValue = result;
            } else if (challenge.getMetric().equalsIgnoreCase("duration")) {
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

            double percent = (Double.parseDouble(currentValue + "") / Double.parseDouble(targetValue + "") * 100);

            if (Math.round(percent) > 100) {
                percentText.setText("100");
            } else {
                percentText.setText(Math.round(percent) + "");
            }

            progressText.setText(progress + " / " + target);
            updateChallengeProgress(currentValue);
        }
    };

    private void readSamsungHealthData() {
        activity.showLoadingMessage();
        ra.d_2 healthDataReader = new ra.d_2(healthClient, null);

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date d = new Date();
        Date d1 = new Date();
        try {
            d = format1.parse(challenge.getDateJoined());
            d1 = format1.parse(challenge.getEndDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long startTime = d.getTime();
        long endTime = d1.getTime();

        ra.d_2.c_2 readRequest = new ra.d_2.c_2.a_2()
                .b("com.samsung.health.exercise")
                .d(new String[]{"distance", "duration", "exercise_type", "count"})
                .c("start_time", "time_offset", startTime, endTime)
                .a();

        try {
            healthDataReader.c(readRequest).a(dataReadCallback);
        } catch (Exception e) {
            Logger.error("HealthSync", "Getting step count fails.", e);
            activity.hideLoading();
        }
    }

    private boolean hasSamsungHealthPermission() {
        f_2.b_2 accessKey = new f_2.b_2("com.samsung.health.step_count", f_2.d_2.READ);

        f_2 manager = new f_2(healthClient);
        try {
            Map<f_2.b_2, Boolean> result = manager.d(Collections.singleton(accessKey));
            return result.get(accessKey);
        } catch (Exception e) {
            Logger.error("HealthSync", "Permission request fails.", e);
        }

        return false;
    }

    public void requestSamsungHealthPermissions() {
        permissions.add(new f_2.b_2("com.samsung.health.exercise", f_2.d_2.READ));
        permissions.add(new f_2.b_2("com.samsung.health.step_count", f_2.d_2.READ));

        f_2 manager = new f_2(healthClient);
        try {
            manager.e(permissions, activity).a(new ra.g_2.b_2<f_2.c_2>() {
                @Override
                public void a(f_2.c_2 result) {
                    Logger.info("HealthSync", "Permission callback is received.");

                    Map<f_2.b_2, Boolean> resultMap = result.O0();

                    if (resultMap.containsValue(Boolean.FALSE)) {
                        AppUtils.showAlertIf("Please grant all permissions.", activity, true);
                    } else {
                        AppConstants.pageSize = 1;
                        AppConstants.cacheVersion = 1;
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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == activityRecognitionRequestCode) {
            Logger.info("print", "entering permission");
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.info("print", "granted");

                signInOptions =
                        t4.d_2.b()
                                .a(DataType.m, 0)
                                .a(DataType.f, 0)
                                .a(DataType.A, 0)
                                .b();

                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(t(), signInOptions);

                if (!GoogleSignIn.hasPermissions(account, signInOptions)) {
                    GoogleSignIn.requestPermissions(this, googleFitRequestCode, account, signInOptions);
                }
            } else {
                AppUtils.showAlertIf("Please grant the permission to continue.", activity, true);
            }
        }
    }

    public void fetchTrackers() {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.tokenA + "users/" + AppState.profile.userCode + "/trackers")
                .startRequest()
                .replaceAuthHeader(AppConfig.tokenB)
                .enqueue(new yc.f_2() {
                    @Override
                    public void a(yc.e_2 call, IOException e) {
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
                    public void b(yc.e_2 call, yc.d0_2 response) throws IOException {
                        final String body = response.a().h();
                        Log.d("print", "getMyTrackers: " + body);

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
                                        ArrayList<Tracker> trackers = Tracker.parseList(json.optJSONArray("items"));
                                        Log.d("print", "size: " + trackers.size());

                                        if (trackers.size() != 0) {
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

                                                if (currentDate.after(startDate) && currentDate.before(endDate)) {
                                                    fetchChallengeParticipant();
                                                }
                                            }
                                        } else {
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

    protected void fetchChallengeParticipant() {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.tokenA + "challenges/" + challenge.getChallengeId() + "/participants/" + AppState.profile.userCode)
                .startRequest()
                .replaceAuthHeader(AppConfig.tokenB)
                .enqueue(new yc.f_2() {
                    @Override
                    public void a(yc.e_2 call, IOException e) {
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
                    public void b(yc.e_2 call, yc.d0_2 response) throws IOException {
                        final String body = response.a().h();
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
        if (r().getBoolean("fromdashboard")) {
            if (AppConstants.timeoutSeconds == 1) {
                activity.openScreen(55, null);
            } else if (AppConstants.timeoutSeconds == 2) {
                activity.openScreen(60, null);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromchallenge", false);
            activity.openScreen(56, bundle);
        }
        return true;
    }

    public void updateChallengeProgress(float currentValue) {
        yc.t_2 formBody = new yc.t_2.a_2()
                .a("membercode", String.valueOf(AppState.profile.memberCode))
                .a("userno", String.valueOf(AppState.profile.userNo))
                .a("challengecode", String.valueOf(challenge.getChallengeCode()))
                .a("value", String.valueOf(currentValue))
                .b();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/updatememberchallenge")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.authHeader)
                .enqueue(new yc.f_2() {
                    @Override
                    public void a(yc.e_2 call, IOException e) {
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
                    public void b(yc.e_2 call, yc.d0_2 response) throws IOException {
                        final String body = response.a().h();
                        Log.d("print", "updatememberchallenge: " + body);

                        try {
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("success")) {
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
                                            value /= 1000;
                                            progress = formatter.format(value) + " km";
                                            targetValue /= 1000;
                                            target = formatter.format(targetValue) + " km";
                                        }

                                        double percent = (Double.parseDouble(value + "") / Double.parseDouble(targetValue + "") * 100);

                                        if (Math.round(percent) > 100) {
                                            percentText.setText("100");
                                        } else {
                                            percentText.setText(Math.round(percent) + "");
                                        }

                                        progressText.setText(progress + " / " + target);

                                        float restValue = targetValue - value;

                                        if (restValue < 0) {
                                            restValue = 0;
                                        }

                                        final float[] chartData = new float[]{value, restValue};
                                        updatePieChart(chartData);

                                        Logger.info("print", "currentValue: " + value + " totalValue:" + targetValue);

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
                                            JSONObject json2 = json.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(json2.optString("reason"), activity, true);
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

    public void saveMemberRewards() {
        yc.t_2 formBody = new yc.t_2.a_2()
                .a("detno", "0")
                .a("membercode", String.valueOf(AppState.profile.memberCode))
                .a("userno", String.valueOf(AppState.profile.userNo))
                .a("challengeid", String.valueOf(challenge.getChallengeId()))
                .a("habitid", "0")
                .a("actionid", "0")
                .a("challengetype", "individual")
                .b();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "memberrewards/save")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.authHeader)
                .enqueue(new yc.f_2() {
                    @Override
                    public void a(yc.e_2 call, IOException e) {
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
                    public void b(yc.e_2 call, yc.d0_2 response) throws IOException {
                        final String body = response.a().h();
                        Log.d("print", "memberrewards/save: " + body);

                        try {
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("success")) {
                                        JSONObject json2 = json.optJSONObject("data");
                                        int newPoints = json2.optInt("points");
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
                                            JSONObject json2 = json.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(json2.optString("reason"), activity, true);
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

    protected void fetchProfileAfterReward(final int newPoints) {
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.authHeader)
                .enqueue(new yc.f_2() {
                    @Override
                    public void a(yc.e_2 call, IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void b(yc.e_2 call, yc.d0_2 response) throws IOException {
                        final String body = response.a().h();

                        try {
                            final JSONObject json = new JSONObject(body);
                            final JSONObject data = json.optJSONObject("data");

                            Logger.info("print", "me " + json.toString());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("message")) {
                                        activity.hideLoading();
                                        androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(activity);
                                        builder.d(false);
                                        builder.h(json.optString("message"));
                                        builder.l("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.a().show();
                                    } else if (body.contains("success")) {
                                        AppState.profile = new UserProfile(data);

                                        MemberInfo memberInfo = new MemberInfo(json.optJSONObject("data"));

                                        if (memberInfo.memberCode != 0) {
                                            ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3")
                                                    .startRequest()
                                                    .addAuthHeader(AppState.authToken.authHeader)
                                                    .enqueue(new yc.f_2() {
                                                        @Override
                                                        public void a(yc.e_2 call, IOException e) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    activity.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void b(yc.e_2 call, yc.d0_2 response) throws IOException {
                                                            final String body = response.a().h();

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
                                                                            }
                                                                        } else if (body.contains("status_code")) {
                                                                            JSONObject json2 = json.optJSONObject("status_code");
                                                                            activity.hideLoading();
                                                                            androidx.appcompat.app.d_2.a_2 builder = new androidx.appcompat.app.d_2.a_2(activity);
                                                                            builder.d(false);
                                                                            builder.h(json2.optString("reason"));
                                                                            builder.l("OK", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                            builder.a().show();
                                                                        } else {
                                                                            AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));

                                                                            UserPrefs userPrefs = new UserPrefs(activity);
                                                                            userPrefs.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                                                            activity.showPointsText();
                                                                            activity.hideLoading();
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
                                        }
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
        pieChart.f(1000 * 2);
        pieChart.animate().start();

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
        pieChart.getLegend().g(false);

        ArrayList<b3.i_2> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            entries.add(new b3.i_2(values[i], i));
        }

        b3.o_2 dd = new b3.o_2(entries, "");

        dd.y0(new int[]{
                Color.rgb(193, 36, 34),
                Color.rgb(242, 182, 181)
        });

        b3.g_2<f3.h_2> data = new b3.n_2(new String[]{"", ""}, dd);
        data.z(0f);
        data.x(new c3.f_2());
        data.y(Color.WHITE);

        pieChart.setData(data);
        pieChart.getLegend().h(Color.WHITE);
        pieChart.p(null);
        pieChart.invalidate();
    }
    //endregion

    //region Helpers
    public String getTimeRemaining(Date startDate, Date endDate) {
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

        if (elapsedDays >= 1) {
            if (elapsedHours == 1) {
                return elapsedDays + "d " + elapsedHours + "hr";
            } else if (elapsedHours == 0) {
                return elapsedDays + "d ";
            } else {
                return elapsedDays + "d " + elapsedHours + "hrs";
            }
        } else {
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
