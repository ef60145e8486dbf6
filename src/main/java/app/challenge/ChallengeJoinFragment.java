/*
 * Shows one challenge, received as JSON in the fragment arguments, and lets the user join it,
 * optionally after linking a step tracker. onCreateView finds and wires the views, fills them from
 * the parsed challenge and fetches the user's linked trackers. The join button either opens the
 * tracker question panel or starts the chain registerParticipant, then joinChallenge, then
 * awardPoints, where each network step starts only from the previous reply once it is back on the
 * UI thread. Linking goes through the Samsung Health connection and permission callbacks or
 * through the Android runtime permission and Google Fit sign-in permissions, and each success path
 * stores the tracker number in AppConstants and UserPrefs and then calls setTracker. The back
 * image and isChecked choose the next screen from the arguments and the challenge status.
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

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataType;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.config.AppConstants;
import app.config.AppState;
import app.config.MemberInfo;
import app.config.UserProfile;
import app.config2.AppConfig;
import app.util.AppUtils;
import app.util.ApiRequestBuilder;
import app.util.Checkable;
import app.util.UserPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;

import vh.Challenge;
import vh.Tracker;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;

import logging.Logger;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.google.android.gms.fitness.FitnessOptions;

/**
 * Acts as the click listener for every view wired in bindClickListeners, and implements Checkable
 * so the host can route its back action through isChecked.
 */
public class ChallengeJoinFragment extends Fragment implements View.OnClickListener, Checkable {
    /**
     * Set in findViews from getActivity(); every dialog, loading call and network callback here
     * uses it, so findViews has to run before any other method of this fragment.
     */
    private DashboardActivity activity;
    private View rootView;
    private ImageView backImage, challengeImage, trackerImage;
    private TextView titleText, durationText, addTrackerText, descriptionText;
    private Button joinButton;
    private ConstraintLayout connectTrackerContainer;
    private Button connectTrackerButton, nextTimeButton;
    private ImageView closeTrackerImage;
    private ConstraintLayout trackerQuestionContainer;
    private Button noButton, yesButton;
    private ConstraintLayout sdkTrackersContainer;
    private LinearLayout samsungHealthContainer, googleFitContainer;
    private Button skipButton, maybeLaterButton;
    private ImageView closeQuestionImage;
    private TextView rewardsMessageText;
    private ConstraintLayout pointsContainer;
    private ImageView closeImage;
    private Button okayButton, viewRewardsButton;
    /**
     * Parsed in populateChallenge from the "selectedchallenge" argument; its status drives join
     * visibility and back navigation, and its id and code go into the two join requests.
     */
    private Challenge challenge;
    /**
     * Stays null until loadTrackers gets a reply without "error_code"; the join button treats null
     * and an empty list the same way.
     */
    ArrayList<Tracker> trackers;
    /**
     * A new store is created on each tap of the Samsung Health row; the listener and both
     * permission methods use whichever instance is current.
     */
    private HealthDataStore samsungHealthClient;
    /**
     * Collects the keys passed to the permission request in requestSamsungHealthPermissions; as a
     * field it keeps earlier keys between requests.
     */
    private Set<HealthPermissionManager.PermissionKey> permissionSet = new HashSet<>();
    /**
     * Caches the challenge image in memory and on disk, so reopening this screen can show it
     * without downloading it again.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions imageOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Receives the outcome of connectService; each callback first hides the loading message that
     * was shown when the Samsung Health row was tapped.
     */
    private final HealthDataStore.ConnectionListener healthConnectionListener = new HealthDataStore.ConnectionListener() {

        // Connected to the health data service.
        @Override
        public void onConnected() {
            activity.hideLoading();
            Logger.log("HealthTrack", "Health data service is connected.");

            // If step-count read access is already held, the tracker is stored at once; otherwise
            // the permission dialog is requested, and its result listener repeats the same storing
            // steps when everything is granted.
            if (checkSamsungPermission()) {
                Logger.log("HealthTrack", "Permission Acquired");
                // Value 1 marks the samsung_health tracker. The join button reads challengeTracker
                // to decide whether to skip the tracker question, and it must stay in step with the
                // prefs keys below.
                AppConstants.connectedTracker = 1;
                AppConstants.challengeTracker = 1;
                UserPrefs prefs = new UserPrefs(activity);
                prefs.setTrackerKey(1);
                prefs.setSamsungGoogleTrackerChallenge(1);
                trackerImage.setImageResource(R.drawable.tracker_samsung_health);
                addTrackerText.setText("Samsung Health");
                sdkTrackersContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Samsung Health is successfully connected.", activity, true);
                // Also registers the choice with the tracker service; setTracker shows its own
                // loading message and reports its own errors.
                setTracker("samsung_health");
            } else {
                requestSamsungHealthPermissions();
            }
        }

        // The health data service is not available.
        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            Logger.log("HealthTrack", "Health data service is not available.");
            activity.hideLoading();
            // Picks a message from the error code and may offer the error's resolution to the
            // user.
            showHealthError(error);
        }

