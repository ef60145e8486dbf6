/*
 * Shows one challenge team's details and lets the user join it, optionally after linking a step
 * tracker through Samsung Health or Google Fit. onCreateView runs bindViews, setClickListeners and
 * initChallengeData in that order; the last decodes the challenge passed in the arguments, fills
 * the header and starts loadMyTrackers. A single onClick drives the overlay panels (tracker
 * question, tracker chooser, points) and navigates with activity.openScreen, copying origin flags
 * from the arguments. Linking a tracker writes 1 (Samsung Health) or 2 (Google Fit) into
 * AppConstants and UserPrefs and posts the type through setTracker; joining posts to the portal
 * and, when points are granted, showEarnedPoints reloads profile and member data before the points
 * panel appears. Network callbacks arrive on OkHttp threads and touch views only inside
 * activity.runOnUiThread.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import androidx.core.content.PermissionChecker;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.UserPrefs;

import app.config.AppConstants;
import app.config.AppState;
import app.config.MemberInfo;
import app.config.UserProfile;

import app.config2.AppConfig;

import com.google.gson.Gson;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthDataStore.ConnectionListener;

import com.google.android.gms.fitness.FitnessOptions;

import vh.Challenge;
import vh.Tracker;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One onClick serves every view registered in setClickListeners, branching on the view id. The
 * Checkable contract is met by isChecked, which reopens screen 91 with the challenge and origin
 * flags from the arguments and returns true.
 */
