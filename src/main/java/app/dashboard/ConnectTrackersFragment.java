/*
 * Screen fragment that shows which fitness trackers are linked to the user's profile on the
 * tracker API, and lets the user link new ones or remove existing ones. loadConnectedTrackers
 * fetches the linked list and, on success, chains into loadAddableTrackers. Every successful link
 * or unlink ends by calling loadConnectedTrackers again, so both lists are redrawn from the
 * server. Google Fit goes through an activity-recognition permission and a Google grant, Samsung
 * Health through a HealthDataStore connection and its own permission dialog, and connectTracker
 * through a web authorisation page; the first two record the choice in AppConstants and UserPrefs
 * before posting it. Back navigation and the info link rebuild a Bundle from the fragment's
 * arguments and pass it to DashboardActivity.openScreen.
 */
package app.dashboard;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.data.DataType;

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

import challenge.adapters.TrackerAdapter;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.webactivity.WellnessWebActivity;

import vh.Tracker;

import okhttp3.RequestBody;
import okhttp3.Response;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.google.android.gms.fitness.FitnessOptions;

/**
 * Acts as the click listener for the six views wired in setClickListeners. Dialogs, loading
 * indicators and network callbacks all go through dashboardActivity, which bindViews fills from
 * getActivity(), so the fragment must be hosted by a DashboardActivity.
 */
public class ConnectTrackersFragment extends Fragment implements View.OnClickListener, Checkable {
    private static final String TAG = "TrackerApp";
    private View rootView;
    private TextView txtSkip;
    private RecyclerView recyclerViewAddTracker;
    private RecyclerView recyclerViewConnectedTracker;
    private DashboardActivity dashboardActivity;
    private ConstraintLayout containerPermission;
    private ConstraintLayout containerSuccess;
    private Button btnDeny;
    private Button btnNext;
    private Button btnAllow;
    private ImageView imgBack;
    private ConstraintLayout containerNoTrackers;
    private ConstraintLayout containerInfo;

    /**
     * Replaced on each connectSamsungHealth call and null before the first one.
     * hasSamsungPermission, requestSamsungHealthPermissions and the disconnect handler all use
     * whichever store was created last, so none of them may run before a connect has been started.
     */
    private HealthDataStore samsungHealthManager;
    /**
     * Lives on the fragment rather than in the method, so keys added by earlier calls stay in the
     * set. requestSamsungHealthPermissions adds the exercise and step-count read keys on every
     * call, then asks for the whole set at once.
     */
    private Set<HealthPermissionManager.PermissionKey> permissionsToRequest = new HashSet<>();


    /**
     * These two request codes tie each callback to its request. 1001 is passed to
     * requestPermissions and matched in onRequestPermissionsResult. 2002 is passed to
     * GoogleSignIn.requestPermissions and matched in onActivityResult. Changing one side without
     * the other breaks that step of the Google Fit flow.
     */
    private int permissionRequestCode = 1001;
    private int googleFitRequestCode = 2002;

    /**
     * Rebuilt with the same three read types (activity segments, step-count deltas, distance
     * deltas) in each of the three Google Fit branches. The same object finds the account and
     * checks and requests access, so all three builders must list identical types, or a grant made
     * in one branch will not satisfy the check in another.
     */
    FitnessOptions googleFitClient;