        // Disconnected from the health data service; connect again.
        @Override
        public void onDisconnected() {
            activity.hideLoading();
            Logger.log("HealthTrack", "Health data service is disconnected.");
            // A successful reconnect comes back through onConnected, so with permission held the
            // tracker is stored again and setTracker runs once more.
            samsungHealthClient.connectService();
        }
    };


    /**
     * Reports whether read access to step count is held; only this one key is checked, while
     * requestSamsungHealthPermissions asks for exercise as well.
     */
    private boolean checkSamsungPermission() {
        Map<HealthPermissionManager.PermissionKey, Boolean> resultMap;
        HealthPermissionManager.PermissionKey STEP_COUNT_READ = new HealthPermissionManager.PermissionKey(
                "com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ
        );
        // Create a permission manager for the connected store.
        HealthPermissionManager pmsManager = new HealthPermissionManager(samsungHealthClient);
        try {
            resultMap = pmsManager.isPermissionAcquired(Collections.singleton(STEP_COUNT_READ));
            // The map value is unboxed to boolean; a missing key throws inside the try, so like
            // any other exception it is caught and the method answers false, which makes the
            // caller request permissions.
            return resultMap.get(STEP_COUNT_READ);

        } catch (Exception e) {
            Logger.logError("HealthTrack", "Permission request fails.", e);
            return false;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout._2fragment_challenges_join, container, false);

        // Order matters: findViews sets activity and every view field, and bindClickListeners and
        // populateChallenge both read those fields.
        findViews();
        bindClickListeners();
        populateChallenge();

        return rootView;
    }

    protected void findViews() {
        // Stores the host activity in the field and also hands it to ApiRequestBuilder as its
        // context, before any request in this fragment is built.
        ApiRequestBuilder.setAppContext(activity = (DashboardActivity) getActivity());
        backImage = rootView.findViewById(R.id.imgBack);
        challengeImage = rootView.findViewById(R.id.imgView);
        titleText = rootView.findViewById(R.id.txtTitle);
        durationText = rootView.findViewById(R.id.txtDuration);
        addTrackerText = rootView.findViewById(R.id.txtAddTracker);
        descriptionText = rootView.findViewById(R.id.txtDescription);
        joinButton = rootView.findViewById(R.id.btnJoin);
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
        trackerImage = rootView.findViewById(R.id.imgTracker);
        maybeLaterButton = rootView.findViewById(R.id.btnMaybeLater);
        closeQuestionImage = rootView.findViewById(R.id.imgCloseQuestion);
        pointsContainer = rootView.findViewById(R.id.containerPoints);
        rewardsMessageText = rootView.findViewById(R.id.lblRewardsMessage);
        closeImage = rootView.findViewById(R.id.imgClose);
        okayButton = rootView.findViewById(R.id.btnOkay);
        viewRewardsButton = rootView.findViewById(R.id.btnViewRewards);
    }

    /**
     * Routes all sixteen clickable views to onClick, which tells them apart by view id.
     */
    protected void bindClickListeners() {
        closeImage.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        viewRewardsButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        addTrackerText.setOnClickListener(this);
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

    protected void populateChallenge() {
        // The arguments must carry "selectedchallenge" as Gson-compatible JSON for Challenge;
        // every later use of challenge depends on this parse.
        challenge = new com.google.gson.Gson().fromJson(getArguments().getString("selectedchallenge"), Challenge.class);
        // Join is hidden when the view-only flag is set or when the status is anything other than
        // "ongoing" or "upcoming"; for example a "complete" challenge opened normally still shows
        // no join button.
        if ((getArguments().getBoolean("isViewOnly", false)) ||
                (!challenge.getStatus().equals("ongoing") && !challenge.getStatus().equals("upcoming"))) {
            joinButton.setVisibility(View.GONE);
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(challenge.getImageUrl(), challengeImage, imageOptions);
        titleText.setText(challenge.getTitle());
        descriptionText.setText(challenge.getDescription());

        // The output pattern gives the full month name, the day without padding, a comma and a
        // four-digit year, and the range is joined with " - ".
        SimpleDateFormat out = new SimpleDateFormat("MMMM d, yyyy");
        // Both formats use the device's default locale and time zone; the input must match this
        // pattern exactly, with a literal T and no zone suffix, or parse throws.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date startDate = in.parse(challenge.getStartDate());
            Date endDate = in.parse(challenge.getEndDate());
            String dateJoined = out.format(startDate) + " - " + out.format(endDate);
            durationText.setText(dateJoined);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        // The tracker reply arrives later, so a join tap made before it lands sees trackers still
        // null and is handled as having no tracker.
        loadTrackers();
    }

    /**
     * Refreshes profile and member data after a join that earned points, then shows the points
     * panel; it chains a GET to "me" and, when a member code comes back, a second GET to
     * members/{code}/v3.
     */
    protected void awardPoints(int points) {
        activity.showLoadingMessage();
        final String API_URL = AppConfig.mobilePortalUrl + "me";
        ApiRequestBuilder.create(API_URL)
                .startRequest()
                .addAuthHeader(AppState.authToken.authHeader)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, final IOException exception) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                            }
                        });
                    }


                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        // The body is read once on the OkHttp thread and kept in a final local,
                        // since a response body can be consumed only once and the UI runnable
                        // needs it.
                        final String body = response.body().string();
                        try {
                            final JSONObject json = new JSONObject(body);
                            final JSONObject data = json.optJSONObject("data");
                            Logger.log("print", "me " + json.toString());
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The branch is chosen by substring search over the raw body:
                                    // any "message" text takes the alert branch before "success"
                                    // is looked at.
                                    if (body.contains("message")) {
                                        activity.hideLoading();
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        builder.setCancelable(false);
                                        builder.setMessage(json.optString("message"));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                        final AlertDialog dialog = builder.create();
                                        dialog.show();
                                    } else if (body.contains("success")) {
                                        // The profile is replaced from this reply before the
                                        // member lookup, so the later saveUserData writes the
                                        // refreshed profile.
                                        AppState.profile = new UserProfile(data);
                                        final MemberInfo memberInfo = new MemberInfo(json.optJSONObject("data"));
                                        // The member code parsed from this reply decides the next
                                        // step: zero skips the member request and goes straight to
                                        // screen 58 without the points panel.
                                        if (memberInfo.memberCode != 0) {
                                            // The path takes the member code already held in
                                            // AppState.memberInfo; AppState.memberInfo itself is
                                            // only replaced when this second reply arrives.
                                            final String API_URL = AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3";
                                            ApiRequestBuilder.create(API_URL)
                                                    .startRequest()
                                                    .addAuthHeader(AppState.authToken.authHeader)
                                                    .enqueue(new okhttp3.Callback() {
                                                        @Override
                                                        public void onFailure(okhttp3.Call call, final IOException exception) {
                                                            activity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    activity.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(okhttp3.Call call, Response response) throws IOException {
                                                            final String body = response.body().string();
                                                            try {
                                                                final JSONObject json = new JSONObject(body);
                                                                Logger.log("print", "MEMBER: " + json.toString());
                                                                activity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Checks run in order message, then status_code,
                                                                        // then success; inside the message case, text
                                                                        // containing "error" shows the connection alert,
                                                                        // text containing "Authorization" shows the message
                                                                        // and moves to LandingActivity, and anything else is
                                                                        // shown as it is.
                                                                        if (body.contains("message")) {
                                                                            String message = json.optString("message");
                                                                            if (message.contains("error")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertRes(R.string.internet_connection, activity);
                                                                            } else if (message.contains("Authorization")) {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlertAndNavigate(json.optString("message"), activity, LandingActivity.class);
                                                                            } else {
                                                                                activity.hideLoading();
                                                                                AppUtils.showAlert(message, activity);
                                                                            }
                                                                        } else if (body.contains("status_code")) {
                                                                            // The status object carries the reason shown in a
                                                                            // non-cancellable dialog that only dismisses itself.
                                                                            JSONObject status = json.optJSONObject("status_code");
                                                                            activity.hideLoading();
                                                                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                                                            builder.setCancelable(false);
                                                                            builder.setMessage(status.optString("reason"));
                                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                            final AlertDialog dialog = builder.create();
                                                                            dialog.show();
                                                                        } else {
                                                                            // Token, profile and member info are saved together,
                                                                            // so stored prefs match AppState after the refresh.
                                                                            AppState.memberInfo = new MemberInfo(json.optJSONObject("data"));
                                                                            UserPrefs prefs = new UserPrefs(activity);
                                                                            prefs.saveUserData(AppState.authToken,
                                                                                    AppState.profile, AppState.memberInfo);
                                                                            activity.showPointsText();
                                                                            activity.hideLoading();
                                                                            // For example, points 20 gives "With this you have
                                                                            // earned 20pts." followed by the rewards hint; no
                                                                            // space is placed between the number and "pts".
                                                                            rewardsMessageText.setText("With this you have earned " + points + "pts.\n\nYou may visit our Rewards page below to view which items you would like to Redeem.");
                                                                            // From this panel, okay and close both open screen
                                                                            // 58, and view rewards opens screen 71.
                                                                            pointsContainer.setVisibility(View.VISIBLE);
                                                                        }
                                                                    }
                                                                });
                                                            } catch (JSONException ex) {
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
                                            // With no member code the points panel is skipped and
                                            // the user goes straight to screen 58 with the
                                            // challenge.
                                            openWithChallenge(58);
                                        }

                                    } else {
                                        // A body with neither "message" nor "success" is treated
                                        // like a connection failure.
                                        activity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, activity);
                                    }
                                }
                            });
                        } catch (final JSONException ex) {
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
     * Fetches the trackers already linked to this user from the tracker service and keeps them in
     * trackers for the join button's check.
     */
    public void loadTrackers() {

        activity.showLoadingMessage();
        // trackerApiUrl is the base URL, and trackerAuthToken replaces the auth header, the same
        // pair used by registerParticipant and setTracker.
        final String API_URL = AppConfig.trackerApiUrl + "users/" + AppState.profile.userId + "/trackers";
        ApiRequestBuilder.create(API_URL)
                .startRequest()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, final IOException e) {
                        // Network failures come back on an OkHttp thread, so the UI work is posted
                        // to the main thread.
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
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.log("print", "getMyTrackers: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any "error_code" in the body shows the server's
                                    // error_message and leaves trackers as it was, null on the
                                    // first load.
                                    if (body.contains("error_code")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(json.optString("error_message"), activity);
                                    } else {
                                        JSONArray items = json.optJSONArray("items");
                                        // Replaces the list with whatever the "items" array parses
                                        // to; this only runs when the body holds no "error_code".
                                        trackers = Tracker.parseList(items);
                                        activity.hideLoading();
                                    }
                                }
                            });
                        } catch (final JSONException e) {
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

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.btnJoin:
                // check if tracker exists
                if ((trackers == null || trackers.size() == 0) && AppConstants.challengeTracker == 0) {
                    trackerQuestionContainer.setVisibility(View.VISIBLE);
                } else {
                    registerParticipant();
                }
                break;
            case R.id.txtAddTracker:
                // Tapping the tracker label opens the same question panel with no check of
                // existing trackers.
                trackerQuestionContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.btnNextTime:
            case R.id.imgCloseTracker:
                connectTrackerContainer.setVisibility(View.GONE);
                break;
            case R.id.btnMaybeLater:
            case R.id.imgCloseQuestion:
                trackerQuestionContainer.setVisibility(View.GONE);
                break;
            case R.id.btnYes:
                trackerQuestionContainer.setVisibility(View.GONE);
                // Yes swaps the question panel for the panel listing Samsung Health and Google
                // Fit.
                sdkTrackersContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.btnNo:
                bundle = new Bundle();
                // No opens screen 53, forwarding the original challenge string unchanged along
                // with both origin flags.
                bundle.putString("selectedchallenge", getArguments().getString("selectedchallenge"));
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                activity.openScreen(53, bundle);
                break;
            case R.id.containerSamsungHealth:
                activity.showLoadingMessage();
                // Each tap builds a new store bound to the shared listener; the outcome arrives in
                // onConnected or onConnectionFailed, which hide the loading started here.
                samsungHealthClient = new HealthDataStore(activity, healthConnectionListener);
                samsungHealthClient.connectService();
                break;
            case R.id.containerGoogleFit:
                // Starts the runtime permission and Google Fit permission flow; the tracker is
                // stored only after both are held.
                connectGoogleFit();
                break;
            case R.id.btnSkip:
                sdkTrackersContainer.setVisibility(View.GONE);
                break;
            case R.id.imgBack:
                // View-only with "complete" opens 81 and view-only with "ongoing" opens 58;
                // everything else goes by origin. isChecked repeats this logic, so change both
                // together.
                if ((getArguments().getBoolean("isViewOnly", false) && challenge.getStatus().equals("complete"))) {
                    openWithChallenge(81);
                } else if ((getArguments().getBoolean("isViewOnly", false) && challenge.getStatus().equals("ongoing"))) {
                    openWithChallenge(58);
                } else {
                    // check if from dashboard
                    if (getArguments().getBoolean("fromdashboard")) {
                        // From the dashboard, wellnessGoal 1 opens 55 and 2 opens 60; any other
                        // value opens nothing and leaves this screen showing.
                        if (AppConstants.wellnessGoal == 1)
                            activity.openScreen(55, null);
                        else if (AppConstants.wellnessGoal == 2)
                            activity.openScreen(60, null);
                    } else {
                        // Not from the dashboard: screen 56 gets only the "fromchallenge" flag,
                        // not the challenge.
                        bundle = new Bundle();
                        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                        activity.openScreen(56, bundle);
                    }
                }
                break;
            case R.id.btnOkay:
            case R.id.imgClose:
                // Both ways out of the points panel lead to screen 58 with the current challenge.
                openWithChallenge(58);
                break;
            case R.id.btnViewRewards:
                bundle = new Bundle();
                // Unlike the other screens, 71 receives "fromchallenge" as the int from
                // wellnessGoal rather than a boolean.
                bundle.putInt("fromchallenge", AppConstants.wellnessGoal);
                activity.openScreen(71, bundle);
                break;
        }
    }

    public void joinChallenge() {
        // The three form fields come from the cached profile and the parsed challenge, each sent
        // as its decimal string.
        final FormBody params = new FormBody.Builder()
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("challengecode", String.valueOf(challenge.getChallengeCode()))
                .build();
        final String API_URL = AppConfig.mobilePortalUrl + "wellness/joinchallenge";
        ApiRequestBuilder.create(API_URL)
                .postBody(params)
                .replaceAuthHeader(AppState.authToken.authHeader)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, final IOException e) {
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
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.log("print", "join challenge tcc: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("success")) {
                                        if(body.contains("success")){
                                            // optInt gives 0 when "joinpoints" is missing, which
                                            // takes the no-points path; for example joinpoints 0
                                            // goes straight to screen 58, while 15 runs
                                            // awardPoints with 15.
                                            int points = json.optJSONObject("data").optInt("joinpoints");
                                            if(points > 0)
                                                awardPoints(points);
                                            else {
                                                activity.hideLoading();
                                                openWithChallenge(58);
                                            }
                                        }
                                    } else {
                                        // Both checks below run: a body with "message" and
                                        // "status_code" shows two alerts, and a body with neither
                                        // only hides the loading message.
                                        if (body.contains("message")) {
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(json.optString("message"), activity, true);
                                        }
                                        if (body.contains("status_code")) {
                                            // The alert text comes from the "reason" field inside
                                            // the status object.
                                            JSONObject status = json.optJSONObject("status_code");
                                            activity.hideLoading();
                                            AppUtils.showAlertIf(status.optString("reason"), activity, true);
                                        } else {
                                            activity.hideLoading();
                                        }
                                    }
                                }
                            });
                        } catch (final JSONException e) {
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
     * Two-step join. The participant is first registered on the trackerApiUrl service, and
     * joinChallenge runs only when that reply has no "error_code". Any earlier failure stops the
     * chain before the mobile portal is called.
     */
    public void registerParticipant() {
        // Loading stays visible across the whole chain; each step hides it only on its own failure
        // or at the end.
        activity.showLoadingMessage();
        Logger.log("print", AppConfig.trackerApiUrl + "challenges/" + challenge.getChallengeId() + "/participants/" + AppState.profile.userId);
        // The POST carries no content, because the challenge id and user id both travel in the
        // path; the media type is null.
        final RequestBody emptyBody = RequestBody.create("", null);
        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "challenges/" + challenge.getChallengeId() + "/participants/" + AppState.profile.userId)
                .postBody(emptyBody)
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, final IOException e) {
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
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.log("print", "join challenges trictrac: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (body.contains("error_code")) {
                                        activity.hideLoading();
                                        // An "error_code" anywhere in the reply stops the chain
                                        // here, so the portal join never runs.
                                        AppUtils.showAlert(json.optString("error_message"), activity);
                                    } else {
                                        // join the challenge on the mobile portal
                                        joinChallenge();
                                    }
                                }
                            });
                        } catch (final JSONException e) {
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
     * Rebuilt with the same three read data types on each Google Fit path and kept here between
     * the calls that build it.
     */
    FitnessOptions fitOptions;
    /**
     * 1001 is matched in onRequestPermissionsResult and 2002 in onActivityResult; changing one
     * means changing the matching check.
     */
    private int permissionRequestCode = 1001;
    private int googleFitRequestCode = 2002;

    /**
     * Two gates: the ACTIVITY_RECOGNITION runtime permission, then Google Fit read access to
     * activity segments, step deltas and distance deltas through Google sign-in; the tracker is
     * stored only when both are held.
     */
    private void connectGoogleFit() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
            // The runtime permission is requested only from API 29 (Android 10) on; on older
            // releases the code goes straight to the Google Fit check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Logger.log("print", "request");
                String[] permissions = {
                        Manifest.permission.ACTIVITY_RECOGNITION,
                };
                // The fragment's own requestPermissions is used, so the result is delivered to
                // this fragment's onRequestPermissionsResult under code 1001.
                requestPermissions(permissions, permissionRequestCode);
            } else {
                fitOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .build();
                // Gets an account object tied to these fitness options, which hasPermissions and
                // requestPermissions then check and extend.
                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), fitOptions);
                if (!GoogleSignIn.hasPermissions(account, fitOptions)) {
                    // Passing this fragment makes the sign-in result come back to onActivityResult
                    // under code 2002, where the tracker is stored.
                    GoogleSignIn.requestPermissions(
                            this,
                            googleFitRequestCode,
                            account,
                            fitOptions);
                } else {
                    // Value 2 marks the google_fit tracker, the same number onActivityResult
                    // writes; the steps mirror the Samsung path.
                    AppConstants.connectedTracker = 2;
                    AppConstants.challengeTracker = 2;
                    UserPrefs prefs = new UserPrefs(activity);
                    prefs.setTrackerKey(2);
                    prefs.setSamsungGoogleTrackerChallenge(2);
                    trackerImage.setImageResource(R.drawable.tracker_google_fit);
                    addTrackerText.setText("Google Fit");
                    sdkTrackersContainer.setVisibility(View.GONE);
                    AppUtils.showAlertIf("Google Fit is successfully connected.", activity, true);
                    setTracker("google_fit");
                }
            }
            Logger.log("print", "failed");
        } else {
            // The runtime permission is already held, so only the Google Fit access check remains.
            fitOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                    .build();
            GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), fitOptions);
            if (!GoogleSignIn.hasPermissions(account, fitOptions)) {
                GoogleSignIn.requestPermissions(
                        this,
                        googleFitRequestCode,
                        account,
                        fitOptions);
            } else {
                AppConstants.connectedTracker = 2;
                AppConstants.challengeTracker = 2;
                UserPrefs prefs = new UserPrefs(activity);
                prefs.setTrackerKey(2);
                prefs.setSamsungGoogleTrackerChallenge(2);
                trackerImage.setImageResource(R.drawable.tracker_google_fit);
                addTrackerText.setText("Google Fit");
                sdkTrackersContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Google Fit is successfully connected.", activity, true);
                setTracker("google_fit");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Calls the superclass first, then handles only code 1001; other request codes pass
        // through untouched.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == permissionRequestCode) {
            Logger.log("print", "entering permission");
            // Only the first result is read, because exactly one permission was requested; an
            // empty array, as on a cancelled dialog, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.log("print", "granted");
                fitOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .build();
                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), fitOptions);
                if (!GoogleSignIn.hasPermissions(account, fitOptions)) {
                    // The outcome of this request arrives in onActivityResult under code 2002.
                    GoogleSignIn.requestPermissions(
                            this,
                            googleFitRequestCode,
                            account,
                            fitOptions);
                }
            } else {
                // After a denial nothing is stored; the user has to tap Google Fit again to retry.
                AppUtils.showAlertIf("Please grant the permission to continue.", activity, true);
            }
        }
    }

    /**
     * Requests read access to exercise and step count through the system dialog shown over the
     * activity, and stores Samsung Health as the tracker once every requested key is granted.
     */
    public void requestSamsungHealthPermissions() {
        // Create a set of permissions to request.
        HealthPermissionManager.PermissionType readType;
        // readType is assigned inside this call and reused for the step-count key, so both keys
        // ask for read access.
        permissionSet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.exercise", readType = HealthPermissionManager.PermissionType.READ));
        permissionSet.add(new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", readType));
        // Create a permission manager for the connected store.
        HealthPermissionManager pmsManager = new HealthPermissionManager(samsungHealthClient);
        try {
            // Request the permission for reading step counts and exercise information.
            pmsManager.requestPermissions(permissionSet, activity)
                    // Listen for the result of the request for permissions.
                    .setResultListener(new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
                        @Override
                        public void onResult(HealthPermissionManager.PermissionResult result) {
                            // Get the result of the permissions.
                            Logger.log("HealthTrack", "Permission callback is received.");
                            Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();
                            // One FALSE value is enough to refuse; only when every key comes back
                            // true is the tracker stored, exactly as onConnected does.
                            if (resultMap.containsValue(Boolean.FALSE)) {
                                AppUtils.showAlertIf("Please grant all permissions.", activity, true);
                            } else {
                                // Update the UI
                                AppConstants.connectedTracker = 1;
                                AppConstants.challengeTracker = 1;
                                UserPrefs prefs = new UserPrefs(activity);
                                prefs.setTrackerKey(1);
                                prefs.setSamsungGoogleTrackerChallenge(1);
                                trackerImage.setImageResource(R.drawable.tracker_samsung_health);
                                addTrackerText.setText("Samsung Health");
                                sdkTrackersContainer.setVisibility(View.GONE);
                                AppUtils.showAlertIf("Samsung Health is successfully connected.", activity, true);
                                setTracker("samsung_health");
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures here are only logged; the loading message was already hidden in
            // onConnected, so the screen stays usable.
            Logger.logError("HealthTrack", "Permission setting fails.", e);
        }
    }

    private void showHealthError(HealthConnectionErrorResult error)
    {
        // When error.hasResolution() is false, the device is treated as incompatible and only a plain alert is
        // shown.
        if(error.hasResolution()){
            // Codes other than the four below keep the generic message.
            int errorCode = error.getErrorCode();

            String errorMessage = "Please make Samsung Health available";
            switch(errorCode)
            {
                case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                    errorMessage  = "Please upgrade Samsung Health";
                    break;
                case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                    errorMessage = "Please install Samsung Health";
                    break;
                case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                    errorMessage = "Please agree to Samsung Health policy";
                    break;
                case HealthConnectionErrorResult.PLATFORM_DISABLED:
                    errorMessage = "Please enable Samsung Health";
                    break;
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            // The dialog cannot be cancelled, so the user has to press Ok, which hands the error
            // to resolve with the activity.
            alert.setCancelable(false);
            alert.setMessage(errorMessage);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(error.hasResolution()){
                        error.resolve(activity);
                    }
                }
            });
            alert.create().show();
        } else {
            AppUtils.showAlertIf("Sorry, Samsung Health is not compatible with this device.", activity, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls the superclass first; the log shows the raw result code for each returned
        // activity.
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("print", "okay1 " + resultCode);
        // Any result other than RESULT_OK shows the account alert whatever the request code;
        // RESULT_OK stores Google Fit only for code 2002.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == googleFitRequestCode) {
                AppConstants.connectedTracker = 2;
                AppConstants.challengeTracker = 2;
                UserPrefs prefs = new UserPrefs(activity);
                prefs.setTrackerKey(2);
                prefs.setSamsungGoogleTrackerChallenge(2);
                trackerImage.setImageResource(R.drawable.tracker_google_fit);
                addTrackerText.setText("Google Fit");
                sdkTrackersContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Google Fit is successfully connected.", activity, true);
                setTracker("google_fit");
            }
        } else {
            AppUtils.showAlertIf("Please select an account to continue.", activity, true);
        }
    }

    /**
     * Registers the chosen tracker for this user on the tracker service by name; the callers here
     * pass "samsung_health" or "google_fit".
     */
    public void setTracker(String trackerName) {
        activity.showLoadingMessage();
        // Empty POST: the user id and tracker name both travel in the path.
        final RequestBody emptyBody = RequestBody.create("", null);
        ApiRequestBuilder.create(AppConfig.trackerApiUrl + "users/" + AppState.profile.userId + "/trackers/" + trackerName)
                .postBody(emptyBody)
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, final IOException e) {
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
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.log("print", "setTracker: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Success only hides the loading; trackers is not reloaded,
                                    // and the join check relies on challengeTracker having been
                                    // set before this call.
                                    if (body.contains("error_code")) {
                                        activity.hideLoading();
                                        AppUtils.showAlert(json.optString("error_message"), activity);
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
                                    AppUtils.showAlertRes(R.string.internet_connection, activity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Handles the host's back action with the same rules as the back image; it returns true on
     * every path, so the caller treats back as handled here.
     */
    @Override
    public boolean isChecked() {
        Bundle bundle;
        if ((getArguments().getBoolean("isViewOnly", false) && challenge.getStatus().equals("complete"))) {
            openWithChallenge(81);
        } else if ((getArguments().getBoolean("isViewOnly", false) && challenge.getStatus().equals("ongoing"))) {
            openWithChallenge(58);
        } else {
            // check if from dashboard
            if (getArguments().getBoolean("fromdashboard")) {
                if (AppConstants.wellnessGoal == 1)
                    activity.openScreen(55, null);
                else if (AppConstants.wellnessGoal == 2)
                    activity.openScreen(60, null);
            } else {
                bundle = new Bundle();
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                activity.openScreen(56, bundle);
            }
        }
        return true;
    }

    /**
     * Opens the screen with this challenge and where the user came from. The challenge is
     * serialized again rather than passing the incoming string, so the target screen gets the
     * object as held here.
     */
    private void openWithChallenge(int screen) {
        // Serializes the current challenge object, so the target screen receives the fields
        // exactly as this fragment holds them.
        String challengeData = new com.google.gson.Gson().toJson(challenge);
        Bundle bundle = new Bundle();
        bundle.putString("selectedchallenge", challengeData);
        // getBoolean gives false when a flag is absent, so a missing origin flag is passed on as
        // false.
        bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        activity.openScreen(screen, bundle);
    }
}
