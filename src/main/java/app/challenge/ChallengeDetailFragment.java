/*
 * Shows one challenge passed in as JSON, lets the user link a step tracker and join the challenge,
 * and lists the challenge's teams. onCreateView runs findViews, setClickListeners and
 * bindChallengeData in that order, and bindChallengeData starts loadTrackers, whose success in
 * turn starts loadTeamAccount. Linking Samsung Health goes through a HealthDataStore connection
 * and its permission manager, and linking Google Fit goes through the runtime activity permission
 * and GoogleSignIn. A successful link in either case writes the tracker to AppConstants and
 * UserPrefs and then posts it with setTracker. The network callbacks parse on OkHttp's thread and
 * move UI work onto the main thread through dashboardActivity, which also owns the loading overlay
 * that these calls show and hide.
 */
package app.challenge;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import androidx.core.content.PermissionChecker;

import app.config.AppConstants;
import app.config.AppState;
import app.config.MemberInfo;
import app.config.UserProfile;
import app.config2.AppConfig;
import app.challenges.adapters.ChallengeTeamsAdapter;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.UserPrefs;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import logging.Logger;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import com.google.android.gms.fitness.FitnessOptions;

import vh.Challenge;
import tracking.ChallengeTeam;
import vh.Tracker;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Challenge detail screen. It shows a challenge, links a step tracker (Samsung Health or Google
 * Fit) and runs the join chain: registerParticipant, then joinChallenge, then joinWithPoints when
 * the join grants points. AppConstants.challengeTracker records the locally linked tracker: 1 is
 * Samsung Health, 2 is Google Fit, and 0 means none has been linked.
 */
public class ChallengeDetailFragment extends Fragment implements View.OnClickListener, Checkable {
    /**
     * Set once in onCreateView. findViews looks every view up inside it, so it must exist before
     * findViews runs.
     */
    private View rootView;
    /**
     * Stays null until loadTrackers parses a response without "error_code". The btnJoin check
     * treats null the same as an empty list, so a join tapped before the list arrives is decided
     * by challengeTracker alone.
     */
    ArrayList<Tracker> trackers;
    /**
     * Filled by requestSamsungPermissions with the exercise and step-count read keys just before
     * it asks Samsung Health for them. The field lives as long as the fragment, so the set carries
     * over between requests.
     */
    private Set<HealthPermissionManager.PermissionKey> requestedPermissions = new HashSet<HealthPermissionManager.PermissionKey>();
    /**
     * Created anew on each tap of the Samsung Health option and null before the first one.
     * hasSamsungPermission and requestSamsungPermissions wrap it in a permission manager, so they
     * are only reached from its connection listener, after connectService has connected.
     */
    private HealthDataStore healthDataClient;
    /**
     * Host activity, cast in findViews, so the cast throws unless the fragment sits inside
     * DashboardActivity. Every alert, loading overlay, screen change and UI-thread hop in this
     * class goes through it.
     */
    private DashboardActivity dashboardActivity;
    /**
     * Hidden until showTrackerImage is called. loadTrackers fills it either with the first server
     * tracker's icon or with the bundled Samsung Health or Google Fit drawable.
     */
    private ImageView trackerImage;
    private TextView trackerLabel;
    /**
     * Holds the team list that loadTeamAccount builds. Its layout manager and adapter are set
     * again on each successful load.
     */
    private RecyclerView trackerList;
    /**
     * Rebuilt with the same three read data types in each Google Fit path before the account
     * lookup. Nothing else in this class reads it.
     */
    FitnessOptions fitnessOptions;
    /**
     * Distinct values let onRequestPermissionsResult and onActivityResult tell the ACTIVITY_RECOGNITION reply apart from the Google Fit
     * permission reply.
     */
    private int activityRecognitionRequestCode = 1001, googleFitRequestCode = 2002;
    //View Components
    private ImageView backImage;
    /**
     * Like the other view fields around it, assigned in findViews from rootView and null until
     * onCreateView has run that method.
     */
    private ImageView challengeImage;
    private TextView titleText;
    private TextView durationText;
    private TextView descriptionText;
    private Button connectTrackerButton;
    private ConstraintLayout connectTrackerContainer;
    private Button nextTimeButton;
    private ImageView closeTrackerImage;
    /**
     * Shown by btnJoin when no tracker is known. btnYes swaps it for sdkTrackersContainer, while
     * btnMaybeLater and imgCloseQuestion just hide it.
     */
    private ConstraintLayout trackerQuestionContainer;
    private Button noButton;
    private Button yesButton;
    /**
     * The chooser between Samsung Health and Google Fit. Each successful link and btnSkip hide it.
     */
    private ConstraintLayout sdkTrackersContainer;
    private LinearLayout samsungHealthContainer;
    private LinearLayout googleFitContainer;
    private Button skipButton;
    private Button maybeLaterButton;
    private ImageView closeQuestionImage;
    /**
     * Made visible only at the end of joinWithPoints, after the member record has been saved. Its
     * imgClose, btnOkay and btnViewRewards buttons lead on from there.
     */
    private ConstraintLayout pointsContainer;
    private TextView rewardsMessageLabel;
    private ImageView closeImage;
    private Button okayButton;
    private Button viewRewardsButton;

