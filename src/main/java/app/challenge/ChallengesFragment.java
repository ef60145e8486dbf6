/*
 * Shows the user's challenge dashboard and lets them link a fitness tracker. On creation it either
 * opens the onboarding screen or starts a chain of callbacks: loadTrackers, then
 * loadOngoingChallenges, then loadChallenges, then showChallenges, then showCompletedChallenges.
 * Each step fires the next from the UI thread, and the loader stays up until the chain ends or a
 * step fails. The individual/team tab lives in selectedType and the UserPrefs challenge key, and
 * switching tabs reruns the chain from loadOngoingChallenges. Samsung Health links through a
 * HealthDataStore listener and its permission dialog, and Google Fit through sign-in, a runtime
 * permission and Fit consent. Both record the choice in AppConstants and UserPrefs, then post it
 * with setTracker, which reloads through loadTrackers.
 */
package app.challenge;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.config.AppConstants;
import app.config.AppState;
import app.config2.AppConfig;
import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.UserPrefs;

import challenge.adapters.FeaturedChallengeAdapter;

import app.challenges.adapters.CompletedChallengeAdapter;
import app.challenges.adapters.DashboardChallengeAdapter;
import app.challenges.adapters.RankedChallengeAdapter;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.Challenge;
import vh.Tracker;