    /**
     * Asks the current store whether the step-count read permission is held; onConnected uses the
     * answer to skip the permission dialog. Any exception from the SDK call, including the
     * NullPointerException thrown when a missing map entry is unboxed to boolean, is logged and
     * gives false.
     */
    private boolean hasSamsungPermission() {
        HealthPermissionManager.PermissionKey key = new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ);
        HealthPermissionManager healthPermissionManager = new HealthPermissionManager(samsungHealthManager);
        try {
            // isPermissionAcquired takes a set, so the single key is wrapped in a singleton set,
            // and the same key object is then used to look up the answer in the returned map.
            Map<HealthPermissionManager.PermissionKey, Boolean> permissionMap = healthPermissionManager.isPermissionAcquired(Collections.singleton(key));
            return permissionMap.get(key);
        } catch (Exception e) {
            Logger.error(TAG, "Permission request fails.", e);
        }
        return false;
    }

    /**
     * When error.hasResolution() is false, a fixed not-compatible alert is shown. Otherwise error.getErrorCode() picks
     * the message, and any code not listed gets the generic text.
     */
    private void showSamsungHealthError(HealthConnectionErrorResult error) {
        String message;
        if (error.hasResolution()) {
            int errorCode = error.getErrorCode();

            switch (errorCode) {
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


            // setCancelable(false) means back and outside touches do not close the dialog; the
            // user leaves it only through the Ok button.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(dashboardActivity);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // error.hasResolution() is checked again when the button is pressed, and error.resolve() runs
                    // only if it still holds.
                    if (error.hasResolution()) {
                        error.resolve(dashboardActivity);
                    }
                }
            });
            alertDialog.create().show();
        } else {
            AppUtils.showAlertIf("Sorry, Samsung Health is not compatible with this device.", dashboardActivity, true);
        }
    }

    /**
     * Receives the outcome of connectService(). Each of the three callbacks first hides the
     * loading indicator that connectSamsungHealth showed. Only onConnected goes on to permissions
     * and the server call; a failure is handed to showSamsungHealthError.
     */
    private final HealthDataStore.ConnectionListener samsungHealthCallback = new HealthDataStore.ConnectionListener() {
        @Override
        public void onDisconnected() {
            dashboardActivity.hideLoading();
            Logger.debug(TAG, "Health data service is disconnected.");

            // After a disconnect, connectService() is called again on the same manager, as connectSamsungHealth
            // does after creating it.
            samsungHealthManager.connectService();
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error){
            Logger.debug(TAG, "Health data service is not available.");
            dashboardActivity.hideLoading();
            // The error result is passed on unchanged, so the resolvable dialog's Ok button can
            // still call error.resolve on it later.
            showSamsungHealthError(error);
        }

        @Override
        public void onConnected() {
            dashboardActivity.hideLoading();
            Logger.debug(TAG, "Health data service is connected.");
            // With the permission already held, the tracker is recorded and posted at once.
            // Otherwise the Samsung dialog decides, and its result listener in
            // requestSamsungHealthPermissions repeats these same steps when every key is granted.
            if (hasSamsungPermission()) {
                Logger.debug(TAG, "Permission Acquired");
                // Samsung Health is recorded by setting connectedTracker, challengeTracker,
                // trackerKey and samsungGoogleTrackerChallenge all to 1, and Google Fit sets all
                // four to 2. loadConnectedTrackers reads challengeTracker == 2, so every connect
                // path must set the four values together.
                AppConstants.connectedTracker = 1;
                AppConstants.challengeTracker = 1;
                UserPrefs userPrefs = new UserPrefs(dashboardActivity);
                userPrefs.setTrackerKey(1);
                userPrefs.setSamsungGoogleTrackerChallenge(1);
                AppUtils.showAlertIf("Samsung Health is successfully connected.", dashboardActivity, true);
                // The success alert and the local values come before the server has answered.
                // setTracker posts the link and, once the server accepts it, reloads both lists.
                setTracker("samsung_health");
            } else {
                requestSamsungHealthPermissions();
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            Logger.debug("print", "entering permission");
            // Only the first result is checked, because connectGoogleFit asks for a single
            // permission. An empty array, which the platform delivers when the request is
            // interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.debug("print", "granted");
                // Same three read types and the same account check as in connectGoogleFit, reached
                // here once the runtime permission has been granted.
                googleFitClient = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .build();
                GoogleSignInAccount activity = GoogleSignIn.getAccountForExtension(getContext(), googleFitClient);
                // If the Fit scopes are missing, the grant dialog is launched with
                // googleFitRequestCode. The flow then continues in onActivityResult, which calls
                // googleFitConnected only on RESULT_OK.
                if (!GoogleSignIn.hasPermissions(activity, googleFitClient)) {
                    // Sign in to start using Google Fit
                    GoogleSignIn.requestPermissions(this, googleFitRequestCode, activity, googleFitClient);
                } else {
                    googleFitConnected();
                }
            } else {
                // A denial only shows an alert. Nothing is recorded, and connectGoogleFit has to
                // be started again to retry.
                AppUtils.showAlertIf("Please grant the permission to continue.", dashboardActivity, true);
            }
        }
    }

    @Override
    public void onResume() {
        // Reloads on every resume, in addition to the load in onCreateView.
        super.onResume();
        loadConnectedTrackers();
    }

    /**
     * Boxed flags filled from the arguments in bindViews; getBoolean gives false when a key is
     * absent. Wherever both are tested, fromJoinTeamChallenge is checked first, so it wins when
     * both are true.
     */
    Boolean fromLeaderboards = false;
    Boolean fromJoinTeamChallenge = false;

    // Back navigation: returns to the screen this one was opened from
    @Override
    public boolean isChecked() {
        // The join-team target gets six values copied from the arguments. The leaderboards target
        // below gets the same values minus participants.
        if (fromJoinTeamChallenge) {
            Bundle bundle = new Bundle();
            bundle.putString("selectedchallenge",getArguments().getString("selectedchallenge"));
            bundle.putBoolean("fromdashboard",getArguments().getBoolean("fromdashboard"));
            bundle.putBoolean("fromchallenge",getArguments().getBoolean("fromchallenge"));
            bundle.putInt("teamcode",getArguments().getInt("teamcode"));
            bundle.putString("teamname",getArguments().getString("teamname"));
            bundle.putInt("participants",getArguments().getInt("participants"));

            dashboardActivity.openScreen(92, bundle);
        } else if (fromLeaderboards) {
            Bundle bundle = new Bundle();
            bundle.putString("selectedchallenge",getArguments().getString("selectedchallenge"));
            bundle.putBoolean("fromdashboard",getArguments().getBoolean("fromdashboard"));
            bundle.putBoolean("fromchallenge",getArguments().getBoolean("fromchallenge"));
            bundle.putInt("teamcode",getArguments().getInt("teamcode"));
            bundle.putString("teamname",getArguments().getString("teamname"));

            dashboardActivity.openScreen(93, bundle);
        } else {
            // getString returns null when selectedchallenge is absent, so on this path the
            // arguments must carry it or trim() throws. A blank or whitespace-only value opens
            // screen 56 with fromchallenge taken from the fromdashboard argument. Any other value
            // opens 59 with three copied values.
            if (getArguments().getString("selectedchallenge").trim().isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromchallenge",getArguments().getBoolean("fromdashboard"));

                dashboardActivity.openScreen(56, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("selectedchallenge",getArguments().getString("selectedchallenge"));
                bundle.putBoolean("fromdashboard",getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge",getArguments().getBoolean("fromchallenge"));

                dashboardActivity.openScreen(59, bundle);
            }
        }

        // Every branch returns true, after openScreen has already been called.
        return true;
    }

    /**
     * Starts the Google Fit link. signOut() on the default sign-in client returns a Task that is
     * not awaited, so the checks below run without waiting for the sign-out. A missing
     * ACTIVITY_RECOGNITION permission is requested on API 29 and later, and the flow resumes in
     * onRequestPermissionsResult. On lower levels, or when the permission is already held, the Fit
     * options are built and checked here.
     */
    public void connectGoogleFit() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        GoogleSignIn.getClient(dashboardActivity,gso).signOut();

        if (androidx.core.content.ContextCompat.checkSelfPermission(dashboardActivity, Manifest.permission.ACTIVITY_RECOGNITION)
                != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions is used only from API 29 (Q), where ACTIVITY_RECOGNITION became a
            // runtime permission. On earlier levels the Fit options are built without asking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.d("print", "request");
                requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                        permissionRequestCode);
            } else {
                googleFitClient = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                        .build();
                GoogleSignInAccount activity = GoogleSignIn.getAccountForExtension(getContext(), googleFitClient);
                if (!GoogleSignIn.hasPermissions(activity, googleFitClient)) {
                                    // Sign in to start using Google Fit
                    GoogleSignIn.requestPermissions(this,
                            googleFitRequestCode, activity, googleFitClient);

                } else {
                    googleFitConnected();
                }

            }
            Log.d("print", "failed");
        } else {
            googleFitClient = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                    .build();
            // getAccountForExtension returns an account tied to these options, and hasPermissions
            // reports whether the Fit scopes are already granted. When they are, no dialog appears
            // and googleFitConnected records the link immediately.
            GoogleSignInAccount activity = GoogleSignIn.getAccountForExtension(getContext(), googleFitClient);
            if (!GoogleSignIn.hasPermissions(activity, googleFitClient)) {
                // Sign in to start using Google Fit
                GoogleSignIn.requestPermissions(this,
                        googleFitRequestCode, activity, googleFitClient);
            } else {
                googleFitConnected();
            }
        }
    }

    /**
     * Shows the loading indicator before connecting; samsungHealthCallback hides it in whichever
     * callback arrives. Each call builds a new HealthDataStore bound to samsungHealthCallback,
     * replaces the field, and connectService() starts the connection asynchronously.
     */
    public void connectSamsungHealth() {
        // Try to connect to Samsung Health
        dashboardActivity.showLoadingMessage();
        samsungHealthManager = new HealthDataStore(dashboardActivity, samsungHealthCallback);
        samsungHealthManager.connectService();
    }

    /**
     * GETs the user's linked trackers with the tracker auth token replacing the usual header.
     * AppState.profile must already be loaded, because its userId is part of the path. No
     * hideLoading runs on the success path: loadAddableTrackers shows the indicator again and
     * hides it when the second request finishes, so the two requests appear as one load.
     */
    public void loadConnectedTrackers() {
        dashboardActivity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.trackerApiUrl
                +"users/" + AppState.profile.userId +"/trackers")
                .startRequest()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback()
                {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // Network failures arrive on OkHttp's worker thread, so hideLoading and
                        // the connection alert are posted to the UI thread.
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertRes(ph.com.caldevio.generalimobilekit.R.string.
                                                internet_connection,dashboardActivity);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        // string() consumes the body, so it is read once into resStr and reused
                        // for logging, the error test and parsing. Parsing also happens on the
                        // worker thread. A body that is not a JSON object raises JSONException and
                        // shows the connection alert rather than a server message.
                        final String resStr = response.body().string();
                        Logger.debug("print","getMyTrackers: "+ resStr);
                        try {
                            JSONObject jsonResponse = new JSONObject(resStr);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Errors are detected by a substring test on the raw body, not
                                    // by HTTP status. Any response text containing error_code
                                    // counts as a failure, and its error_message is shown. The
                                    // same test is used by every request method in this class.
                                    if (resStr.contains("error_code")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonResponse.optString("error_message"),dashboardActivity);
                                    } else {
                                        ArrayList<Tracker> trackers = Tracker.parseList(jsonResponse
                                                .optJSONArray("items"));
                                        // An empty server list while challengeTracker is 2, the
                                        // value the Google Fit paths in this class set, shows a
                                        // local Google Fit row instead of the empty state.
                                        // containerNoTrackers is left as it was, and the row also
                                        // reaches loadAddableTrackers through the shared list.
                                        if (trackers.size() == 0 && AppConstants.challengeTracker == 2) {
                                            Tracker tracker = new Tracker("google_fit",
                                                    "https://cdn-content-dev.tictrac.com/www/icons/tracker-google_fit-36x36.png",
                                                    "Google Fit");

                                            trackers.add(tracker);

                                            TrackerAdapter trackerAdapter = new TrackerAdapter(trackers,
                                                    ConnectTrackersFragment.this, true);
                                            LinearLayoutManager myLayoutManager = new LinearLayoutManager(dashboardActivity);
                                            recyclerViewConnectedTracker.setHasFixedSize(true);
                                            recyclerViewConnectedTracker.setLayoutManager(myLayoutManager);
                                            recyclerViewConnectedTracker.setAdapter(trackerAdapter);
                                        } else if (trackers.size() == 0) {
                                            containerNoTrackers.setVisibility(View.VISIBLE);
                                            TrackerAdapter trackerAdapter = new TrackerAdapter(trackers,
                                                    ConnectTrackersFragment.this, true);
                                            LinearLayoutManager myLayoutManager = new LinearLayoutManager(dashboardActivity);
                                            recyclerViewConnectedTracker.setHasFixedSize(true);
                                            recyclerViewConnectedTracker.setLayoutManager(myLayoutManager);
                                            recyclerViewConnectedTracker.setAdapter(trackerAdapter);
                                        } else {
                                            containerNoTrackers.setVisibility(View.GONE);
                                            TrackerAdapter trackerAdapter = new TrackerAdapter(trackers,
                                                    ConnectTrackersFragment.this, true);
                                            LinearLayoutManager myLayoutManager = new LinearLayoutManager(dashboardActivity);
                                            recyclerViewConnectedTracker.setHasFixedSize(true);
                                            recyclerViewConnectedTracker.setLayoutManager(myLayoutManager);
                                            recyclerViewConnectedTracker.setAdapter(trackerAdapter);
                                        }
                                        // Runs on every success path with the list as shown,
                                        // including any local Google Fit row, so the addable list
                                        // is built against it. This chaining is what makes
                                        // refreshTrackers reload both lists.
                                        loadAddableTrackers(trackers);
                                    }
                                }
                            });
                        } catch (final JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(ph.com.caldevio.generalimobilekit.R.string.
                                            internet_connection,dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * GETs the full tracker catalogue. parseAvailable receives both the server items and the
     * connected list, and the adapter also gets the connected count. Both values come from the
     * list loadConnectedTrackers passed in, so this method is meant to be called from there.
     */
    public void loadAddableTrackers(ArrayList<Tracker> trackers) {
        dashboardActivity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.trackerApiUrl+"trackers")
                .startRequest()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback()
                {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertRes(ph.com.caldevio.generalimobilekit.R.string.
                                                internet_connection,dashboardActivity);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        final String resStr = response.body().string();
                        Logger.debug("print","getTrackers: "+ resStr);
                        try {
                            JSONObject jsonResponse = new JSONObject(resStr);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (resStr.contains("error_code")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonResponse.optString("error_message"),dashboardActivity);
                                    } else {
                                        ArrayList<Tracker> trackersList = Tracker.parseAvailable(jsonResponse
                                                .optJSONArray("items"), trackers);

                                        TrackerAdapter trackerAdapter = new TrackerAdapter(trackersList,
                                                trackers.size(),ConnectTrackersFragment.this, false);
                                        LinearLayoutManager myLayoutManager = new LinearLayoutManager(dashboardActivity);
                                        recyclerViewAddTracker.setHasFixedSize(true);
                                        recyclerViewAddTracker.setLayoutManager(myLayoutManager);
                                        recyclerViewAddTracker.setAdapter(trackerAdapter);
                                        // The only point where a successful load turns off the
                                        // loading indicator left on by loadConnectedTrackers.
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });
                        } catch (final JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(ph.com.caldevio.generalimobilekit.R.string.
                                            internet_connection,dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Sends DELETE to the user's tracker path for trackerCode. On success it hides the indicator,
     * shows a confirmation and reloads both lists, which turns the indicator back on. The response
     * body must still parse as a JSON object, or the connection alert is shown even if the server
     * removed the tracker.
     */
    public void removeTracker(String trackerCode) {
        dashboardActivity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.trackerApiUrl
                +"users/" + AppState.profile.userId +"/trackers/"+trackerCode)
                .delete()
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback()
                {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertRes(ph.com.caldevio.generalimobilekit.R.string.
                                                internet_connection,dashboardActivity);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        final String resStr = response.body().string();
                        Logger.debug("print","removeTracker: "+ resStr);
                        try {
                            JSONObject jsonResponse = new JSONObject(resStr);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (resStr.contains("error_code")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonResponse.optString("error_message"),dashboardActivity);
                                    } else {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert("Removed Successfully.",dashboardActivity);
                                        loadConnectedTrackers();
                                    }
                                }
                            });
                        } catch (final JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(ph.com.caldevio.generalimobilekit.R.string.
                                            internet_connection,dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Asks for read access to exercise and step count through the Samsung permission dialog shown
     * over dashboardActivity. The listener treats the grant as complete only when no value in the
     * result map is FALSE; a partial grant only shows an alert. Exceptions from building or
     * sending the request are logged and nothing is shown to the user.
     */
    public void requestSamsungHealthPermissions() {
        permissionsToRequest.add(
                new HealthPermissionManager.PermissionKey("com.samsung.health.exercise", HealthPermissionManager.PermissionType.READ)
        );
        permissionsToRequest.add(
                new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ)
        );


        HealthPermissionManager pmsManager = new HealthPermissionManager(samsungHealthManager);
        try {
            pmsManager.requestPermissions(permissionsToRequest, dashboardActivity).setResultListener(new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
                @Override
                public void onResult(HealthPermissionManager.PermissionResult result) {
                    Logger.debug(TAG, "Permission callback is received.");
                    Map<HealthPermissionManager.PermissionKey, Boolean> permissionResults = result.getResultMap();

                    // Example: exercise true and step count false contains FALSE and only shows
                    // the alert. Both true records Samsung Health as value 1 and posts it, exactly
                    // as onConnected does.
                    if (permissionResults.containsValue(Boolean.FALSE)) {
                        AppUtils.showAlertIf("Please grant all permissions.", dashboardActivity, true);
                    } else {
                        AppConstants.connectedTracker = 1;
                        AppConstants.challengeTracker = 1;
                        UserPrefs userPrefs = new UserPrefs(dashboardActivity);
                        userPrefs.setTrackerKey(1);
                        userPrefs.setSamsungGoogleTrackerChallenge(1);
                        AppUtils.showAlertIf("Samsung Health is successfully connected.", dashboardActivity, true);
                        setTracker("samsung_health");
                    }
                }
            });

        } catch (Exception e) {
            Logger.error(TAG, "Permission setting fails.", e);
        }
    }

    /**
     * Must run after bindViews, because it dereferences the view fields that bindViews fills.
     * onClick then dispatches on the clicked view's id.
     */
    protected void setClickListeners() {
        txtSkip.setOnClickListener(this);
        btnDeny.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnAllow.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        containerInfo.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("print","okay1 "+resultCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == googleFitRequestCode) {
                googleFitConnected();
            }
        } else {
            AppUtils.showAlertIf("Please select an account to continue.", dashboardActivity, true);
        }
    }

    /**
     * POSTs to the user's tracker path for trackerCode with no content and no media type; the path
     * alone names the tracker. On success the connected and addable lists reload, and the reload's
     * own indicator takes over from the one shown here.
     */
    public void setTracker(String trackerCode) {
        dashboardActivity.showLoadingMessage();
        RequestBody body = RequestBody.create("", null);
        ApiRequestBuilder.create(AppConfig.trackerApiUrl
                +"users/" + AppState.profile.userId +"/trackers/"+trackerCode)
                .post(body)
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback()
                {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertRes(ph.com.caldevio.generalimobilekit.R.string.
                                                internet_connection,dashboardActivity);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        final String resStr = response.body().string();
                        Logger.debug("print","setTracker: "+ resStr);
                        try {
                            JSONObject jsonResponse = new JSONObject(resStr);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (resStr.contains("error_code")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonResponse.optString("error_message"),dashboardActivity);
                                    } else {
                                        String connectionId = jsonResponse.optString("connection_id");
                                        loadConnectedTrackers();
                                    }
                                }
                            });
                        } catch (final JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(ph.com.caldevio.generalimobilekit.R.string.
                                            internet_connection,dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Same POST as setTracker, but on success it hides the indicator and opens WellnessWebActivity
     * instead of reloading. The lists refresh when the user returns, through this fragment's
     * onResume.
     */
    public void setTrackerAndOpenWeb(String trackerCode, String websiteTitle) {
        dashboardActivity.showLoadingMessage();
        RequestBody body = RequestBody.create("", null);
        ApiRequestBuilder.create(AppConfig.trackerApiUrl
                +"users/" + AppState.profile.userId +"/trackers/"+trackerCode)
                .post(body)
                .replaceAuthHeader(AppConfig.trackerAuthToken)
                .enqueue(new okhttp3.Callback()
                {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertRes(ph.com.caldevio.generalimobilekit.R.string.
                                                internet_connection,dashboardActivity);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        final String resStr = response.body().string();
                        Logger.debug("print","setTracker: "+ resStr);
                        try {
                            JSONObject jsonResponse = new JSONObject(resStr);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (resStr.contains("error_code")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonResponse.optString("error_message"),dashboardActivity);
                                    } else {
                                        String connectionId = jsonResponse.optString("connection_id");

                                        // Opens the tracker's authorization page for the new connection
                                        Intent intent = new Intent(dashboardActivity, WellnessWebActivity.class);
                                        // The page is the API's redirect-to-tracker-auth endpoint.
                                        // The connection_id from this response and a fixed success
                                        // URL are its query parameters, and websitetitle and
                                        // websitelink are the extra keys WellnessWebActivity
                                        // receives.
                                        intent.putExtra("websitetitle", websiteTitle);
                                        intent.putExtra("websitelink", AppConfig.trackerApiUrl + "trackers/redirect-to-tracker-auth?" +
                                                "connection_id=" + connectionId + "&success_url=" + "https://www.insurer.example/");
                                        dashboardActivity.hideLoading();
                                        startActivity(intent);
                                    }
                                }
                            });
                        } catch (final JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(ph.com.caldevio.generalimobilekit.R.string.
                                            internet_connection,dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * A tracker other than Google Fit or Samsung Health is authorised on the web: the connection
     * is made and its authorisation page opened under the tracker's name.
     */
    public void connectTracker(String trackerCode, String trackerName) {
        setTrackerAndOpenWeb(trackerCode, trackerName);
    }

    /**
     * Reloads the connected list and then the addable list.
     */
    public void refreshTrackers() {
        loadConnectedTrackers();
    }

    /**
     * Dispatches on the clicked view's id. The info and back cases rebuild bundles from
     * getArguments(), so they need the fragment to have arguments. Skip and Next both open screen
     * 54 with an int fromchallenge of 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Forwards seven argument values, including fromleaderboards, so the opened screen has
            // what it needs to rebuild this one's arguments.
            case R.id.containerInfo: {
                Bundle bundle = new Bundle();
                bundle.putString("selectedchallenge", getArguments().getString("selectedchallenge"));
                bundle.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle.putBoolean("fromleaderboards", getArguments().getBoolean("fromleaderboards"));
                bundle.putInt("teamcode",getArguments().getInt("teamcode"));
                bundle.putString("teamname",getArguments().getString("teamname"));
                bundle.putInt("participants",getArguments().getInt("participants"));

                dashboardActivity.openScreen(80, bundle);
            }
            break;
            case R.id.txtSkip: {
                Bundle bundle = new Bundle();
                bundle.putInt("fromchallenge",0);
                dashboardActivity.openScreen(54, bundle);
            }
            break;
            case R.id.btnNext: {
                containerSuccess.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putInt("fromchallenge",0);
                dashboardActivity.openScreen(54, bundle);
            }
            break;
            // The permission and success panels are only toggled on screen. Allow swaps one for
            // the other, Deny hides the permission panel, and Next hides the success panel before
            // leaving. None of them touches trackers or the server.
            case R.id.btnAllow: {
                containerPermission.setVisibility(View.GONE);
                containerSuccess.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.btnDeny: {
                containerPermission.setVisibility(View.GONE);
            }
            break;
            // Same three-way choice as isChecked, join-team before leaderboards. In the
            // blank-selectedchallenge case this branch passes the fromchallenge argument as
            // fromchallenge.
            case R.id.imgBack: {
                if (fromJoinTeamChallenge) {
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedchallenge",getArguments().getString("selectedchallenge"));
                    bundle.putBoolean("fromdashboard",getArguments().getBoolean("fromdashboard"));
                    bundle.putBoolean("fromchallenge",getArguments().getBoolean("fromchallenge"));
                    bundle.putInt("teamcode",getArguments().getInt("teamcode"));
                    bundle.putString("teamname",getArguments().getString("teamname"));
                    bundle.putInt("participants",getArguments().getInt("participants"));

                    dashboardActivity.openScreen(92, bundle);
                } else if (fromLeaderboards) {
                    Bundle bundle = new Bundle();
                    bundle.putString("selectedchallenge",getArguments().getString("selectedchallenge"));
                    bundle.putBoolean("fromdashboard",getArguments().getBoolean("fromdashboard"));
                    bundle.putBoolean("fromchallenge",getArguments().getBoolean("fromchallenge"));
                    bundle.putInt("teamcode",getArguments().getInt("teamcode"));
                    bundle.putString("teamname",getArguments().getString("teamname"));

                    dashboardActivity.openScreen(93, bundle);
                } else {
                    if (getArguments().getString("selectedchallenge").trim().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromchallenge",getArguments().getBoolean("fromchallenge"));

                        dashboardActivity.openScreen(56, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("selectedchallenge",getArguments().getString("selectedchallenge"));
                        bundle.putBoolean("fromdashboard",getArguments().getBoolean("fromdashboard"));
                        bundle.putBoolean("fromchallenge",getArguments().getBoolean("fromchallenge"));

                        dashboardActivity.openScreen(59, bundle);
                    }
                }

            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The false flag returns the inflated root without attaching it to container; the fragment
        // framework attaches the returned view.
        rootView = inflater.inflate(R.layout._2fragment_connect_trackers_white, container,
                false);

        // bindViews must come first: it sets dashboardActivity and the view fields that
        // setClickListeners and loadConnectedTrackers use.
        bindViews();
        setClickListeners();
        loadConnectedTrackers();

        return rootView;
    }

    protected void bindViews() {
        // The cast throws ClassCastException unless getActivity() returns a DashboardActivity.
        dashboardActivity = (DashboardActivity) getActivity();
        // Gives ApiRequestBuilder the activity as its context before any request in this class is
        // built.
        ApiRequestBuilder.setAppContext(dashboardActivity);
        // Both navigation flags are read once, when the view is created, and are not re-read if
        // the arguments change later.
        fromLeaderboards = getArguments().getBoolean("fromleaderboards");
        fromJoinTeamChallenge = getArguments().getBoolean("fromjointeamchallenge");

        txtSkip = (TextView) rootView.findViewById(R.id.txtSkip);
        recyclerViewAddTracker = (RecyclerView) rootView.
                findViewById(R.id.recyclerViewAddTracker);
        recyclerViewConnectedTracker = (RecyclerView) rootView.
                findViewById(R.id.recyclerViewConnectedTracker);
        containerPermission = (ConstraintLayout) rootView.
                findViewById(R.id.containerPermission);
        containerSuccess = (ConstraintLayout) rootView.
                findViewById(R.id.containerSuccess);
        btnDeny = (Button) rootView.
                findViewById(R.id.btnDeny);
        btnNext = (Button) rootView.
                findViewById(R.id.btnNext);
        btnAllow = (Button) rootView.
                findViewById(R.id.btnAllow);
        imgBack = (ImageView) rootView.
                findViewById(R.id.imgBack);
        containerNoTrackers = (ConstraintLayout) rootView.
                findViewById(R.id.containerNoTrackers);
        containerInfo = (ConstraintLayout) rootView.
                findViewById(R.id.containerInfo);
    }
    

    /** Records Google Fit as the tracker once its access is granted. */
    private void googleFitConnected() {
        // The values are written before setTracker runs, so they stay set even if its POST fails.
        // The success alert likewise appears before the server has answered.
        AppConstants.connectedTracker = 2;
        AppConstants.challengeTracker = 2;
        UserPrefs userPrefs = new UserPrefs(dashboardActivity);
        userPrefs.setTrackerKey(2);
        userPrefs.setSamsungGoogleTrackerChallenge(2);
        AppUtils.showAlertIf("Google Fit is successfully connected.", dashboardActivity, true);
        setTracker("google_fit");
    }
}