public class ChallengeTeamJoinFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Formatted end date set by initChallengeData and read by the no-points message in
     * joinChallengeTeam; it stays the empty string when either date fails to parse.
     */
    String endDate = "";

    /**
     * Every view field is assigned in bindViews from rootView, so all of them are null until
     * onCreateView has run it.
     */
    private ImageView backImage, challengeImage, nextImage, closeImage, closeQuestionImage, closeTrackerImage;
    private DashboardActivity activity;
    private TextView titleText, durationText, participantsLabel, rewardsMessageText;
    private Button skipButton, connectTrackerButton, trackerSettingsButton, nextTimeButton, yesButton, noButton, joinButton, maybeLaterButton, okayButton, viewRewardsButton;
    /**
     * These panels overlay the team screen and are shown or hidden only by setting visibility:
     * trackerQuestionContainer asks whether to link a tracker, sdkTrackersContainer offers the two
     * SDKs, and pointsContainer shows the join result.
     */
    private ConstraintLayout trackerQuestionContainer, connectTrackerContainer, sdkTrackersContainer, pointsContainer, participantsContainer;
    private LinearLayout samsungHealthContainer, googleFitContainer;
    private View rootView;

    /**
     * Decoded from the "selectedchallenge" argument; screens 93 and 94 get it re-encoded with
     * Gson, while back navigation passes the original argument string unchanged.
     */
    private Challenge challenge;

    /**
     * Kept as a field, so the keys added by requestSamsungHealthPermissions stay in the set across
     * taps.
     */
    private Set<PermissionKey> permissionSet = new HashSet<>();
    /**
     * Request code for the ACTIVITY_RECOGNITION runtime request; onRequestPermissionsResult
     * ignores results carrying any other code.
     */
    private int permissionRequestCode = 1001;
    /**
     * Request code for the Google Fit consent flow; onActivityResult records the link only when
     * this code comes back with RESULT_OK.
     */
    private int googleFitRequestCode = 2002;
    /**
     * Rebuilt before each use with the same three read-only data types; the account lookup and the
     * permission check must get the same options for hasPermissions to reflect what was granted.
     */
    FitnessOptions fitnessOptions;

    /**
     * Lets Universal Image Loader serve the challenge image from its memory or disk cache on later
     * displays.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Null until loadMyTrackers gets a response without "error_code"; the join click treats null
     * the same as an empty list.
     */
    ArrayList<Tracker> trackers;

    /**
     * teamCode is sent with the join request and to the participants screen; participants is only
     * forwarded to screens 53 and 94.
     */
    private int teamCode = 0, participants = 0;
    /**
     * Taken from the arguments and shown as the first line of the title.
     */
    private String teamName;

    /**
     * Replaced by a new HealthDataStore on each Samsung Health tap; the connection listener and
     * both permission helpers act on whichever instance is current.
     */
    private HealthDataStore samsungHealthService;

    /**
     * Completes the Google Fit link after the consent flow started by
     * GoogleSignIn.requestPermissions. Only RESULT_OK with googleFitRequestCode records tracker 2;
     * RESULT_OK with another code does nothing, and any non-OK result, whatever its code, shows
     * the account prompt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.info("print","okay1 "+resultCode);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == googleFitRequestCode) {
                // connectedTracker and challengeTracker both hold the chosen tracker: 1 after
                // Samsung Health connects, 2 after Google Fit. The tracker-settings and join clicks
                // read them, so both must be set together. The same number is written to UserPrefs
                // below.
                AppConstants.connectedTracker = 2;
                AppConstants.challengeTracker = 2;

                // The same five steps appear twice more in connectGoogleFit and, with 1 and
                // "samsung_health", twice in the Samsung code; a change to one copy has to be made
                // in all of them.
                UserPrefs userPrefs = new UserPrefs(activity);
                userPrefs.setTrackerKey(2);
                userPrefs.setSamsungGoogleTrackerChallenge(2);

                // Hiding the chooser returns the user to the team screen before the alert and the
                // server call.
                sdkTrackersContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Google Fit is successfully connected.", activity, true);

                // Registers the tracker type with the tracker API; the local values above are
                // already set whether or not that call succeeds.
                setTracker("google_fit");
            }
        } else {
            // Reached for any request code, since the request code is tested only inside the
            // RESULT_OK branch.
            AppUtils.showAlertIf("Please select an account to continue.", activity, true);
        }
    }

    /**
     * Receives the ACTIVITY_RECOGNITION result requested by connectGoogleFit on Android 10 and
     * later, then continues into the Google Fit consent flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode) {
            Logger.info("print","entering permission");
            // Only one permission is requested, so the first grant result decides; an empty array
            // is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Activity Recognition permission granted, initialize Google Fit

                Logger.info("print","granted");

                fitnessOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .build();

                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), fitnessOptions);
                // When the account already holds all three read scopes, this branch makes no
                // request and leaves the stored tracker values as they were.
                if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                    // The consent result returns through this fragment's onActivityResult under
                    // googleFitRequestCode, which is where tracker 2 gets recorded.
                    GoogleSignIn.requestPermissions(
                            this, googleFitRequestCode,
                            account,
                            fitnessOptions);
                }

            } else {
                // Activity Recognition permission denied, show an error message
                AppUtils.showAlertIf("Please grant the permission to continue.", activity, true);
            }
        }
    }

    /**
     * Dispatches every registered click by view id. Navigation cases build a Bundle from the
     * fragment arguments and hand it to activity.openScreen with a screen number; the panel cases
     * only change visibility.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Screen 91 gets the untouched "selectedchallenge" string and both origin flags;
            // isChecked builds the same bundle.
            case R.id.imgBack: {
                Bundle bundle = new Bundle();
                bundle.putString("selectedchallenge", getArguments().getString("selectedchallenge"));
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                activity.openScreen(91, bundle);
            }
            break;
            // A tracker value of 1 or 2 means one is already linked, so the user confirms before
            // the question panel reopens; Yes shows the panel and No only dismisses. With no
            // tracker (0) the panel opens directly.
            case R.id.btnTrackerSettings: {

                if(AppConstants.connectedTracker==1 || AppConstants.connectedTracker==2){
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Changing tracker will overwrite your Progress data. Do you want to continue?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            trackerQuestionContainer.setVisibility(View.VISIBLE);
                        }
                    });

                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AppUtils.styleAlertButtons(builder, activity);
                }else{
                    trackerQuestionContainer.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.txtAddTracker:
                trackerQuestionContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.btnViewRewards:
                Bundle bundle8 = new Bundle();
                // Screen 71 receives "fromchallenge" as an int holding
                // AppConstants.wellnessGoal, not the boolean stored under this key elsewhere.
                bundle8.putInt("fromchallenge", AppConstants.wellnessGoal);
                activity.openScreen(71, bundle8);
                break;
            case R.id.btnJoin:
                // The question panel shows only when the server lists no trackers (or the list has
                // not loaded) and no tracker was connected in this app state (challengeTracker 0).
                // Otherwise the join request goes out.
                if ((trackers == null || trackers.size() == 0) && AppConstants.challengeTracker == 0) {
                    trackerQuestionContainer.setVisibility(View.VISIBLE);
                } else {
                    joinChallengeTeam();
                }
                break;
            // imgClose and btnOkay build the same bundle and both open screen 93, carrying the
            // re-encoded challenge plus the team code and name from the arguments.
            case R.id.imgClose:
                String challengeText = new Gson().toJson(challenge);
                Bundle bundle2 = new Bundle();
                bundle2.putString("selectedchallenge", challengeText);
                bundle2.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle2.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle2.putInt("teamcode", getArguments().getInt("teamcode"));
                bundle2.putString("teamname", getArguments().getString("teamname"));

                activity.openScreen(93, bundle2);
                break;
            case R.id.btnOkay:
                String challengeText2 = new Gson().toJson(challenge);
                Bundle bundle3 = new Bundle();
                bundle3.putString("selectedchallenge", challengeText2);
                bundle3.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle3.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle3.putInt("teamcode", getArguments().getInt("teamcode"));
                bundle3.putString("teamname", getArguments().getString("teamname"));

                activity.openScreen(93, bundle3);
                break;
            // Both controls only hide the connect-tracker panel.
            case R.id.btnNextTime:
            case R.id.imgCloseTracker:
                connectTrackerContainer.setVisibility(View.GONE);
                break;
            // Skipping closes the SDK chooser without recording any tracker.
            case R.id.btnSkip: {
                sdkTrackersContainer.setVisibility(View.GONE);
            }
            break;
            // Screen 53 gets the team code, member count and the flag fromjointeamchallenge. The
            // team name prefers the challenge's own team title; for example a title of "  " trims
            // to empty, so the "teamname" argument is sent instead.
            case R.id.btnNo: {
                Bundle bundle = new Bundle();
                bundle.putString("selectedchallenge", getArguments().getString("selectedchallenge"));
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle.putInt("teamcode", getArguments().getInt("teamcode"));
                bundle.putInt("participants", participants);

                if(challenge.getTeamTitle().trim().isEmpty()){
                    bundle.putString("teamname", getArguments().getString("teamname"));
                }else{
                    bundle.putString("teamname", challenge.getTeamTitle());
                }

                bundle.putBoolean("fromjointeamchallenge", true);

                activity.openScreen(53, bundle);
            }
            break;
            // Yes swaps the question panel for the chooser offering Samsung Health and Google Fit.
            case R.id.btnYes: {
                trackerQuestionContainer.setVisibility(View.GONE);
                sdkTrackersContainer.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.containerSamsungHealth: {
                activity.showLoadingMessage();
                // A new connector is created on each tap. The loading message shown here is hidden
                // by every ConnectionListener method.
                samsungHealthService = new HealthDataStore(activity, healthConnectionCallback);
                samsungHealthService.connectService();
            }
            break;
            case R.id.containerGoogleFit:
                connectGoogleFit();
                break;
            // Both close the question panel without joining or linking anything.
            case R.id.btnMaybeLater:
            case R.id.imgCloseQuestion: {
                trackerQuestionContainer.setVisibility(View.GONE);
            }
            break;
            // Screen 94 receives teamCode from the field, which initChallengeData copied from the
            // same "teamcode" argument the other cases read directly.
            case R.id.conParticipants: {
                String challengeText3 = new Gson().toJson(challenge);
                Bundle bundle = new Bundle();
                bundle.putString("selectedchallenge", challengeText3);
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle.putInt("teamcode", teamCode);
                bundle.putInt("participants", participants);
                bundle.putString("teamname", getArguments().getString("teamname"));

                activity.openScreen(94, bundle);
            }
            break;

        }
    }

    /**
     * Must run first in onCreateView, because setClickListeners and initChallengeData dereference
     * the fields assigned here. The cast means the fragment only works inside DashboardActivity;
     * any other host makes it throw ClassCastException.
     */
    protected void bindViews() {
        activity = (DashboardActivity) getActivity();
        // Hands the activity to ApiRequestBuilder before any request in this class is created.
        ApiRequestBuilder.setAppContext(activity);

        participantsContainer = rootView.findViewById(R.id.conParticipants);
        joinButton = rootView.findViewById(R.id.btnJoin);
        participantsLabel = rootView.findViewById(R.id.lblParticipants);

        backImage = rootView.findViewById(R.id.imgBack);
        challengeImage = rootView.findViewById(R.id.imgView);
        nextImage = rootView.findViewById(R.id.imgNext);
        titleText = rootView.findViewById(R.id.txtTitle);
        durationText = rootView.findViewById(R.id.txtDuration);

        connectTrackerContainer = rootView.findViewById(R.id.containerConnectTracker);
        connectTrackerButton = rootView.findViewById(R.id.btnConnectTracker);
        trackerSettingsButton = rootView.findViewById(R.id.btnTrackerSettings);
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
        rewardsMessageText = rootView.findViewById(R.id.lblRewardsMessage);
        closeImage = rootView.findViewById(R.id.imgClose);
        okayButton = rootView.findViewById(R.id.btnOkay);
        viewRewardsButton = rootView.findViewById(R.id.btnViewRewards);
    }

    /**
     * Registers this fragment for each view bound in bindViews, so all these clicks arrive in
     * onClick.
     */
    protected void setClickListeners() {
        trackerSettingsButton.setOnClickListener(this);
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
        joinButton.setOnClickListener(this);
        participantsContainer.setOnClickListener(this);
    }

    /**
     * Reads the challenge, team code, member count and team name from the arguments, fills the
     * image, title and date range, then starts loadMyTrackers. It needs a non-null arguments
     * Bundle and views already bound.
     */
    protected void initChallengeData() {

        // Gson maps the JSON text from the arguments onto the Challenge object that every later
        // step reads.
        challenge = new Gson().fromJson(getArguments().getString("selectedchallenge"), Challenge.class);
        teamCode = getArguments().getInt("teamcode");
        participants = getArguments().getInt("participants");
        teamName = getArguments().getString("teamname");

        // The image loads asynchronously, so it may appear after the rest of the view is filled.
        ImageLoader.getInstance().displayImage(challenge.getImageUrl(), challengeImage, imageOptions);

        // Two lines: team name, then challenge title.
        titleText.setText(teamName + "\n" + challenge.getTitle());

        // receivingFormat reads the server's date-time text and originalFormat writes it as month
        // name, day and year; neither sets a time zone or locale, so the device defaults apply to
        // both.
        SimpleDateFormat originalFormat = new SimpleDateFormat("MMMM d, yyyy");
        SimpleDateFormat receivingFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        decimalFormat.format(challenge.getTarget() / 1000);
        String parsedStartDate = "";
        String parsedEndDate = "";

        // A ParseException from either date skips the rest of the block: the duration keeps its
        // layout text, endDate stays empty, and the error is only printed.
        try {
            parsedStartDate = originalFormat.format(receivingFormat.parse(challenge.getStartDate()));

            parsedEndDate = originalFormat.format(receivingFormat.parse(challenge.getEndDate()));

            durationText.setText(parsedStartDate + " - " + parsedEndDate);

            // The no-points join message later embeds this value.
            endDate = parsedEndDate + "";

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Started last, after the views are filled; its callback only sets the trackers list and
        // hides the loading message.
        loadMyTrackers();
    }

    /**
     * Passed to every HealthDataStore created in onClick. Each method hides the loading message
     * shown before connectService; onConnected then either records tracker 1 or asks for
     * permissions, and onConnectionFailed hands the error to showSamsungHealthError.
     */
    private final ConnectionListener healthConnectionCallback = new ConnectionListener() {

        @Override
        public void onDisconnected() {
            activity.hideLoading();
            Logger.info("WellnessApp", "Health data service is disconnected.");
            // Reconnects on the same store right after a disconnect; the loading message is not
            // shown again for this attempt.
            samsungHealthService.connectService();
        }

        @Override
        public void onConnected() {
            activity.hideLoading();
            Logger.info("WellnessApp", "Health data service is connected.");

            // Only the step-count key is checked here, while requestSamsungHealthPermissions asks
            // for both exercise and step count.
            boolean hasPermission = checkSamsungHealthPermission();

            if (hasPermission) {
                // Permissions are already granted
                Logger.info("WellnessApp", "Permission Acquired");

                // Samsung Health is tracker 1 in both AppConstants fields and in UserPrefs; the
                // same steps follow a successful permission request below.
                AppConstants.connectedTracker = 1;
                AppConstants.challengeTracker = 1;

                UserPrefs userPrefs = new UserPrefs(activity);
                userPrefs.setTrackerKey(1);
                userPrefs.setSamsungGoogleTrackerChallenge(1);

                sdkTrackersContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Samsung Health is successfully connected.", activity, true);

                setTracker("samsung_health");

            } else {
                // Permissions are not granted
                // Request permissions

                requestSamsungHealthPermissions();
            }
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            Logger.info("WellnessApp", "Health data service is not available.");
            activity.hideLoading();
            showSamsungHealthError(error);
        }
    };

    /**
     * Asks for read access to exercise and step count through the SDK's permission screen. The
     * listener treats the link as made only when no key maps to FALSE, then repeats the tracker-1
     * steps of onConnected; an exception from the request is logged and no alert is shown.
     */
    public void requestSamsungHealthPermissions() {
        // Both keys are added to the shared set on every call.
        permissionSet.add(new PermissionKey("com.samsung.health.exercise", HealthPermissionManager.PermissionType.READ));
        permissionSet.add(new PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ));
        HealthPermissionManager pmsManager = new HealthPermissionManager(samsungHealthService);

        try {
            // Show user permission UI for allowing user to change options
            pmsManager.requestPermissions(permissionSet, activity).setResultListener(new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
                @Override
                public void onResult(HealthPermissionManager.PermissionResult result) {
                    Logger.info("WellnessApp", "Permission callback is received.");
                    Map<PermissionKey, Boolean> resultMap = result.getResultMap();
                    // A single denied key blocks the link; for example step count granted and
                    // exercise refused gives a map containing FALSE, so the user sees the prompt
                    // and no tracker is recorded.
                    if (resultMap.containsValue(Boolean.FALSE)) {
                        AppUtils.showAlertIf("Please grant all permissions.", activity, true);

                    } else {
                        AppConstants.connectedTracker = 1;
                        AppConstants.challengeTracker = 1;

                        UserPrefs userPrefs = new UserPrefs(activity);
                        userPrefs.setTrackerKey(1);
                        userPrefs.setSamsungGoogleTrackerChallenge(1);

                        sdkTrackersContainer.setVisibility(View.GONE);
                        AppUtils.showAlertIf("Samsung Health is successfully connected.", activity, true);

                        setTracker("samsung_health");
                    }
                }
            });
        } catch (Exception e) {
            Logger.error("WellnessApp", "Permission setting fails.", e);
        }
    }

    /**
     * Answers whether step-count read access is already granted on the current
     * samsungHealthService; any exception yields false.
     */
    private boolean checkSamsungHealthPermission() {
        PermissionKey stepCountKey = new PermissionKey(
                "com.samsung.health.step_count",
                HealthPermissionManager.PermissionType.READ);

        HealthPermissionManager pmsManager = new HealthPermissionManager(samsungHealthService);

        try {
            // Check whether the permissions that this application needs have been granted
            Map<PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(
                    Collections.singleton(stepCountKey));
            // A missing entry makes get return null, whose unboxing throws a NullPointerException
            // inside the try, so that case also returns false.
            return resultMap.get(stepCountKey);
        } catch (Exception e) {
            Logger.error("WellnessApp", "Permission request fails.", e);
            return false;
        }
    }

    /**
     * Called from onConnectionFailed once the loading message is hidden; it is the only caller in
     * this class.
     */
    private void showSamsungHealthError(HealthConnectionErrorResult error) {
        // Only resolvable errors get the dialog, whose OK button passes the error to resolve().
        // Codes not listed get the generic message.
        if (error.hasResolution()) {
            String message = "";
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
            // Not cancelable, so the dialog closes only through Ok, which starts the resolution.
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // hasResolution is read again when the button is pressed, before resolve opens
                    // what the SDK offers for that error.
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

    //Google SDK
    //=========================================================================================================

    private void connectGoogleFit() {
        // Three paths reach the same consent check: permission already granted, Android below 10
        // where the runtime request is skipped, or Android 10 and later where requestPermissions
        // defers the rest to onRequestPermissionsResult. When consent already exists, tracker 2 is
        // recorded at once; otherwise the consent flow finishes in onActivityResult.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted, request it

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Logger.info("print","request");
                // Calling the fragment's requestPermissions routes the result to this fragment's
                // onRequestPermissionsResult rather than to the activity.
                requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION}, permissionRequestCode);
            } else {
                // No runtime permission needed below Android 10, initialize Google Fit
                fitnessOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .build();

                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), fitnessOptions);
                if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                    GoogleSignIn.requestPermissions(
                            this, googleFitRequestCode,
                            account,
                            fitnessOptions);
                } else {
                    // Consent was given earlier, so the link is recorded without opening any
                    // screen.
                    AppConstants.connectedTracker = 2;
                    AppConstants.challengeTracker = 2;

                    UserPrefs userPrefs = new UserPrefs(activity);
                    userPrefs.setTrackerKey(2);
                    userPrefs.setSamsungGoogleTrackerChallenge(2);

                    sdkTrackersContainer.setVisibility(View.GONE);
                    AppUtils.showAlertIf("Google Fit is successfully connected.", activity, true);

                    setTracker("google_fit");
                }
            }

            Logger.info("print","failed");


        } else {
            // Permission is already granted, initialize Google Fit
            fitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                    .build();

            GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), fitnessOptions);
            if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                        this, googleFitRequestCode,
                        account,
                        fitnessOptions);
            } else {
                // Same recording steps as the pre-Android-10 branch above.
                AppConstants.connectedTracker = 2;
                AppConstants.challengeTracker = 2;

                UserPrefs userPrefs = new UserPrefs(activity);
                userPrefs.setTrackerKey(2);
                userPrefs.setSamsungGoogleTrackerChallenge(2);

                sdkTrackersContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Google Fit is successfully connected.", activity, true);

                setTracker("google_fit");
            }
        }
    }

    //=========================================================================================================

    public void setTracker(String trackerType) {
        // Shows loading, POSTs to the tracker API, and on the UI thread hides loading, adding an
        // alert with error_message when the body mentions "error_code". It changes no local state;
        // callers record the tracker before calling it.
        activity.showLoadingMessage();
        // The tracker endpoint takes an empty POST body, and the tracker type is the last path
        // segment. For example, trackerApiUrl + "users/" + userId + "/trackers/google_fit".
        final RequestBody formBody = RequestBody.create("", null);

        // The URL is the tracker API base plus users/{userId}/trackers/{type}, and the tracker
        // API's own token replaces the auth header, unlike the portal calls that use
        // AppState.authToken.
        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "users/" + AppState.profile.userId + "/trackers/" + trackerType)
                .postBody(formBody)
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // Network failures land on an OkHttp thread; the alert is posted to the UI
                        // thread before any view is touched.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideLoading();
                                        AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body is read once, on the background thread, and the resulting
                        // string is captured by the UI runnable.
                        final String stringResponse = response.body().string();

                        Logger.info("print", "setTracker: " + stringResponse);

                        try {
                            // Invalid JSON goes to the catch below and gets the same connection
                            // alert as a network failure.
                            final JSONObject rootObject = new JSONObject(stringResponse);

                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The error test is a substring search over the whole
                                            // body rather than a key lookup.
                                            if (stringResponse.contains("error_code")) {
                                                activity.hideLoading();
                                                AppUtils.showAlert(rootObject.optString("error_message"), activity);
                                            } else {
                                                activity.hideLoading();
                                            }
                                        }
                                    });

                        } catch (final JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    private void refreshTrackers(){

    }

    /**
     * Fetches the user's trackers from the tracker API with the tracker token and stores them in
     * trackers on the UI thread. The join click then uses that list to decide between asking about
     * trackers and joining at once.
     */
    public void loadMyTrackers() {
        activity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "users/" + AppState.profile.userId + "/trackers")
                .startRequest()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideLoading();
                                        AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String stringResponse = response.body().string();

                        Logger.info("print", "getMyTrackers: " + stringResponse);

                        try {
                            final JSONObject rootObject = new JSONObject(stringResponse);

                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // A body containing "error_code" shows error_message
                                            // and leaves trackers unchanged, which keeps it null
                                            // on a first load.
                                            if (stringResponse.contains("error_code")) {
                                                activity.hideLoading();
                                                AppUtils.showAlert(rootObject.optString("error_message"), activity);
                                            } else {
                                                JSONArray trackersArray = rootObject.optJSONArray("items");
                                                // The list is replaced on each successful load and
                                                // assigned on the UI thread, where the join click
                                                // also reads it.
                                                trackers = Tracker.parseList(trackersArray);

                                                if (trackers.size() == 0) {
                                                    switch (AppConstants.challengeTracker){
                                                        case 0:
                                                            break;
                                                        case 1:
                                                            refreshTrackers();
                                                            break;
                                                        case 2:
                                                            refreshTrackers();
                                                            break;
                                                    }
                                                } else {
                                                    refreshTrackers();
                                                }
                                                // Loading is hidden only after the list is stored.
                                                activity.hideLoading();
                                            }
                                        }
                                    });

                        } catch (final JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Posts member code, user number, challenge code and team code to the portal's join endpoint.
     * AppConfig.useJoinChallengeV2 picks the endpoint and the field name: true gives
     * "wellness/joinchallengeteam/v2" with teamdetno, false gives "wellness/joinchallengeteam"
     * with teamcode. The same teamCode value is sent either way.
     */
    public void joinChallengeTeam() {
        activity.showLoadingMessage();

        String url = "";
        String param = "";

        if (AppConfig.useJoinChallengeV2) {
            url = AppConfig.mobilePortalUrl + "wellness/joinchallengeteam/v2";
            param = "teamdetno";

        } else {
            url = AppConfig.mobilePortalUrl + "wellness/joinchallengeteam";
            param = "teamcode";
        }

        // Member code and user number come from AppState.profile, so a profile must be loaded
        // before a join.
        FormBody formBody = new FormBody.Builder()
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("challengecode", String.valueOf(challenge.getChallengeCode()))
                .add(param, String.valueOf(teamCode))

                .build();

        Logger.info("print", "JOIN CHALLENGE API: " + url);
        Logger.info("print", "JOIN CHALLENGE PARAM: " + param);
        Logger.info("print", "JOIN CHALLENGE teamdetno: " + String.valueOf(teamCode));
        // Portal calls use the access token from AppState.authToken instead of the tracker token.
        ApiRequestBuilder.create(url)
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.accessToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideLoading();
                                        AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String stringResponse = response.body().string();

                        Logger.info("print", "wellness/joinchallengeteam: " + stringResponse);

                        try {
                            final JSONObject rootObject = new JSONObject(stringResponse);

                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checks run in order: "success" first, then lowercase
                                            // "message", capitalised "Message", and "status_code";
                                            // a body matching an earlier test never reaches the
                                            // later ones.
                                            if (stringResponse.contains("success")) {
                                                JSONObject objData = rootObject.optJSONObject("data");
                                                // joinpoints is read from the "data" object; optInt
                                                // gives 0 when the key is missing or not a number.
                                                int joinPoints = objData.optInt("joinpoints");

                                                // Example: joinpoints 50 leads to
                                                // showEarnedPoints(50), which keeps loading on until
                                                // its calls finish; joinpoints 0 shows the end-date
                                                // message with the rewards button hidden.
                                                if (joinPoints > 0) {
                                                    showEarnedPoints(joinPoints);
                                                } else {
                                                    rewardsMessageText.setText("The " + challenge.getTitle() + " is only until " + endDate + ". Good Luck!");
                                                    viewRewardsButton.setVisibility(View.GONE);
                                                    pointsContainer.setVisibility(View.VISIBLE);
                                                    activity.hideLoading();
                                                }
                                            } else if (stringResponse.contains("message")) {
                                                // The server's message text is shown as is.
                                                activity.hideLoading();
                                                AppUtils.showAlert(rootObject.optString("message"), activity);
                                            } else if (stringResponse.contains("Message")) {
                                                activity.hideLoading();
                                                AppUtils.showAlert(rootObject.optString("Message"), activity);
                                            } else if (stringResponse.contains("status_code")) {
                                                // For status_code the nested "reason" string is
                                                // shown.
                                                JSONObject statusCodeObj = rootObject.optJSONObject("status_code");
                                                activity.hideLoading();
                                                AppUtils.showAlert(statusCodeObj.optString("reason"), activity);
                                            }
                                        }
                                    });

                        } catch (final JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Reloads the current user from "me" and replaces AppState.profile, then, when the response
     * carries a non-zero member code, reloads member details from members/{code}/v3. Only when
     * that second call succeeds are the token, profile and member info saved, the activity's
     * points text refreshed and the points panel shown with the amount passed in.
     */
    protected void showEarnedPoints(int points) {
        activity.showLoadingMessage();

        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "me")
                .startRequest()
                .addAuthHeader(AppState.authToken.accessToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        final String stringResponse = response.body().string();

                        try {
                            final JSONObject rootObject = new JSONObject(stringResponse);
                            // The same "data" object feeds both the new UserProfile and the
                            // MemberInfo read below.
                            final JSONObject objData = rootObject.optJSONObject("data");

                            Logger.info("print", "me " + rootObject.toString());

                            activity.runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            // Here "message" is tested before "success", the
                                            // reverse of joinChallengeTeam, and a message only
                                            // shows a dialog whose OK dismisses it.
                                            if (stringResponse.contains("message")) {

                                                activity.hideLoading();
                                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                                builder.setCancelable(false);
                                                builder.setMessage(rootObject.optString("message"));

                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                });

                                                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                                alertDialog.show();

                                            } else if (stringResponse.contains("success")) {
                                                // AppState.profile is replaced at once, but
                                                // UserPrefs is written only after the member call
                                                // succeeds.
                                                AppState.profile = new UserProfile(objData);

                                                MemberInfo memberInfo = new MemberInfo(rootObject.optJSONObject("data"));
                                                int memberCode = memberInfo.memberCode;
                                                // The check uses the member code just parsed from
                                                // "me", while the URL below takes
                                                // AppState.memberInfo.memberCode, the member info
                                                // already held in memory. A code of 0 ends the chain
                                                // after hiding loading, with no points panel.
                                                if (memberCode != 0) {

                                                    ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3")
                                                            .startRequest()
                                                            .addAuthHeader(AppState.authToken.accessToken)
                                                            .enqueue(new Callback() {
                                                                @Override
                                                                public void onFailure(Call call, final IOException e) {
                                                                    activity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            activity.hideLoading();
                                                                            AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onResponse(Call call, final Response response) throws IOException {
                                                                    // Shadows the outer stringResponse and rootObject;
                                                                    // inside this callback both names refer to the
                                                                    // member response.
                                                                    final String stringResponse = response.body().string();

                                                                    try {
                                                                        final JSONObject rootObject = new JSONObject(stringResponse);

                                                                        Logger.info("print", "MEMBER: " + rootObject.toString());

                                                                        activity.runOnUiThread(
                                                                                new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // A message containing "error" gives the connection
                                                                                        // alert, one containing "Authorization" shows it and
                                                                                        // navigates to LandingActivity, and any other
                                                                                        // message is shown plainly; the "error" test wins
                                                                                        // when both words appear.
                                                                                        if (stringResponse.contains("message")) {
                                                                                            if (rootObject.optString("message").contains("error")) {
                                                                                                activity.hideLoading();
                                                                                                AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                                                                                            } else if (rootObject.optString("message").contains("Authorization")) {
                                                                                                activity.hideLoading();
                                                                                                AppUtils.showAlertAndNavigate(rootObject.optString("message"), activity, LandingActivity.class);
                                                                                            } else {
                                                                                                activity.hideLoading();
                                                                                                AppUtils.showAlert(rootObject.optString("message"), activity);
                                                                                            }
                                                                                        } else if (stringResponse.contains("status_code")) {
                                                                                            // status_code shows its reason in a dialog whose OK
                                                                                            // only dismisses it.
                                                                                            JSONObject statusCodeObject = rootObject.optJSONObject("status_code");
                                                                                            activity.hideLoading();
                                                                                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                                                                                            builder.setCancelable(false);
                                                                                            builder.setMessage(statusCodeObject.optString("reason"));

                                                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                                @Override
                                                                                                public void onClick(DialogInterface dialog, int id) {
                                                                                                    dialog.dismiss();
                                                                                                }
                                                                                            });

                                                                                            androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                                                                                            alertDialog.show();

                                                                                        } else {
                                                                                            // Anything without "message" or "status_code" counts
                                                                                            // as success.
                                                                                            AppState.memberInfo = new MemberInfo(rootObject.optJSONObject("data"));

                                                                                            // Persists token, profile and member info together
                                                                                            // so the stored user matches AppState.
                                                                                            new UserPrefs(activity).saveUserData(AppState.authToken,
                                                                                                    AppState.profile,
                                                                                                    AppState.memberInfo);

                                                                                            activity.showPointsText();
                                                                                            activity.hideLoading();

                                                                                            // Example: points 50 reads "With this you have
                                                                                            // earned 50pts." followed by the rewards hint, and
                                                                                            // the button to screen 71 is made visible.
                                                                                            rewardsMessageText.setText("With this you have earned " + points + "pts.\n\nYou may visit our Rewards page below to view which items you would like to Redeem.");
                                                                                            viewRewardsButton.setVisibility(View.VISIBLE);
                                                                                            pointsContainer.setVisibility(View.VISIBLE);
                                                                                        }
                                                                                    }
                                                                                });

                                                                    } catch (final JSONException e) {
                                                                        activity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            });
                                                } else {
                                                    // Member code 0: loading is hidden and nothing else
                                                    // happens.
                                                    activity.hideLoading();
                                                }
                                            } else {
                                                // A "me" body with neither "message" nor "success"
                                                // falls through to the connection alert.
                                                activity.hideLoading();
                                                AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                                            }
                                        }
                                    });

                        } catch (final JSONException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.hideLoading();
                                    AppUtils.showAlertAndNavigate(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Opens screen 91 with the original challenge string and both origin flags, the same as
     * imgBack, and returns true.
     */
    @Override
    public boolean isChecked() {
        Bundle b = new Bundle();
        b.putString("selectedchallenge", getArguments().getString("selectedchallenge"));
        b.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
        b.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));

        activity.openScreen(91, b);
        return true;
    }

    /**
     * The three setup calls must keep this order, since setClickListeners and initChallengeData
     * both read views that bindViews assigns.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout._2fragment_challenges_join_group,
                container, false);

        bindViews();
        setClickListeners();
        initChallengeData();

        return rootView;
    }

}