public class ChallengesFragment extends Fragment
        implements View.OnClickListener, Checkable {

    /**
     * The inflated layout. Every findViewById in bindViews goes through it, so bindViews can only
     * run after onCreateView has assigned it.
     */
    private View rootView;

    /**
     * The host activity, cast in bindViews. The fragment uses it for the loader, for alerts, for
     * openScreen navigation and for runOnUiThread in every network callback.
     */
    private DashboardActivity activity;
    private ImageView infoImage;
    private ImageView backImage;
    /**
     * Either "individual" or "team". It is sent as the type query parameter of both challenge
     * requests and is always changed together with the UserPrefs challenge key.
     */
    private String selectedType = "individual";
    private RecyclerView availableChallengesList;
    private RecyclerView myOngoingChallengesList;
    private RecyclerView upcomingChallengesList;
    private LinearLayout noRecordsContainer,individualContainer,groupContainer;
    private LinearLayout ongoingChallengesContainer;
    private LinearLayout upcomingChallengesContainer;
    /**
     * Filled in chain order. loadOngoingChallenges sets myOngoingChallenges and
     * myCompletedChallenges, loadChallenges sets allChallenges and availableChallenges, and
     * showChallenges sets upcomingChallenges. Later steps read the lists set by earlier ones, so
     * the later steps cannot run on their own first.
     */
    private ArrayList<Challenge> allChallenges,availableChallenges, myOngoingChallenges, myCompletedChallenges, upcomingChallenges;
    private Challenge featuredChallenge;
    private TextView addTrackerText,availableChallengesLabel,completedChallengesLabel,ongoingChallengesLabel,upcomingChallengesLabel;
    private ImageView arrow,trackerIcon,individualIcon,groupIcon;
    private ConstraintLayout sdkContainer,trackerQuestionContainer;
    private LinearLayout samsungHealthContainer,googleFitContainer;
    private Button cancelButton,noButton,yesButton,maybeLaterButton;
    /**
     * Trackers the server returned in the latest loadTrackers. showCompletedChallenges reads its
     * size to decide whether the tracker question opens by itself.
     */
    ArrayList<Tracker>trackers;
    UserPrefs userPrefs;
    /**
     * Memory and disk caching for the tracker icon loaded in loadTrackers.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    private LinearLayout completeChallengesContainer;
    private RecyclerView completedChallengesList;
    private ImageView imgX;
    /**
     * Replaced with a new store on each tap of the Samsung Health row. Both permission helpers
     * build their HealthPermissionManager on whatever store this field holds at that moment.
     */
    private HealthDataStore healthConnector;

    /**
     * A field rather than a local, so keys added by requestSamsungHealthPermissions stay in the
     * set between calls.
     */
    private Set<PermissionKey> permissionSet = new HashSet<PermissionKey>();

    /**
     * The two codes let the result callbacks tell the flows apart. 1001 is matched in
     * onRequestPermissionsResult for activity recognition, and 2002 in onActivityResult for Fit
     * consent.
     */
    private int activityRecognitionRequestCode = 1001,googleFitRequestCode = 2002;
    /**
     * Read access to step count delta, distance delta and calories expended. It is rebuilt with
     * the same three types in every branch that checks Fit scopes.
     */
    private FitnessOptions fitRequestOptions;
    private TextView lblIndividual,lblGroup;

    /**
     * Needs a DashboardActivity host and an arguments Bundle, since getArguments() is dereferenced
     * throughout. While showChallengeOnboarding is set, the info screen opens with isinfo false instead of
     * loading trackers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned to the framework, which attaches it
        // to the container itself.
        rootView = inflater.inflate(R.layout._2fragment_challenges_dashboard, container, false);

        // The order matters. bindViews sets activity and every view, setClickListeners
        // dereferences those views, and loadTrackers uses activity.
        bindViews();
        setClickListeners();
        onViewsReady();

        // While onboarding is pending, no request is made here. The fragment only hands off to
        // screen 57 with isinfo false.
        if(!AppConstants.showChallengeOnboarding){

            loadTrackers();

        }else{

            Bundle challengeBundle = new Bundle();
            challengeBundle.putBoolean("isinfo", false);
            // Only fromchallenge is carried to the next screen. fromdashboard is not passed on
            // this path.
            challengeBundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));

            activity.openScreen(57,challengeBundle);


        }

        return rootView;

    }

    /**
     * Besides finding views, this binds the host activity and the UserPrefs instance and gives
     * ApiRequestBuilder its context. All of that has to happen before any request in the load
     * chain is built.
     */
    protected void bindViews() {

        // The cast throws ClassCastException if the host is any other activity.
        activity = (DashboardActivity) getActivity();
        userPrefs = new UserPrefs(activity);
        ApiRequestBuilder.setAppContext(activity);

        individualContainer = (LinearLayout) rootView.findViewById(R.id.conIndividual);
        groupContainer = (LinearLayout) rootView.findViewById(R.id.conGroup);

        individualIcon = (ImageView) rootView.findViewById(R.id.imgIndividual);
        groupIcon = (ImageView) rootView.findViewById(R.id.imgGroup);
        lblIndividual = (TextView) rootView.findViewById(R.id.lblIndividual);
        lblGroup = (TextView) rootView.findViewById(R.id.lblGroup);


        arrow =  (ImageView) rootView.findViewById(R.id.imgTrackerArrow);

        infoImage = (ImageView) rootView.findViewById(R.id.imgInfo);
        backImage = (ImageView) rootView.findViewById(R.id.imgBack);
        availableChallengesList = (RecyclerView) rootView.findViewById(R.id.recyclerViewOngoingChallenges);
        noRecordsContainer = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);
        ongoingChallengesContainer = (LinearLayout) rootView.findViewById(R.id.containerOngoingChallenges);
        myOngoingChallengesList = (RecyclerView) rootView.findViewById(R.id.recyclerViewMyOngoingChallenges);
        addTrackerText = (TextView) rootView.findViewById(R.id.txtAddTacker);
        trackerIcon = (ImageView) rootView.findViewById(R.id.imgTracker);
        upcomingChallengesContainer = (LinearLayout) rootView.findViewById(R.id.containerUpcomingChallenges);
        upcomingChallengesList = (RecyclerView) rootView.findViewById(R.id.recyclerViewUpcomingChallenges);
        sdkContainer = (ConstraintLayout) rootView.findViewById(R.id.containerSDKTrackers);
        samsungHealthContainer = (LinearLayout) rootView.findViewById(R.id.containerSamsungHealth);
        googleFitContainer = (LinearLayout) rootView.findViewById(R.id.containerGoogleFit);
        cancelButton = (Button) rootView.findViewById(R.id.btnCancel);
        trackerQuestionContainer = (ConstraintLayout) rootView.findViewById(R.id.containerTrackerQuestion);
        noButton = (Button) rootView.findViewById(R.id.btnNo);
        yesButton = (Button) rootView.findViewById(R.id.btnYes);
        completeChallengesContainer = (LinearLayout) rootView.findViewById(R.id.containerCompleteChallenges);
        completedChallengesList = (RecyclerView) rootView.findViewById(R.id.recyclerViewCompletedChallenges);
        ongoingChallengesLabel = (TextView) rootView.findViewById(R.id.lblYourOngoingChallenges);
        availableChallengesLabel = (TextView) rootView.findViewById(R.id.lblActiveChallenges);
        completedChallengesLabel = (TextView) rootView.findViewById(R.id.lblCompletedChallenges);
        upcomingChallengesLabel = (TextView) rootView.findViewById(R.id.lblUpcomingChallenges);
        maybeLaterButton = (Button) rootView.findViewById(R.id.btnMaybeLater);
        imgX = (ImageView) rootView.findViewById(R.id.imgCloseQuestion);


    }

    /**
     * A no-op hook. It runs after views and listeners are bound and before the load chain or
     * onboarding branch, so an override can rely on every bound field.
     */
    protected void onViewsReady() {

    }

    /**
     * Each control sends its taps to onClick, which dispatches on the view id.
     */
    protected void setClickListeners() {
        individualContainer.setOnClickListener(this);
        groupContainer.setOnClickListener(this);
        backImage.setOnClickListener(this);
        infoImage.setOnClickListener(this);
        addTrackerText.setOnClickListener(this);
        samsungHealthContainer.setOnClickListener(this);
        googleFitContainer.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        maybeLaterButton.setOnClickListener(this);
        imgX.setOnClickListener(this);

    }

    /**
     * Signs out any earlier Fit grant, so the permission and consent checks in continueGoogleFit
     * start from scratch.
     */
    private void connectGoogleFit() {

            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build();
            GoogleSignInClient client = GoogleSignIn.getClient(activity, signInOptions);
            // Revokes any earlier grant for this app. The flow continues once the returned task
            // completes.
            client.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Runs whether the revoke succeeded or failed, because onComplete fires for
                    // both outcomes.
                    continueGoogleFit();
                }
            });
    }

    /**
     * Chooses among three paths. Without the activity-recognition permission on Q or newer, it
     * asks for that permission and the answer arrives in onRequestPermissionsResult. Otherwise it
     * checks the Fit scopes: if any are missing it opens consent, which answers in
     * onActivityResult, and if all are held it calls googleFitConnected directly.
     */
    private void continueGoogleFit() {

            if (ContextCompat.checkSelfPermission(activity,Manifest.permission.ACTIVITY_RECOGNITION)!= PackageManager.PERMISSION_GRANTED) {

                // Activity recognition became a runtime permission in Android Q. Below that, the
                // flow goes straight to the Fit scope check.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

                    Log.d("print","request");
                    requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                            activityRecognitionRequestCode);

                }else{

                    fitRequestOptions = FitnessOptions.builder()
                            .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                            .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                            .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                            .build();

                    // An account bound to the requested Fit options. hasPermissions is checked
                    // against it.
                    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(),
                            fitRequestOptions);

                    // Missing scopes open the consent screen under googleFitRequestCode, and the
                    // result arrives in onActivityResult. If every scope is already granted, the
                    // tracker is recorded right away.
                    if (!GoogleSignIn.hasPermissions(account, fitRequestOptions)) {
                        GoogleSignIn.requestPermissions(this, googleFitRequestCode,
                                account, fitRequestOptions);

                    } else {

                        googleFitConnected();

                    }

                }

                Log.d("print","failed");

            } else {

                // The permission is already held, so the same scope check runs as in the pre-Q
                // branch.
                fitRequestOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                        .build();

                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(),
                        fitRequestOptions);

                if (!GoogleSignIn.hasPermissions(account, fitRequestOptions)) {
                    GoogleSignIn.requestPermissions(this, googleFitRequestCode,
                            account, fitRequestOptions);

                } else {

                    googleFitConnected();

                }

            }


    }



    /**
     * Passed to the HealthDataStore created when the Samsung Health row is tapped. The loader
     * shown by that tap is hidden in each of the three callbacks.
     */
    private final HealthDataStore.ConnectionListener healthCallback = new HealthDataStore.ConnectionListener() {

        @Override
        public void onConnected() {

            activity.hideLoading();

            Logger.d("WellnessTracker", "Health data service is connected.");

            // If step-count read access is already held, Samsung Health is recorded as tracker 1
            // and posted. If not, the permission dialog opens, and its result listener records the
            // same values.
            if (hasSamsungHealthPermission()) {

                Logger.d("WellnessTracker","Permission Acquired");

                AppConstants.connectedTracker = 1;
                AppConstants.challengeTracker = 1;

                UserPrefs userPrefs = new UserPrefs(activity);
                userPrefs.setTrackerKey(1);
                userPrefs.setSamsungGoogleTrackerChallenge(1);

                sdkContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Samsung Health is successfully connected.", activity,true);


                // setTracker shows the loader again and, on success, reloads the whole dashboard
                // through loadTrackers.
                setTracker("samsung_health");

            } else {
                requestSamsungHealthPermissions();
            }
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            Logger.d("WellnessTracker", "Health data service is not available.");
            activity.hideLoading();
            // The user-facing message depends on whether the connection error can be resolved.
            showSamsungHealthError(error);

        }

        @Override
        public void onDisconnected() {
            activity.hideLoading();

            Logger.d("WellnessTracker", "Health data service is disconnected.");
            // Reconnects the same store at once. Each reconnect that reaches onConnected repeats
            // the permission check and, if access is held, the tracker post.
            healthConnector.connectService();
        }
    };


    /**
     * Checks only step-count read access. Any exception gives false, including a
     * NullPointerException from unboxing when the result map has no entry for the key.
     */
    private boolean hasSamsungHealthPermission() {
        PermissionKey permGet = new PermissionKey("com.samsung.health.step_count", PermissionType.READ);
        HealthPermissionManager pmsManager = new HealthPermissionManager(healthConnector);

        try {

            // Check whether the permissions that this application needs are acquired
            Map<PermissionKey, Boolean> resultMap = pmsManager.isPermissionAcquired(Collections.singleton(permGet));

            return resultMap.get(permGet);


        } catch (Exception e) {
            Logger.e("WellnessTracker", "Permission request fails.", e);
        }

        return false;
    }

    /**
     * An error with a resolution gets a dialog that cannot be dismissed, with a message chosen by
     * error code. Its Ok button asks the SDK to resolve the problem from the activity. An error
     * without a resolution gets an alert that the device is not compatible.
     */
    private void showSamsungHealthError(HealthConnectionErrorResult error) {

        if (error.hasResolution()) {

            String errorMessage;

            // Four known codes have their own text. Any other code, for example one added by a
            // later SDK, falls to the general message.
            switch(error.getErrorCode()){

                case HealthConnectionErrorResult.PLATFORM_NOT_INSTALLED:
                    errorMessage = "Please install Samsung Health";
                    break;

                case HealthConnectionErrorResult.OLD_VERSION_PLATFORM:
                    errorMessage = "Please upgrade Samsung Health";
                    break;

                case HealthConnectionErrorResult.PLATFORM_DISABLED:
                    errorMessage = "Please enable Samsung Health";
                    break;

                case HealthConnectionErrorResult.USER_AGREEMENT_NEEDED:
                    errorMessage = "Please agree to Samsung Health policy";
                    break;

                default:
                    errorMessage = "Please make Samsung Health available";
                    break;

            }

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            // With cancel disabled, Ok is the only way out, so closing the dialog always attempts
            // the resolution.
            alert.setCancelable(false);

            alert.setMessage(errorMessage);
            alert.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (error.hasResolution()) {

                                error.resolve(activity);

                            }
                        }
                    });

            alert.create().show();


        } else {
            AppUtils.showAlertIf("Sorry, Samsung Health is not compatible with this device.",activity,true);
        }
    }

    public void requestSamsungHealthPermissions() {
        // Requests read access to both exercise and step count, even though
        // hasSamsungHealthPermission checks only step count.
        permissionSet.add(new PermissionKey("com.samsung.health.exercise", PermissionType.READ));
        permissionSet.add(new PermissionKey("com.samsung.health.step_count", PermissionType.READ));

        // Failures to open the dialog are only logged, so the loader hidden in onConnected stays
        // hidden and no alert appears.
        HealthPermissionManager pmsManager = new HealthPermissionManager(healthConnector);
        try {
            // Show user permission UI for allowing user to change options
            pmsManager.requestPermissions(permissionSet, activity)
                    .setResultListener(new HealthResultHolder.ResultListener<PermissionResult>() {
                        @Override
                        public void onResult(PermissionResult result) {

                            Logger.d("WellnessTracker", "Permission callback is received.");
                            Map<PermissionKey, Boolean> resultMap = result.getResultMap();

                            // One denial is enough to reject. For example, a result of exercise
                            // true and step_count false shows "Please grant all permissions." and
                            // records nothing.
                            if (resultMap.containsValue(Boolean.FALSE)) {

                                AppUtils.showAlertIf("Please grant all permissions.", activity,true);

                            } else {

                                // Samsung Health is recorded as 1 in connectedTracker,
                                // challengeTracker and both UserPrefs keys, the same values
                                // onConnected sets.
                                AppConstants.connectedTracker = 1;
                                AppConstants.challengeTracker = 1;

                                UserPrefs userPrefs = new UserPrefs(activity);
                                userPrefs.setTrackerKey(1);
                                userPrefs.setSamsungGoogleTrackerChallenge(1);

                                sdkContainer.setVisibility(View.GONE);
                                AppUtils.showAlertIf("Samsung Health is successfully connected.", activity,true);

                                setTracker("samsung_health");
                            }
                        }
                    });

        } catch (Exception e) {
            Logger.e("WellnessTracker", "Permission setting fails.", e);
        }
    }

    /**
     * Links the given tracker id to the current user with an empty POST, authorised by the tracker
     * token. A body without "error_code" reloads the dashboard through loadTrackers, which keeps
     * the loader up. A body with it hides the loader and shows error_message.
     */
    public void setTracker(String trackerId) {

        activity.showLoadingMessage();

        // An empty body with no media type. The tracker id travels in the path instead.
        RequestBody requestBody = RequestBody.create("", null);

        String muid = AppState.profile.userId;
        // Despite its name, token holds the request URL: trackerApiUrl followed by users/, the
        // user id, /trackers/ and the tracker id, for example ending in /trackers/google_fit.
        String token = AppConfig.trackerApiUrl + "users/" + muid + "/trackers/" + trackerId;
        Logger.d("print", token);

        ApiRequestBuilder.create(token)
                .startPostRequest(requestBody)
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // OkHttp runs callbacks off the main thread, so the loader and alert are
                        // touched only inside a posted Runnable.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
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

                        // The body can be read only once, so it is kept as a string for both the
                        // substring check and the JSON parse.
                        final String body = response.body().string();
                        Logger.d("print", "setTracker: " + body);

                        try {
                            // Parsing happens on the callback thread. A body that is not a JSON
                            // object goes to the JSONException branch and shows the connection
                            // alert.
                            final JSONObject json = new JSONObject(body);


                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    // Errors are detected by a substring anywhere in the raw body,
                                    // not by a parsed key. Any body containing the text error_code
                                    // takes this branch.
                                    if (body.contains("error_code")) {

                                        activity.hideLoading();

                                        String errorMessage = json.optString("error_message");
                                        AppUtils.showAlert(errorMessage, activity);

                                    } else {

                                        json.optString("connection_id");

                                        // On success the loader is not hidden here. The next step
                                        // of the load chain keeps it up.
                                        loadTrackers();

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
     * First step of the load chain. It shows the loader, which stays up until
     * showCompletedChallenges or an error branch hides it. The tracker endpoints use
     * AppConfig.trackerAuthToken as the auth header.
     */
    public void loadTrackers() {


        activity.showLoadingMessage();

        String muid = AppState.profile.userId;
        // A GET on the user's tracker list, under the same base URL and token as setTracker.
        String token = AppConfig.trackerApiUrl + "users/" + muid + "/trackers";
        Logger.d("print", token);

        ApiRequestBuilder.create(token)
                .startRequest()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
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

                        final String body = response.body().string();
                        Logger.d("print", "getMyTrackers: " + body);

                        try {
                            final JSONObject json = new JSONObject(body);


                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    // Same substring test as setTracker. An error here stops the
                                    // chain before any challenge request is made.
                                    if (body.contains("error_code")) {

                                        activity.hideLoading();

                                        String errorMessage = json.optString("error_message");
                                        AppUtils.showAlert(errorMessage, activity);

                                    } else {

                                        // The trackers come from the items array of the response.
                                        JSONArray array = json.optJSONArray("items");

                                        trackers = Tracker.parseList(array);

                                        Logger.d("print","size: "+trackers.size());

                                        // Only the first server tracker is shown. Its icon and
                                        // name fill the row, and the visible arrow later makes a
                                        // tap on the text open screen 53 instead of the tracker
                                        // question.
                                        if(trackers.size() != 0){

                                            ImageLoader.getInstance().displayImage(trackers.get(0).getIconUrl(), trackerIcon, imageOptions);
                                            addTrackerText.setText(trackers.get(0).getName());
                                            arrow.setVisibility(View.VISIBLE);

                                        }else{

                                            // Hidden first so that any challengeTracker other than
                                            // 1 or 2 leaves the row in the no-tracker state.
                                            arrow.setVisibility(View.GONE);

                                            // No tracker on the server: show the SDK tracker connected on this device (1 = Samsung Health, 2 = Google Fit)
                                            if(AppConstants.challengeTracker == 1){

                                                trackerIcon.setImageResource(R.drawable.tracker_samsung_health);
                                                addTrackerText.setText("Samsung Health");
                                                arrow.setVisibility(View.VISIBLE);

                                            }else if(AppConstants.challengeTracker == 2){

                                                trackerIcon.setImageResource(R.drawable.tracker_google_fit);
                                                addTrackerText.setText("Google Fit");
                                                arrow.setVisibility(View.VISIBLE);

                                            }

                                        }



                                        // Restores the tab saved in UserPrefs. Only "individual",
                                        // in any case, keeps the individual tab. Every other
                                        // stored value, such as "Group", selects team and is saved
                                        // back as "team".
                                        if(userPrefs.getChallengeKey().equalsIgnoreCase("individual")){

                                            userPrefs.setChallengeKey("individual");
                                            selectedType = "individual";

                                            // Clears the sections and adapters of the previous
                                            // type before the new requests fill them.
                                            resetAdapters();

                                            individualIcon.setImageResource(R.drawable.challenge_individual_active);
                                            lblIndividual.setTextColor(Color.WHITE);
                                            individualContainer.setBackgroundResource(R.drawable._1rounded_border_red_22dp);

                                            groupIcon.setImageResource(R.drawable.challenge_group_inactive);
                                            lblGroup.setTextColor(Color.parseColor("#C3C3C3"));
                                            groupContainer.setBackgroundResource(0);

                                        }else{

                                            userPrefs.setChallengeKey("team");
                                            selectedType = "team";


                                            resetAdapters();

                                            individualIcon.setImageResource(R.drawable.challenge_individual_inactive);
                                            lblIndividual.setTextColor(Color.parseColor("#C3C3C3"));
                                            individualContainer.setBackgroundResource(0);

                                            groupIcon.setImageResource(R.drawable.challenge_group_active);
                                            lblGroup.setTextColor(Color.WHITE);
                                            groupContainer.setBackgroundResource(R.drawable._1rounded_border_red_22dp);

                                        }

                                        // The next step of the chain. It shows the loader again
                                        // and asks for the member's own challenges for
                                        // selectedType.
                                        loadOngoingChallenges();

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


    @Override
    public boolean isChecked() {

        if(getArguments().getBoolean("fromchallenge")){

            activity.openScreen(55,null);

        }else{

            activity.openScreen(60,null);

        }




        return true;
    }

    /**
     * Every control registered in setClickListeners is dispatched here by view id. Ids without a
     * case do nothing.
     */
    @Override
    public void onClick(View view) {

        Bundle challengeBundle;

        String challenge;


        switch (view.getId()) {

            // Switching tabs saves the choice, restyles both tabs and reruns the chain from
            // loadOngoingChallenges. The tracker row is not reloaded.
            case R.id.conIndividual:

                userPrefs.setChallengeKey("individual");
                selectedType = "individual";

                resetAdapters();

                individualIcon.setImageResource(R.drawable.challenge_individual_active);
                lblIndividual.setTextColor(Color.WHITE);
                individualContainer.setBackgroundResource(R.drawable._1rounded_border_red_22dp);

                groupIcon.setImageResource(R.drawable.challenge_group_inactive);
                lblGroup.setTextColor(Color.parseColor("#C3C3C3"));
                groupContainer.setBackgroundResource(0);


                loadOngoingChallenges();
                break;

            // The team tab mirrors the individual case, with "team" saved and the active style
            // moved to the group tab.
            case R.id.conGroup:

                userPrefs.setChallengeKey("team");
                selectedType = "team";


                resetAdapters();

                individualIcon.setImageResource(R.drawable.challenge_individual_inactive);
                lblIndividual.setTextColor(Color.parseColor("#C3C3C3"));
                individualContainer.setBackgroundResource(0);

                groupIcon.setImageResource(R.drawable.challenge_group_active);
                lblGroup.setTextColor(Color.WHITE);
                groupContainer.setBackgroundResource(R.drawable._1rounded_border_red_22dp);



                loadOngoingChallenges();
                break;

            // Same navigation as isChecked.
            case R.id.imgBack:

                if(getArguments().getBoolean("fromchallenge")){

                    activity.openScreen(55,null);

                }else{

                    activity.openScreen(60,null);

                }

                break;

            case R.id.txtAddTacker:

                // The arrow is visible only when loadTrackers found a server tracker or an SDK
                // tracker recorded as 1 or 2. Without one, the tap opens the tracker question
                // overlay instead of navigating.
                if(arrow.getVisibility() == View.VISIBLE){

                    challengeBundle = new Bundle();
                    challengeBundle.putString("selectedchallenge", "");
                    challengeBundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                    challengeBundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));


                    activity.openScreen(53,challengeBundle);

                }else{

                    trackerQuestionContainer.setVisibility(View.VISIBLE);

                }



                break;

            case R.id.cardFeaturedChallenge:

                // featuredChallenge is sent to the next screen as Gson JSON under
                // selectedchallenge. A team challenge opens screen 91, an individual one opens
                // screen 59, and any other type does nothing.
                if (featuredChallenge.getType().equalsIgnoreCase("team")) {

                    Gson gson = new Gson();
                    challenge = gson.toJson(featuredChallenge);

                    challengeBundle = new Bundle();
                    challengeBundle.putString("selectedchallenge", challenge);
                    challengeBundle.putBoolean("fromdashboard", false);
                    challengeBundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));

                    activity.openScreen(91,challengeBundle);

                } else if (featuredChallenge.getType().equalsIgnoreCase("individual")) {

                    Gson gson = new Gson();
                    challenge = gson.toJson(featuredChallenge);

                    challengeBundle = new Bundle();
                    challengeBundle.putString("selectedchallenge", challenge);
                    challengeBundle.putBoolean("fromdashboard", false);
                    challengeBundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));

                    activity.openScreen(59,challengeBundle);

                }

                break;

            // The same screen onCreateView opens while showChallengeOnboarding is set, but with isinfo true.
            case R.id.imgInfo:

                challengeBundle = new Bundle();
                challengeBundle.putBoolean("isinfo", true);
                challengeBundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));

                activity.openScreen(57,challengeBundle);

                break;

            case R.id.containerSamsungHealth:

                // The loader stays up until the connection listener reports connected, failed or
                // disconnected.
                activity.showLoadingMessage();
                // A new store on every tap replaces the previous one in the field.
                healthConnector = new HealthDataStore(activity, healthCallback);
                healthConnector.connectService();


                break;

            case R.id.containerGoogleFit:

                // Google Fit has no loader. Each step of its flow either opens system UI or calls
                // googleFitConnected.
                connectGoogleFit();

                break;

            case R.id.btnCancel:

                // Closes the SDK picker without linking anything.
                sdkContainer.setVisibility(View.GONE);
                break;

            case R.id.btnNo:

                // Answering no to the tracker question opens screen 53 with the same bundle as
                // tapping the tracker row when a tracker exists.
                challengeBundle = new Bundle();
                challengeBundle.putString("selectedchallenge", "");
                challengeBundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                challengeBundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));


                activity.openScreen(53,challengeBundle);

                break;

            case R.id.btnYes:

                // Answering yes swaps the question overlay for the picker of Samsung Health and
                // Google Fit.
                trackerQuestionContainer.setVisibility(View.GONE);
                sdkContainer.setVisibility(View.VISIBLE);

                break;

            case R.id.btnMaybeLater:
            case R.id.imgCloseQuestion:

                // Maybe later and the close icon both hide the question and change nothing else.
                // The automatic question does not return, because showCompletedChallenges has
                // already cleared the onboarding flag.
                trackerQuestionContainer.setVisibility(View.GONE);


                break;
        }
    }

    /**
     * Third step of the chain. It GETs every challenge for the member, company and selectedType,
     * authorised with the user's auth token rather than the tracker token. On success it derives
     * the joinable lists and passes the raw array to showChallenges.
     */
    public void loadChallenges(){

        // The status parameter is sent as a single space, with page 1 and row count 0. The URL is
        // built by plain concatenation, so values are inserted exactly as stored.
        String urltoken = AppConfig.mobilePortalUrl + "wellness/getchallenges?membercode="
                + AppState.profile.memberCode + "&status= &type=" + selectedType + "&pageno=" + "1" + "&rowctr=" + "0" + "&compcode=" + AppState.memberInfo.companyCode;
        Logger.d("print", urltoken);

        ApiRequestBuilder.create(urltoken
        )
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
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

                        final String body = response.body().string();

                        Logger.d("print", "all challenges: " + body);

                        try {
                            final JSONObject json = new JSONObject(body);


                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    // Success is detected by the substring "success" anywhere in
                                    // the body, not by a parsed field.
                                    if (body.contains("success")) {
                                        if (body.contains("success")) {

                                            JSONArray array = json.optJSONArray("data");

                                            // Both parse helpers receive myOngoingChallenges, so
                                            // this step depends on loadOngoingChallenges having
                                            // set it earlier in the same chain.
                                            allChallenges = Challenge.parseNotJoinedNotEnded(array,myOngoingChallenges);
                                            availableChallenges = Challenge.parseNotJoinedByStatus(array,myOngoingChallenges,"ongoing");

                                            showChallenges(array);


                                        }

                                    } else {

                                        // The error branches can stack. A body containing both
                                        // "message" and "status_code" shows two alerts. A body
                                        // containing neither only hides the loader, and the chain
                                        // stops either way.
                                        if (body.contains("message")) {

                                            activity.hideLoading();

                                            String errorMessage = json.optString("message");
                                            AppUtils.showAlertIf(errorMessage, activity,true);

                                        }
                                        if (body.contains("status_code")) {
                                            JSONObject jsonObject = json.optJSONObject("status_code");
                                            String errorMessage = jsonObject.optString("reason");

                                            activity.hideLoading();
                                            AppUtils.showAlertIf(errorMessage, activity,true);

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
     * Builds the upcoming list, and the available and upcoming sections, from the all-challenges
     * array. Those two sections are bound only when allChallenges is non-empty. When it is empty
     * they keep whatever state they had, which after resetAdapters is hidden with no adapter.
     */
    public void showChallenges(JSONArray array){
        LinearLayoutManager llm;

        upcomingChallenges = Challenge.parseActiveNotEnded(array,"upcoming");

        if(allChallenges.size() != 0){

            // Available challenges scroll horizontally. The upcoming and completed lists below use
            // vertical managers.
            llm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            FeaturedChallengeAdapter availableChallengeAdapter = new FeaturedChallengeAdapter(availableChallenges, getArguments().getBoolean("fromchallenge"),getArguments().getBoolean("fromdashboard"),activity);

            // Nested scrolling is turned off for each list, so the lists do not take scroll
            // gestures from their parent.
            availableChallengesList.setNestedScrollingEnabled(false);
            availableChallengesList.setLayoutManager(llm);
            availableChallengesList.setAdapter(availableChallengeAdapter);

            // Counts of 0 or 1 get the singular label. For example, 1 gives "Available Challenge"
            // and 3 gives "Available Challenges". At 0 the label is hidden a few lines below
            // anyway.
            if(availableChallenges.size() <= 1){

                availableChallengesLabel.setText("Available Challenge");

            }else{

                availableChallengesLabel.setText("Available Challenges");

            }

            llm = new LinearLayoutManager(activity);
            // This adapter takes fromdashboard before fromchallenge, the reverse of
            // FeaturedChallengeAdapter's argument order.
            DashboardChallengeAdapter upcomingChallengesAdapter = new DashboardChallengeAdapter(getArguments().getBoolean("fromdashboard"),getArguments().getBoolean("fromchallenge"), upcomingChallenges, activity);

            upcomingChallengesList.setNestedScrollingEnabled(false);
            upcomingChallengesList.setLayoutManager(llm);
            upcomingChallengesList.setAdapter(upcomingChallengesAdapter);

            if(upcomingChallenges.size() <= 1){

                upcomingChallengesLabel.setText("Upcoming Challenge");

            }else{

                upcomingChallengesLabel.setText("Upcoming Challenges");

            }


            if(availableChallenges.size() == 0){

                availableChallengesLabel.setVisibility(View.GONE);

            }else{

                availableChallengesLabel.setVisibility(View.VISIBLE);

            }

            Logger.d("print","size: "+upcomingChallenges);

            if(upcomingChallenges.size() != 0){

                upcomingChallengesContainer.setVisibility(View.VISIBLE);

            }else{

                upcomingChallengesContainer.setVisibility(View.GONE);

            }

        }

        // Runs whether or not allChallenges was empty, so the completed section and the loader are
        // always settled after a successful fetch.
        showCompletedChallenges(array);

    }

    /**
     * Merges the user's completed challenges from loadOngoingChallenges with the "complete"
     * entries of the all-challenges array. It then decides whether the no-records message shows,
     * hides the loader and may open the tracker question.
     */
    public void showCompletedChallenges(JSONArray array){
        LinearLayoutManager llm;

        // Copying into a new list keeps addAll from changing myCompletedChallenges itself.
        ArrayList<Challenge>challenges = new ArrayList<>(myCompletedChallenges);
        challenges.addAll(Challenge.parseByStatus(array,"complete"));

        if (challenges.size() != 0) {

            if(challenges.size() <= 1){

                completedChallengesLabel.setText("Completed Challenge");

            }

            llm = new LinearLayoutManager(activity);
            CompletedChallengeAdapter challengeAdapter = new CompletedChallengeAdapter(false, getArguments().getBoolean("fromchallenge"), challenges, activity);


            completedChallengesList.setNestedScrollingEnabled(false);
            completedChallengesList.setLayoutManager(llm);
            completedChallengesList.setAdapter(challengeAdapter);

            completeChallengesContainer.setVisibility(View.VISIBLE);

        }else{

            completeChallengesContainer.setVisibility(View.GONE);

        }

        // No-records shows only when all four lists are empty. Upcoming challenges are not
        // counted, but an empty allChallenges already keeps the upcoming section from being bound.
        if (myOngoingChallenges.size() == 0 && allChallenges.size() == 0 && availableChallenges.size() == 0 && challenges.size() == 0) {

            noRecordsContainer.setVisibility(View.VISIBLE);

        }else{

            noRecordsContainer.setVisibility(View.GONE);

        }

        // This is where the loader shown by loadTrackers or loadOngoingChallenges is hidden after
        // a successful chain.
        activity.hideLoading();

        // The tracker question opens on its own only once. It needs no server trackers,
        // connectedTracker and retryDelay both still 0, and showChallengeOnboarding set. Clearing
        // showChallengeOnboarding afterwards keeps it from reappearing on later reloads.
        if(trackers.size() == 0 && AppConstants.connectedTracker == 0 && AppConstants.retryDelay == 0 && AppConstants.showChallengeOnboarding){

            trackerQuestionContainer.setVisibility(View.VISIBLE);
            AppConstants.showChallengeOnboarding = false;

        }


    }


    /**
     * Second step of the chain. It GETs the member's own challenges for selectedType, fills
     * myOngoingChallenges and myCompletedChallenges, binds the ongoing list, and on success only
     * calls loadChallenges.
     */
    public void loadOngoingChallenges(){

        // Called again even when loadTrackers already shows the loader, because a tab switch
        // starts the chain here.
        activity.showLoadingMessage();

        String token;

        // useV2 selects the v2 endpoint. The query is otherwise the same.
        if(AppConfig.useV2){

            token = AppConfig.mobilePortalUrl + "wellness/getmemberchallenges/v2?membercode="+AppState.profile.memberCode+"&userno="+AppState.profile.userNumber+"&status= &type="+selectedType+"&pageno=1&rowctr=0";

        }else{

            token = AppConfig.mobilePortalUrl + "wellness/getmemberchallenges?membercode="+AppState.profile.memberCode+"&userno="+AppState.profile.userNumber+"&status= &type="+selectedType+"&pageno=1&rowctr=0";

        }


        Logger.d("print", "ongoing challenge: "+token);

        ApiRequestBuilder.create(token
        )
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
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

                        final String body = response.body().string();

                        Logger.d("print", "my ongoing challenges: " + body);

                        try {
                            final JSONObject json = new JSONObject(body);


                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    if (body.contains("success")) {
                                        if (body.contains("success")) {

                                            JSONArray array = json.optJSONArray("data");

                                            // Both lists come from the same response array, and
                                            // both are needed later by loadChallenges and
                                            // showCompletedChallenges.
                                            myOngoingChallenges = Challenge.parseNotEnded(array);
                                            myCompletedChallenges = Challenge.parseByStatus(array,"complete");

                                            Logger.d("print",myOngoingChallenges.size()+" ");



                                            if(myOngoingChallenges.size() != 0){

                                                // Same singular and plural rule as the other labels:
                                                // exactly 1 gives "Your Ongoing Challenge".
                                                if (myOngoingChallenges.size() <= 1) {

                                                    ongoingChallengesLabel.setText("Your Ongoing Challenge");

                                                }else{

                                                    ongoingChallengesLabel.setText("Your Ongoing Challenges");

                                                }

                                                LinearLayoutManager llm = new LinearLayoutManager(activity);
                                                // The second argument is always Boolean.FALSE here,
                                                // while fromchallenge is passed through from the
                                                // arguments.
                                                RankedChallengeAdapter yourOngoingChallengeAdapter = new RankedChallengeAdapter(myOngoingChallenges, Boolean.FALSE, getArguments().getBoolean("fromchallenge"), activity);

                                                myOngoingChallengesList.setNestedScrollingEnabled(false);
                                                myOngoingChallengesList.setLayoutManager(llm);
                                                myOngoingChallengesList.setAdapter(yourOngoingChallengeAdapter);


                                                ongoingChallengesContainer.setVisibility(View.VISIBLE);

                                            }else{

                                                ongoingChallengesContainer.setVisibility(View.GONE);

                                            }

                                            // Reached only after a successful parse. The error
                                            // branches below end the chain with the loader hidden.
                                            loadChallenges();

                                        }

                                    } else {

                                        if (body.contains("message")) {

                                            activity.hideLoading();

                                            String errorMessage = json.optString("message");
                                            AppUtils.showAlertIf(errorMessage, activity,true);

                                        }
                                        if (body.contains("status_code")) {
                                            JSONObject jsonObject = json.optJSONObject("status_code");
                                            String errorMessage = jsonObject.optString("reason");

                                            activity.hideLoading();
                                            AppUtils.showAlertIf(errorMessage, activity,true);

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
     * Hides every section and detaches every adapter, so rows from the previous type do not stay
     * on screen while the new requests run. The show methods make each section visible again only
     * when it has data.
     */
    private void resetAdapters(){
        ongoingChallengesContainer.setVisibility(View.GONE);
        availableChallengesLabel.setVisibility(View.GONE);
        upcomingChallengesContainer.setVisibility(View.GONE);
        noRecordsContainer.setVisibility(View.GONE);
        completeChallengesContainer.setVisibility(View.GONE);

        myOngoingChallengesList.setAdapter(null);
        availableChallengesList.setAdapter(null);
        upcomingChallengesList.setAdapter(null);
        completedChallengesList.setAdapter(null);
    }

    /**
     * The non-OK check comes first for every request code, so any cancelled result delivered here
     * shows the account alert. Only an OK result under googleFitRequestCode records Google Fit.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.d("print","okay1 "+resultCode);

        if (resultCode != Activity.RESULT_OK) {
            AppUtils.showAlertIf("Please select an account to continue.", activity,true);
            return;
        }

        if (requestCode == googleFitRequestCode) {

            googleFitConnected();

        }

    }

    /**
     * Only the activity-recognition request is handled. A grant goes on to the Fit scope check,
     * and a denial shows an alert without recording anything.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == activityRecognitionRequestCode) {
            Logger.d("print","entering permission");
            // An empty grantResults counts as a denial, the same as an explicit refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               Logger.d("print","granted");

                fitRequestOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                        .build();

                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(),
                        fitRequestOptions);

                // Missing Fit scopes lead on through the consent screen and then onActivityResult.
                if (!GoogleSignIn.hasPermissions(account, fitRequestOptions)) {
                    GoogleSignIn.requestPermissions(this, googleFitRequestCode,
                            account, fitRequestOptions);

                } else {
                    googleFitConnected();
                }

            }else{

                AppUtils.showAlertIf("Please grant the permission to continue.",activity,true);

            }
        }
    }

    /**
     * Records Google Fit as the tracker once its access is granted. Google Fit is recorded as 2 in
     * connectedTracker, challengeTracker and both UserPrefs keys. loadTrackers reads
     * challengeTracker 2 to show Google Fit when the server has no tracker. Samsung Health uses 1
     * in the same places.
     */
    private void googleFitConnected() {
        AppConstants.connectedTracker = 2;
        AppConstants.challengeTracker = 2;
        UserPrefs userPrefs = new UserPrefs(activity);
        userPrefs.setTrackerKey(2);
        userPrefs.setSamsungGoogleTrackerChallenge(2);
        sdkContainer.setVisibility(View.GONE);
        AppUtils.showAlertIf("Google Fit is successfully connected.", activity,true);
        setTracker("google_fit");
    }
}