    /**
     * Deserialised from the "selectedchallenge" argument in bindChallengeData. The click handlers,
     * isChecked and every request that needs a challenge code or id read it, so they depend on
     * that method having run.
     */
    private Challenge challenge;
    /**
     * Shared by the challenge image and the tracker icon, so ImageLoader keeps both in memory and
     * on disk between loads.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    // The callbacks for connection status of the manager.
    private final HealthDataStore.ConnectionListener healthCallback = new HealthDataStore.ConnectionListener() {
        // Runs when connectService succeeds. The overlay shown on the Samsung Health tap is hidden
        // first. A granted step-count read then records Samsung Health right away, while a missing
        // one leads to requestSamsungPermissions and its permission screen.
        @Override
        public void onConnected() {
            dashboardActivity.hideLoading();
            Logger.debug("WellnessApp", "Health data service is connected.");
            // Only the step-count key is tested here, while requestSamsungPermissions also asks
            // for exercise. A user who already granted step count therefore skips the request
            // entirely.
            if (hasSamsungPermission()) {
                Logger.debug("WellnessApp", "Permission Acquired");
                // These are the same steps as the success branch in requestSamsungPermissions, so
                // keep them identical. challengeTracker 1 is what loadTrackers and the btnJoin
                // check read.
                AppConstants.connectedTracker = 1;
                AppConstants.challengeTracker = 1;
                UserPrefs prefs = new UserPrefs(dashboardActivity);
                prefs.setTrackerKey(1);
                prefs.setSamsungGoogleTrackerChallenge(1);
                sdkTrackersContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Samsung Health is successfully connected.", dashboardActivity, true);
                setTracker("samsung_health");
            } else {
                requestSamsungPermissions();
            }

        }

        // Called when the service can't be reached. The overlay is hidden before showSamsungError
        // shows its dialog or alert.
        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            Logger.debug("WellnessApp", "Health data service is not available.");
            dashboardActivity.hideLoading();
            showSamsungError(error);
        }

        // Hides the overlay and reconnects at once with the same client. healthCallback stays
        // attached, so a later onConnected runs the permission check again and, if it passes,
        // records the tracker and calls setTracker a second time.
        @Override
        public void onDisconnected() {
            dashboardActivity.hideLoading();
            Logger.debug("WellnessApp", "Health data service is disconnected.");
            healthDataClient.connectService();
        }
    };

    /**
     * Callers set the image and label first; this only reveals the two views. No method in this
     * class hides them again.
     */
    private void showTrackerImage() {
        trackerImage.setVisibility(View.VISIBLE);
        trackerLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Links Google Fit. If ACTIVITY_RECOGNITION is granted, or the device is below Q, it checks
     * the Fit permissions for the account. It then either asks for them, with the reply handled in
     * onActivityResult under googleFitRequestCode, or records Google Fit at once. On Q and above without the
     * permission, requestPermissions is called with activityRecognitionRequestCode, whose reply onRequestPermissionsResult handles.
     */
    private void connectGoogleFit() {
        //Runtime Permission for SDK 29 above
        if (PermissionChecker.checkSelfPermission(dashboardActivity,
                Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {

            // The same three data types are built here, in the below-Q branch and in onRequestPermissionsResult. They must
            // stay identical, or hasPermissions checks a different grant from the one requested.
            fitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                    .build();

            // getAccountForExtension ties an account object to these options, so hasPermissions
            // can test whether the Fit read grants are already held.
            GoogleSignInAccount account =
                    GoogleSignIn.getAccountForExtension(getContext(), fitnessOptions);

            // GoogleSignIn.requestPermissions is given this fragment, so the consent result comes
            // back to this fragment's onActivityResult under googleFitRequestCode.
            if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                        this,
                        googleFitRequestCode,
                        account,
                        fitnessOptions);
            } else {
                // The Google Fit success steps also appear in the below-Q branch and in onActivityResult, so
                // keep all three identical. challengeTracker 2 is what loadTrackers and the btnJoin
                // check read.
                AppConstants.connectedTracker = 2;
                AppConstants.challengeTracker = 2;
                UserPrefs prefs = new UserPrefs(dashboardActivity);
                prefs.setTrackerKey(2);
                prefs.setSamsungGoogleTrackerChallenge(2);
                sdkTrackersContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Google Fit is successfully connected.", dashboardActivity, true);
                setTracker("google_fit");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // requestPermissions returns at once without waiting for the user, so both log lines
            // run before any answer. The answer itself arrives in onRequestPermissionsResult.
            Logger.debug("print", "request");
            requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, activityRecognitionRequestCode);
            Logger.debug("print", "failed");
        } else {
            // Taken on devices below Q where the check above reported no grant. It repeats the
            // granted branch above.
            fitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                    .build();

            GoogleSignInAccount account =
                    GoogleSignIn.getAccountForExtension(getContext(), fitnessOptions);

            if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                        this,
                        googleFitRequestCode,
                        account,
                        fitnessOptions);
            } else {
                AppConstants.connectedTracker = 2;
                AppConstants.challengeTracker = 2;
                UserPrefs prefs = new UserPrefs(dashboardActivity);
                prefs.setTrackerKey(2);
                prefs.setSamsungGoogleTrackerChallenge(2);
                sdkTrackersContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Google Fit is successfully connected.", dashboardActivity, true);
                setTracker("google_fit");
            }
            // Logged after this branch whichever way the Fit permission check went.
            Logger.debug("print", "failed");
        }
    }

    /**
     * Tests only the step-count read key. False sends onConnected on to requestSamsungPermissions.
     */
    private boolean hasSamsungPermission() {
        HealthPermissionManager.PermissionKey permKey = new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ);
        HealthPermissionManager pmsManager = new HealthPermissionManager(healthDataClient);
        try {
            // Check whether the permissions that this application needs are acquired
            Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(Collections.singleton(permKey));
            // The map value is auto-unboxed. A map without the key therefore throws a
            // NullPointerException, which the catch below turns into false as it does any other
            // failure.
            return resultMap.get(permKey);
        } catch (Exception e) {
            Logger.error("WellnessApp", "Permission request fails.", e);
        }
        return false;
    }

    /**
     * Only errors that offer a resolution get the specific dialog. The switch picks its wording
     * from the error code and uses a general message for any other code. Errors without a
     * resolution get the incompatibility alert instead.
     */
    private void showSamsungError(HealthConnectionErrorResult error) {
        if (error.hasResolution()) {
            String message;
            // Error codes reported by the health platform
            switch (error.getErrorCode()) {
                case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                    message = "Please agree to Samsung Health policy";
                    break;
                case HealthConnectionErrorResult.PLATFORM_DISABLED:
                    message = "Please enable Samsung Health";
                    break;
                case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                    message = "Please install Samsung Health";
                    break;
                case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                    message = "Please upgrade Samsung Health";
                    break;
                default:
                    message = "Please make Samsung Health available";
                    break;
            }

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dashboardActivity);
            // Not cancelable, so the dialog can only close through Ok, which hands the error to
            // resolve on dashboardActivity.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checked again at click time, so resolve is only called while the error still
                    // reports a resolution.
                    if (error.hasResolution()) {
                        error.resolve(dashboardActivity);
                    }
                }
            });
            dialogBuilder.create().show();
        } else {
            AppUtils.showAlertIf("Sorry, Samsung Health is not compatible with this device.", dashboardActivity, true);
        }
    }

    /**
     * Only the activity-recognition request is handled here. Any other request code just goes to
     * super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == activityRecognitionRequestCode) {
            Logger.debug("print", "entering permission");
            // An empty grantResults array, which the platform returns when the request is
            // interrupted, is treated like a denial and gets the grant-permission alert.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.debug("print", "granted");
                fitnessOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .build();

                GoogleSignInAccount account =
                        GoogleSignIn.getAccountForExtension(getContext(), fitnessOptions);

                // When the Fit grants are missing, the consent screen opens and its outcome
                // reaches onActivityResult under googleFitRequestCode.
                if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                    GoogleSignIn.requestPermissions(
                            this,
                            googleFitRequestCode,
                            account,
                            fitnessOptions);
                }
            } else {
                AppUtils.showAlertIf("Please grant the permission to continue.", dashboardActivity, true);
            }
        }
    }

    /**
     * Mirrors the imgBack branch of onClick and always returns true. A view-only challenge with
     * status "complete" opens screen 81, and one with "ongoing" opens 58; both get the challenge
     * JSON and the two origin flags. Otherwise a dashboard origin picks 55 or 60 by wellnessGoal,
     * and any other origin opens 56 with only fromchallenge. Keep both copies in step.
     */
    @Override
    public boolean isChecked() {
        // isViewOnly defaults to false. A view-only challenge whose status is neither "complete"
        // nor "ongoing", for example "upcoming", falls through to the last branch like a normal
        // open. The equals call needs getStatus() to be set.
        if (getArguments().getBoolean("isViewOnly", false) && challenge.getStatus().equals("complete")) {
            // The challenge is re-serialised with Gson here, whereas btnNo forwards the original
            // argument string unchanged.
            String challengeJson = new Gson().toJson(challenge);
            Bundle bundle = new Bundle();
            bundle.putString("selectedchallenge", challengeJson);
            bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
            bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            dashboardActivity.openScreen(81, bundle);
        } else if (getArguments().getBoolean("isViewOnly", false) && challenge.getStatus().equals("ongoing")) {
            String challengeJson = new Gson().toJson(challenge);
            Bundle bundle = new Bundle();
            bundle.putString("selectedchallenge", challengeJson);
            bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
            bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            dashboardActivity.openScreen(58, bundle);
        } else {
            // getBoolean without a default yields false when the key is absent, so a missing
            // fromdashboard opens screen 56.
            if (getArguments().getBoolean("fromdashboard")) {
                // With fromdashboard set and wellnessGoal neither 1 nor 2, no screen is opened.
                if (AppConstants.wellnessGoal == 1) {
                    dashboardActivity.openScreen(55, null);
                } else if (AppConstants.wellnessGoal == 2) {
                    dashboardActivity.openScreen(60, null);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                dashboardActivity.openScreen(56, bundle);
            }
        }
        return true;
    }

    /**
     * Loads the team list for this challenge. AppConfig.useV2 picks the v2 endpoint; the query
     * parameters are the same in both.
     */
    public void loadTeamAccount() {
        // Called from loadTrackers, which leaves its own overlay showing. This call shows the
        // overlay again and hides it only once its own response has been handled.
        String url;
        dashboardActivity.showLoadingMessage();
        if (AppConfig.useV2) {
            url = AppConfig.mobilePortalUrl + "wellness/getchallengeteamsaccount/v2?" + "membercode=" + AppState.memberInfo.memberCode + "&compcode=" + AppState.memberInfo.compCode + "&challengecode=" + challenge.getChallengeCode();
        } else {
            url = AppConfig.mobilePortalUrl + "wellness/getchallengeteamsaccount?" + "membercode=" + AppState.memberInfo.memberCode + "&compcode=" + AppState.memberInfo.compCode + "&challengecode=" + challenge.getChallengeCode();
        }
        Logger.debug("print", "Team Account" + url);
        // Sends the portal token from AppState through replaceAuthHeader, as joinChallenge does.
        // The tracker API calls use AppConfig.trackerAuthToken instead.
        ApiRequestBuilder
                .create(url)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.authHeader)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        // OkHttp calls back on its own thread, and string() reads the whole body
                        // there. The body can be read only once, so every later check uses this
                        // captured copy.
                        final String body = response.body().string();
                        Logger.debug("print", "wellness/getchallengeteamsaccount: " + body);
                        try {
                            // Parsing happens before the switch to the UI thread. A body that is
                            // not a JSON object goes to the catch and shows the same connection
                            // alert as a network failure.
                            final JSONObject json = new JSONObject(body);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The tests look for key names anywhere in the raw text, and
                                    // "success" is tested first. A body holding both "success" and
                                    // "message" therefore takes the team-list branch.
                                    if (body.contains("success")) {
                                        // optJSONArray gives null when "data" is missing or not an
                                        // array, and parseTeams receives that value as it is.
                                        ArrayList<ChallengeTeam> team = ChallengeTeam.parseTeams(json.optJSONArray("data"));
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(dashboardActivity);
                                        // setHasFixedSize tells RecyclerView that changes to the
                                        // adapter's items do not change the list's own size.
                                        trackerList.setHasFixedSize(true);
                                        trackerList.setLayoutManager(mLayoutManager);
                                        trackerList.setVisibility(View.VISIBLE);
                                        trackerList.setNestedScrollingEnabled(false);
                                        // Along with the teams, the adapter gets the challenge
                                        // target, a false flag, the original "selectedchallenge"
                                        // string, both origin flags and the activity.
                                        ChallengeTeamsAdapter mTaskAdapter = new ChallengeTeamsAdapter(challenge.getTarget(), false, getArguments().getString("selectedchallenge"), getArguments().getBoolean("fromdashboard"), getArguments().getBoolean("fromchallenge"), team, dashboardActivity);
                                        trackerList.setAdapter(mTaskAdapter);
                                        dashboardActivity.hideLoading();
                                    } else if (body.contains("message")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(json.optString("message"), dashboardActivity);
                                    } else if (body.contains("Message")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(json.optString("Message"), dashboardActivity);
                                    } else if (body.contains("status_code")) {
                                        // optJSONObject returns null when "status_code" is not an
                                        // object, so this branch expects an object carrying a
                                        // "reason" field.
                                        JSONObject jsonObject = json.optJSONObject("status_code");
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonObject.optString("reason"), dashboardActivity);
                                    }
                                }
                            });

                        } catch (final JSONException e) {
                            dashboardActivity.runOnUiThread(new

                                                                    Runnable() {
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
     * Called by joinChallenge only when the join granted points. It refreshes the profile from
     * "me", then reloads the member record from members/{memberCode}/v3, saves both, and finally
     * shows the points panel with the amount. Errors along the way end with the overlay hidden and
     * an alert or dialog.
     */
    protected void joinWithPoints(final int points) {
        dashboardActivity.showLoadingMessage();
        // addAuthHeader is used for both profile calls here, where the other portal calls in this
        // class use replaceAuthHeader.
        ApiRequestBuilder
                .create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.authHeader)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String body = response.body().string();
                        try {
                            final JSONObject json = new JSONObject(body);
                            // Taken before the switch to the UI thread. It is null when "data" is
                            // missing.
                            final JSONObject jsonObject = json.optJSONObject("data");
                            Logger.debug("print", "me " + json.toString());
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike loadTeamAccount, this tests "message" before
                                    // "success", so a body containing both shows the message
                                    // dialog and stops.
                                    if (body.contains("message")) {
                                        dashboardActivity.hideLoading();
                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dashboardActivity);
                                        dialogBuilder.setCancelable(false);
                                        dialogBuilder.setMessage(json.optString("message"));
                                        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialogBuilder.create().show();
                                    } else if (body.contains("success")) {
                                        // AppState.profile is replaced before the member code
                                        // check, so it keeps the new profile even if the chain
                                        // stops there.
                                        AppState.profile = new UserProfile(jsonObject);
                                        // A member code of 0 in the fresh data ends the chain
                                        // quietly: the overlay is hidden and no points panel
                                        // appears. The next request is built from the memberCode
                                        // already stored in AppState.memberInfo, not from the one
                                        // parsed here.
                                        if (new MemberInfo(json.optJSONObject("data")).memberCode == 0) {
                                            dashboardActivity.hideLoading();
                                            return;
                                        }
                                        // Issued from the UI thread. enqueue returns at once, and
                                        // this inner callback again runs on OkHttp's thread.
                                        ApiRequestBuilder
                                                .create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3")
                                                .startRequest()
                                                .addAuthHeader(AppState.authToken.authHeader)
                                                .enqueue(new Callback() {
                                                    @Override
                                                    public void onFailure(Call call, final IOException e) {
                                                        dashboardActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                dashboardActivity.hideLoading();
                                                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onResponse(Call call, final Response response) throws IOException {
                                                        // Shadows the outer body and json, so everything
                                                        // below reads the member response.
                                                        final String body = response.body().string();
                                                        try {
                                                            final JSONObject json = new JSONObject(body);
                                                            Logger.debug("print", "MEMBER: " + json.toString());
                                                            dashboardActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // A message containing neither "error" nor
                                                                    // "Authorization" is shown as it is.
                                                                    if (body.contains("message")) {
                                                                        // Order matters because "error" is tested first. A
                                                                        // message such as "Authorization error" therefore
                                                                        // shows the connection alert rather than leading to
                                                                        // LandingActivity.
                                                                        if (json.optString("message").contains("error")) {
                                                                            dashboardActivity.hideLoading();
                                                                            AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                                                        } else if (json.optString("message").contains("Authorization")) {
                                                                            dashboardActivity.hideLoading();
                                                                            // showAlertAndNavigate is given LandingActivity as
                                                                            // its target after the message.
                                                                            AppUtils.showAlertAndNavigate(json.optString("message"), dashboardActivity, LandingActivity.class);
                                                                        } else {
                                                                            dashboardActivity.hideLoading();
                                                                            AppUtils.showAlert(json.optString("message"), dashboardActivity);
                                                                        }
                                                                    } else if (body.contains("status_code")) {
                                                                        JSONObject jsonObject = json.optJSONObject("status_code");
                                                                        dashboardActivity.hideLoading();
                                                                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dashboardActivity);
                                                                        dialogBuilder.setCancelable(false);
                                                                        dialogBuilder.setMessage(jsonObject.optString("reason"));
                                                                        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        });
                                                                        dialogBuilder.create().show();
                                                                    } else {
                                                                        // Reached when the body holds neither "message" nor
                                                                        // "status_code"; its "data" is then taken as the new
                                                                        // member record.
                                                                        AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));
                                                                        UserPrefs prefs = new UserPrefs(dashboardActivity);
                                                                        // Saves the token, profile and member info together,
                                                                        // so the stored copy matches the AppState values
                                                                        // just set.
                                                                        prefs.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);
                                                                        dashboardActivity.showPointsText();
                                                                        dashboardActivity.hideLoading();
                                                                        // The amount is joined straight to "pts", so 50
                                                                        // points reads "earned 50pts.".
                                                                        rewardsMessageLabel.setText("With this you have earned " + points + "pts.\n\nYou may visit our Rewards page below to view which items you would like to Redeem.");
                                                                        // This panel ends the chain. No screen change
                                                                        // happens until one of its buttons is pressed.
                                                                        pointsContainer.setVisibility(View.VISIBLE);
                                                                    }
                                                                }
                                                            });

                                                        } catch (final JSONException e) {
                                                            dashboardActivity.runOnUiThread(new
                                                                                                    Runnable() {
                                                                                                        @Override
                                                                                                        public void run() {
                                                                                                            dashboardActivity.hideLoading();
                                                                                                            AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                                                                                        }
                                                                                                    });
                                                        }
                                                    }
                                                });
                                    } else {
                                        // A "me" body with neither "message" nor "success" is
                                        // treated as a connection problem.
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                    }
                                }
                            });

                        } catch (final JSONException e) {
                            dashboardActivity.runOnUiThread(new
                                                                    Runnable() {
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
     * Fetches the user's linked trackers from the tracker API with AppConfig.trackerAuthToken.
     * Unless the body has "error_code", it stores the list, shows a tracker icon and label, and
     * chains into loadTeamAccount. With "error_code" the overlay is hidden, an alert shows, and
     * the team list is not requested.
     */
    public void loadTrackers() {
        dashboardActivity.showLoadingMessage();
        ApiRequestBuilder
                .create(AppConfig.trackerApiUrl + "users/" + AppState.profile.userId + "/trackers")
                .startRequest()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.debug("print", "getMyTrackers: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            dashboardActivity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // A substring test on the raw body, and no HTTP status
                                            // is checked. Any response text containing
                                            // "error_code" counts as an error.
                                            if (body.contains("error_code")) {
                                                dashboardActivity.hideLoading();
                                                AppUtils.showAlert(json.optString("error_message"), dashboardActivity);
                                            } else {
                                                JSONArray items = json.optJSONArray("items");
                                                // Replaces the list that btnJoin tests. An empty
                                                // list leaves the join decision to challengeTracker.
                                                trackers = Tracker.parseList(items);
                                                if (trackers.size() != 0) {
                                                    // Only the first tracker is shown. Its icon loads
                                                    // asynchronously through ImageLoader with the shared
                                                    // cache options.
                                                    ImageLoader.getInstance().displayImage(trackers.get(0).getIconUrl(), trackerImage, imageOptions);
                                                    trackerLabel.setText(trackers.get(0).getName());
                                                    showTrackerImage();
                                                } else {
                                                    // With no tracker on the server, this falls
                                                    // back to the one recorded locally. With
                                                    // challengeTracker 0 the tracker image and
                                                    // label stay hidden.
                                                    if (AppConstants.challengeTracker == 1) {
                                                        // Samsung Health icon
                                                        trackerImage.setImageResource(R.drawable.tracker_samsung_health);
                                                        trackerLabel.setText("Samsung Health");
                                                        showTrackerImage();
                                                    } else if (AppConstants.challengeTracker == 2) {
                                                        // Google Fit icon
                                                        trackerImage.setImageResource(R.drawable.tracker_google_fit);
                                                        trackerLabel.setText("Google Fit");
                                                        showTrackerImage();

                                                    }
                                                }
                                                // Runs for empty and non-empty lists alike. The
                                                // overlay from this method stays up until
                                                // loadTeamAccount's response hides it.
                                                loadTeamAccount();
                                            }
                                        }
                                    });

                        } catch (final JSONException e) {
                            dashboardActivity.runOnUiThread(new

                                                                    Runnable() {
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
     * Handles the clicks registered in setClickListeners by view id. An id without a case does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                // Same routing as isChecked, so change both together.
                if (getArguments().getBoolean("isViewOnly", false) && challenge.getStatus().equals("complete")) {
                    String challengeJson = new Gson().toJson(challenge);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedchallenge", challengeJson);
                    bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                    bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                    dashboardActivity.openScreen(81, bundle);
                } else if (getArguments().getBoolean("isViewOnly", false) && challenge.getStatus().equals("ongoing")) {
                    String challengeJson = new Gson().toJson(challenge);
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedchallenge", challengeJson);
                    bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                    bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                    dashboardActivity.openScreen(58, bundle);
                } else {
                    if (getArguments().getBoolean("fromdashboard")) {
                        if (AppConstants.wellnessGoal == 1) {
                            dashboardActivity.openScreen(55, null);
                        } else if (AppConstants.wellnessGoal == 2) {
                            dashboardActivity.openScreen(60, null);
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                        dashboardActivity.openScreen(56, bundle);
                    }
                }
                break;
            case R.id.btnJoin:
                // The tracker question is shown only when the server returned no tracker (or the
                // list has not loaded) and none has been linked locally. Otherwise joining starts
                // at once.
                if ((trackers == null || trackers.size() == 0) && AppConstants.challengeTracker == 0) {
                    trackerQuestionContainer.setVisibility(View.VISIBLE);
                } else {
                    registerParticipant();
                }
                break;
            case R.id.txtAddTracker:
                trackerQuestionContainer.setVisibility(View.VISIBLE);
                break;
            // imgCloseTracker and btnNextTime both just hide the connect-tracker panel.
            case R.id.imgCloseTracker:
                connectTrackerContainer.setVisibility(View.GONE);
                break;
            case R.id.btnNextTime:
                connectTrackerContainer.setVisibility(View.GONE);
                break;
            case R.id.imgCloseQuestion:
                trackerQuestionContainer.setVisibility(View.GONE);
                break;
            // Replaces the question panel with the SDK tracker chooser, whose two options start
            // connectGoogleFit or the Samsung Health connection.
            case R.id.btnYes:
                trackerQuestionContainer.setVisibility(View.GONE);
                sdkTrackersContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.btnNo:
                // Declared in the switch block, so this variable stays in scope for the later
                // cases, which assign it before use. challengeJson at imgClose is shared with
                // btnOkay the same way. Moving this case below those cases would stop them
                // compiling.
                Bundle bundle = new Bundle();
                // Forwards the original argument string rather than re-serialising challenge.
                bundle.putString("selectedchallenge", getArguments().getString("selectedchallenge"));
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                dashboardActivity.openScreen(53, bundle);
                break;
            case R.id.btnSkip:
                sdkTrackersContainer.setVisibility(View.GONE);
                break;
            case R.id.containerGoogleFit:
                connectGoogleFit();
                break;
            case R.id.containerSamsungHealth:
                // The overlay shown here is hidden by whichever healthCallback method fires.
                dashboardActivity.showLoadingMessage();
                // A fresh store replaces any earlier one on each tap. connectService reports back
                // through healthCallback.
                healthDataClient = new HealthDataStore(dashboardActivity, healthCallback);
                healthDataClient.connectService();
                break;
            case R.id.btnMaybeLater:
                trackerQuestionContainer.setVisibility(View.GONE);
                break;
            case R.id.imgClose:
                // imgClose and btnOkay do the same thing: they open screen 58 with the
                // re-serialised challenge and both origin flags.
                String challengeJson = new Gson().toJson(challenge);
                bundle = new Bundle();
                bundle.putString("selectedchallenge", challengeJson);
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                dashboardActivity.openScreen(58, bundle);
                break;
            case R.id.btnOkay:
                challengeJson = new Gson().toJson(challenge);
                bundle = new Bundle();
                bundle.putString("selectedchallenge", challengeJson);
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                dashboardActivity.openScreen(58, bundle);
                break;
            case R.id.btnViewRewards:
                bundle = new Bundle();
                // Stores wellnessGoal as an int under "fromchallenge", a key that the other
                // bundles here fill with a boolean.
                bundle.putInt("fromchallenge", AppConstants.wellnessGoal);
                dashboardActivity.openScreen(71, bundle);
                break;
        }
    }

    /**
     * A non-OK result for any request code shows the account alert. For example, backing out of
     * the Fit consent screen returns RESULT_CANCELED and lands there. OK results act only on
     * googleFitRequestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("print", "okay1 " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == googleFitRequestCode) {
                // These are the same success steps as in connectGoogleFit, ending with setTracker
                // posting "google_fit".
                AppConstants.connectedTracker = 2;
                AppConstants.challengeTracker = 2;
                UserPrefs prefs = new UserPrefs(dashboardActivity);
                prefs.setTrackerKey(2);
                prefs.setSamsungGoogleTrackerChallenge(2);
                sdkTrackersContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Google Fit is successfully connected.", dashboardActivity, true);
                setTracker("google_fit");
            }
        } else {
            AppUtils.showAlertIf("Please select an account to continue.", dashboardActivity, true);
        }
    }

    /**
     * Posts the member code, user number and challenge code as a form; all but the challenge code
     * come from AppState.profile. It shows no overlay of its own and relies on the one
     * registerParticipant started, which each branch below either hides or hands on to
     * joinWithPoints.
     */
    public void joinChallenge() {
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("membercode", String.valueOf(AppState.profile.memberCode));
        formBuilder.add("userno", String.valueOf(AppState.profile.userNo));
        formBuilder.add("challengecode", String.valueOf(challenge.getChallengeCode()));
        RequestBody formBody = formBuilder.build();
        ApiRequestBuilder
                .create(AppConfig.mobilePortalUrl + "wellness/joinchallenge")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.authHeader)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.debug("print", "join challenge tcc: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            dashboardActivity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (body.contains("success")) {
                                                // optInt gives 0 when "joinpoints" is missing or not
                                                // a number, so such a join skips joinWithPoints. A
                                                // value of 20, for example, calls
                                                // joinWithPoints(20).
                                                int points = json.optJSONObject("data").optInt("joinpoints");
                                                if (points > 0) {
                                                    joinWithPoints(points);
                                                } else {
                                                    dashboardActivity.hideLoading();
                                                    String challengeJson = new Gson().toJson(challenge);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("selectedchallenge", challengeJson);
                                                    bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                                                    bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                                                    // Without points, the join ends by opening screen 58
                                                    // with the re-serialised challenge.
                                                    dashboardActivity.openScreen(58, bundle);
                                                }
                                            } else {
                                                // The two checks are independent. A body with both
                                                // "message" and "status_code" shows two alerts, and
                                                // one with neither just hides the overlay.
                                                if (body.contains("message")) {
                                                    dashboardActivity.hideLoading();
                                                    AppUtils.showAlertIf(json.optString("message"), dashboardActivity, true);
                                                }
                                                if (body.contains("status_code")) {
                                                    JSONObject jsonObject = json.optJSONObject("status_code");
                                                    dashboardActivity.hideLoading();
                                                    AppUtils.showAlertIf(jsonObject.optString("reason"), dashboardActivity, true);
                                                } else {
                                                    dashboardActivity.hideLoading();
                                                }
                                            }
                                        }
                                    });
                        } catch (final JSONException e) {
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
     * First step of the join, started by btnJoin. It registers the user as a participant on the
     * tracker API, keyed by the challenge id, whereas joinChallenge uses the challenge code. Only
     * a body without "error_code" moves on to joinChallenge.
     */
    public void registerParticipant() {
        dashboardActivity.showLoadingMessage();
        Logger.debug("print", AppConfig.trackerApiUrl + "challenges/" + challenge.getChallengeId() + "/participants/" + AppState.profile.userId);
        RequestBody formBody = RequestBody.create("", null);
        ApiRequestBuilder
                .create(AppConfig.trackerApiUrl + "challenges/" + challenge.getChallengeId() + "/participants/" + AppState.profile.userId)
                .postBody(formBody)
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.debug("print", "join challenges trictrac: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A body without "error_code" is taken as success whatever
                                    // else it holds.
                                    if (body.contains("error_code")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(json.optString("error_message"), dashboardActivity);
                                    } else {
                                        joinChallenge();
                                    }
                                }
                            });
                        } catch (final JSONException e) {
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
     * Asks Samsung Health for read access to exercise and step-count data over dashboardActivity.
     * Samsung Health is recorded only if no key in the result map is false. If the request cannot
     * be issued, the exception is only logged and nothing more is shown; the overlay was already
     * hidden in onConnected.
     */
    public void requestSamsungPermissions() {
        requestedPermissions.add(new HealthPermissionManager.PermissionKey("com.samsung.health.exercise", HealthPermissionManager.PermissionType.READ));
        requestedPermissions.add(new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ));
        HealthPermissionManager pmsManager = new HealthPermissionManager(healthDataClient);
        try {
            // Ask the user for the read permissions this application needs
            pmsManager.requestPermissions(requestedPermissions, dashboardActivity).setResultListener(new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
                @Override
                public void onResult(HealthPermissionManager.PermissionResult result) {
                    // Runs after the user answers the Samsung Health permission screen.
                    Logger.debug("WellnessApp", "Permission callback is received.");
                    Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();
                    // One denied key is enough to reject the link. For example, step count granted
                    // but exercise denied shows the grant-all alert.
                    if (resultMap.containsValue(Boolean.FALSE)) {
                        AppUtils.showAlertIf("Please grant all permissions.", dashboardActivity, true);
                    } else {
                        AppConstants.connectedTracker = 1;
                        AppConstants.challengeTracker = 1;
                        UserPrefs prefs = new UserPrefs(dashboardActivity);
                        prefs.setTrackerKey(1);
                        prefs.setSamsungGoogleTrackerChallenge(1);
                        sdkTrackersContainer.setVisibility(View.GONE);
                        AppUtils.showAlertIf("Samsung Health is successfully connected.", dashboardActivity, true);
                        setTracker("samsung_health");
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("WellnessApp", "Permission setting fails.", e);
        }
    }

    /**
     * Needs the view fields from findViews, so it must run after that method. Every view
     * registered here routes to onClick.
     */
    protected void setClickListeners() {
        closeImage.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        viewRewardsButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        connectTrackerButton.setOnClickListener(this);
        nextTimeButton.setOnClickListener(this);
        closeTrackerImage.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        samsungHealthContainer.setOnClickListener(this);
        googleFitContainer.setOnClickListener(this);
        maybeLaterButton.setOnClickListener(this);
        closeQuestionImage.setOnClickListener(this);
    }

    /**
     * Tells the tracker API which tracker this user now uses; the link paths pass "samsung_health"
     * or "google_fit". It shows the overlay again, then hides it or reports "error_code" from the
     * response. The AppConstants and UserPrefs values are written before this call, so a failure
     * here leaves them in place.
     */
    public void setTracker(String type) {
        dashboardActivity.showLoadingMessage();
        RequestBody formBody = RequestBody.create("", null);
        ApiRequestBuilder
                .create(AppConfig.trackerApiUrl + "users/" + AppState.profile.userId + "/trackers/" + type)
                .postBody(formBody)
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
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
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.debug("print", "setTracker: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("error_code")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(json.optString("error_message"), dashboardActivity);
                                    } else {
                                        // Success only hides the overlay. The tracker image and
                                        // label refresh on the next loadTrackers, not from this
                                        // response.
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });
                        } catch (final JSONException e) {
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
     * Reads the challenge from the arguments, fills the header views and the date range, and ends
     * by calling loadTrackers. Each new view therefore starts the tracker and team requests again.
     */
    protected void bindChallengeData() {
        // Gson returns null for a null string, so the "selectedchallenge" argument must be
        // present, since the next line reads challenge straight away.
        challenge = new Gson().fromJson(getArguments().getString("selectedchallenge"), Challenge.class);
        ImageLoader.getInstance().displayImage(challenge.getImageUrl(), challengeImage, imageOptions);
        titleText.setText(challenge.getTitle());
        descriptionText.setText(challenge.getDescription());
        // The output uses the full month name, the day without a leading zero and a four-digit
        // year in the default locale. The start and end dates are joined with " - ".
        SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy");
        // Input is read without a zone, in the device's default time zone. parse(String) need not
        // consume the whole text, so trailing fractions or offsets after the seconds are ignored.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        String target = decimalFormat.format(challenge.getTarget() / 1000);
        try {
            Date dateFrom = format1.parse(challenge.getStartDate());
            Date dateTo = format1.parse(challenge.getEndDate());
            String inputText = format.format(dateFrom) + " - " + format.format(dateTo);
            durationText.setText(inputText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        loadTrackers();
    }

    /**
     * Must run first. It sets dashboardActivity, which every later method uses, and hands it to
     * ApiRequestBuilder before any request starts.
     */
    protected void findViews() {
        dashboardActivity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(dashboardActivity);
        trackerImage = (ImageView) rootView.findViewById(R.id.imgTracker);
        trackerLabel = (TextView) rootView.findViewById(R.id.txtAddTacker);
        trackerList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        backImage = (ImageView) rootView.findViewById(R.id.imgBack);
        challengeImage = (ImageView) rootView.findViewById(R.id.imgView);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        durationText = (TextView) rootView.findViewById(R.id.txtDuration);
        descriptionText = (TextView) rootView.findViewById(R.id.txtDescription);
        connectTrackerContainer = (ConstraintLayout) rootView.findViewById(R.id.containerConnectTracker);
        connectTrackerButton = (Button) rootView.findViewById(R.id.btnConnectTracker);
        nextTimeButton = (Button) rootView.findViewById(R.id.btnNextTime);
        closeTrackerImage = (ImageView) rootView.findViewById(R.id.imgCloseTracker);
        trackerQuestionContainer = (ConstraintLayout) rootView.findViewById(R.id.containerTrackerQuestion);
        noButton = (Button) rootView.findViewById(R.id.btnNo);
        yesButton = (Button) rootView.findViewById(R.id.btnYes);
        sdkTrackersContainer = (ConstraintLayout) rootView.findViewById(R.id.containerSDKTrackers);
        samsungHealthContainer = (LinearLayout) rootView.findViewById(R.id.containerSamsungHealth);
        googleFitContainer = (LinearLayout) rootView.findViewById(R.id.containerGoogleFit);
        skipButton = (Button) rootView.findViewById(R.id.btnSkip);
        maybeLaterButton = (Button) rootView.findViewById(R.id.btnMaybeLater);
        closeQuestionImage = (ImageView) rootView.findViewById(R.id.imgCloseQuestion);
        pointsContainer = (ConstraintLayout) rootView.findViewById(R.id.containerPoints);
        rewardsMessageLabel = (TextView) rootView.findViewById(R.id.lblRewardsMessage);
        closeImage = (ImageView) rootView.findViewById(R.id.imgClose);
        okayButton = (Button) rootView.findViewById(R.id.btnOkay);
        viewRewardsButton = (Button) rootView.findViewById(R.id.btnViewRewards);
    }

    /**
     * The order is required: findViews sets the activity and view fields, setClickListeners needs
     * those views, and bindChallengeData fills them and starts the network chain. Each recreation
     * of the view repeats all three, including the requests.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment's returned view is attached to
        // the container by the fragment framework.
        rootView = inflater.inflate(R.layout._2fragment_challenges_group, container, false);

        findViews();
        setClickListeners();
        bindChallengeData();
        return rootView;
    }


}
