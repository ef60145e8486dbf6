/*
 * Shows a member's wellness progress and syncs it from one of two fitness trackers, Google Fit or
 * Samsung Health. Each tracker path reads activity over a window from the Sunday seven weeks
 * before the current week up to now. It sums the records per calendar day and builds one JSON
 * object per day of weekDates for every goal in activities that has data. The Samsung path chains
 * an exercise read and a step-count read through exerciseCallback and stepCountCallback, while the
 * Fit path is one aggregate read handled by onFitDataSuccess. Both paths post the joined entries
 * through syncProgress, which then calls awardPoints or reloads the current week's ledger, and
 * both record the chosen tracker in AppConstants.connectedTracker and UserPrefs.
 */
package app.wellness;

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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.config.AppConstants;
import app.config.AppState;
import app.config.MemberInfo;
import app.config.UserProfile;
import app.config2.AppConfig;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;
import app.util.UserPrefs;

import androidx.core.content.PermissionChecker;
import adapters.ProgressAdapter;
import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import com.samsung.android.sdk.healthdata.HealthData;
import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;

import vh.ChallengeGoal;
import vh.CountEntry;
import vh.DurationEntry;
import vh.IdEntry;
import vh.IdTimeEntry;
import vh.ScoreEntry;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Fragment that is the click listener for every view wired in setClickListeners and a Checkable
 * whose isChecked navigates back. Its tracker callbacks share state through fields: a sync writes
 * weekDates and the per-activity lists before the callbacks that read them run, so those fields
 * must be filled in that order.
 */
public class ProgressDashboardFragment extends Fragment implements View.OnClickListener, Checkable {
    /**
     * Pull-to-refresh container; bindViews gives it a listener that reloads the current week's
     * ledger with the loading message shown, without reading from any tracker.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * Set by the add cards in onClick to 1 for cycling, 2 for running, 3 for swimming and 4 for
     * steps, and passed on as tempselectedactivity when the duration, distance or steps screen
     * opens. It stays 0 until one of those cards is tapped.
     */
    private int selectedActivity = 0;
    /**
     * Panel shown by the cycling, running and swimming cards; tapping the panel itself hides it
     * again, and it holds the duration and distance cards that open the next screen.
     */
    private ConstraintLayout subMenuContainer;
    /**
     * Duration and distance cards open their screens with the activity picked earlier; the four
     * add cards pick that activity, and the steps card opens its screen directly.
     */
    private CardView durationCard, distanceCard, addCyclingCard, addRunningCard, addSwimmingCard, addStepsCard;
    private ImageView backImage;
    /**
     * Host activity, cast from getActivity in bindViews. Loading messages, alerts, screen changes
     * and every hop back to the UI thread go through it, so it must be set before any other method
     * runs.
     */
    DashboardActivity dashboardActivity;
    CardView progressCard;
    RecyclerView progressList;
    /**
     * Every day from the window start through today as MM/dd/yyyy strings, filled by
     * requestFitData or readSamsungHealthData. The callbacks emit exactly one entry per element
     * for each goal that has data, so its size sets how many entries each such goal uploads.
     */
    private List<String> weekDates;
    private Set<HealthPermissionManager.PermissionKey> permissionSet = new HashSet<>();
    /**
     * Goals to report on, each read through getActivity and getMetric. The callbacks walk it in
     * order, so the upload lists goals in this order, and the same list is handed to
     * ProgressAdapter for display.
     */
    ArrayList<ChallengeGoal> activities = new ArrayList<>();
    /**
     * Samsung Health connection, replaced with a new store every time the Samsung option is
     * tapped; the resolvers and permission managers built later all wrap whichever store is
     * current at that moment.
     */
    HealthDataStore healthClient;
    /**
     * The tracker selection panel is hidden whenever a tracker becomes connected; the points panel
     * is shown only by awardPoints after a successful member refresh.
     */
    private ConstraintLayout trackerSelectionContainer, pointsContainer;
    /**
     * Google Fit read scopes for activity segments, step-count deltas and distance deltas.
     * requestFitData looks up the account with these options, so the Google Fit click or the
     * permission result must have built them before any read starts.
     */
    FitnessOptions signInOptions;
    /**
     * Request code for the runtime activity-recognition prompt; onRequestPermissionsResult acts
     * only on results carrying this code.
     */
    int permissionRequestCode = 1001;
    /**
     * Request code for the Google sign-in permission flow; onActivityResult starts the Fit read
     * only when a successful result carries this code.
     */
    int fitRequestCode = 2002;
    ImageView trackerImage;
    TextView trackerTitle;
    /**
     * Text of the points panel, rewritten with the awarded points each time awardPoints completes.
     */
    private TextView rewardsMessage;
    private LinearLayout samsungHealthContainer, googleFitContainer;
    private Button cancelButton;
    private View rootView;
    /**
     * Panel asking whether to connect a tracker; Yes swaps it for the selection panel, No or its
     * close image hides it.
     */
    private ConstraintLayout trackerQuestionContainer;
    private Button noButton, yesButton, okayButton, viewRewardsButton;
    private ImageView infoImage, closeQuestionImage, closeImage;
    /**
     * One JSON object string per goal per day, built by hand with activity, metric, value and
     * progressdate keys; syncProgress receives them joined into one array. exerciseCallback and
     * onFitDataSuccess start it fresh, while stepCountCallback only appends to it.
     */
    private ArrayList<String> progressEntries = new ArrayList<>();
    /**
     * Google Fit records filled by processDataSet, each holding the MM/dd/yyyy label of the
     * point's start, an int value and the start as a Date. Steps and distances share this entry
     * type; distances are stored after truncating the float value to an int.
     */
    private ArrayList<DurationEntry> stepRecords = new ArrayList<>(), cyclingDistances = new ArrayList<>(),
            runningDistances = new ArrayList<>(), swimmingDistances = new ArrayList<>();
    /**
     * Google Fit activity durations kept in raw milliseconds as recorded; onFitDataSuccess sums
     * them per day first and converts to minutes only when it writes the entry.
     */
    private ArrayList<CountEntry> cyclingDurations = new ArrayList<>(), runningDurations = new ArrayList<>(),
            swimmingDurations = new ArrayList<>();

    /**
     * Copies one data set into the per-activity lists, labelling each point by its start day. A
     * data set with no points only logs, and points whose original source is a manual entry are
     * skipped. Steps fields go to stepRecords; distance fields go to the cycling, running or
     * swimming list when type is 1, 8 or 82; duration fields are stored only while a flag set by
     * the previous field is nonzero.
     */
    private void processDataSet(DataSet dataSet, int type) {
        Logger.debug("print", "Data returned for Data type: " + dataSet.getDataType().getName());
        // Same pattern as datesBetween and the weekDates labels, so the later per-day lookups
        // compare identical strings.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // Declared once per call, so these flags carry from one point to the next within this data
        // set and start at 0 for every new data set.
        int cycling = 0, running = 0, swimming = 0;
        // A null or empty point list adds nothing, which leaves the goal with no entries at all if
        // every bucket is empty.
        if (dataSet.getDataPoints() == null || dataSet.getDataPoints().isEmpty()) {
            Logger.debug("TAG", "Data set is empty or null");
        } else {
            List<DataPoint> dataPoints = dataSet.getDataPoints();
            for (DataPoint dp : dataPoints) {
                Logger.info("print", "Data point:");
                Logger.debug("print", "\tType: " + dp.getDataType().getName());
                Logger.debug("print", "\tStart: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
                Logger.debug("print", "\tEnd: " + dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));

                // isManualEntry looks for user_input in the original source's stream identifier; a
                // point that matches adds nothing to any list.
                if (isManualEntry(dp.getOriginalDataSource()) == true) {
                    Logger.debug("TAG", "manually : ");
                } else {
                    Logger.debug("TAG", "not manually : ");
                    // Fields are visited in the order the data type lists them, and that order
                    // matters: the duration checks run before the activity checks at the end of
                    // the loop, so they see flags set while handling the previous field.
                    for (Field field : dp.getDataType().getFields()) {
                        Logger.debug("print", "\tField: " + field.getName() + " Value: " + dp.getValue(field));
                        // The step value is parsed from the field's string form as an int; a point
                        // of 1250 steps becomes an entry labelled with its start day and value
                        // 1250.
                        if (field.getName().equalsIgnoreCase("steps")) {
                            stepRecords.add(new DurationEntry(dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)), Integer.parseInt(dp.getValue(field).toString()), new Date(dp.getStartTime(TimeUnit.MILLISECONDS))));
                            Logger.info("googleLOG", "temps: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)) + " " + Integer.parseInt(dp.getValue(field).toString()));
                        }

                        // A duration is stored for cycling only when the field before it set
                        // cycling to 1. For fields visited as activity then duration, an activity
                        // of 1 sets the flag and the duration that follows is added to
                        // cyclingDurations.
                        if (field.getName().equalsIgnoreCase("duration") && cycling != 0)
                        {
                            Logger.info("googleLOG", "cycling duration: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)) + " " + Integer.parseInt(dp.getValue(field).toString()));
                            cyclingDurations.add(new CountEntry(dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)), Integer.parseInt(dp.getValue(field).toString()), new Date(dp.getStartTime(TimeUnit.MILLISECONDS))));
                        }
                        // Same rule for running: the previous field must have been an activity
                        // field whose value reads 8.
                        if (field.getName().equalsIgnoreCase("duration") && running != 0)
                        {
                            Logger.info("googleLOG", "running duration: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)) + " " + Integer.parseInt(dp.getValue(field).toString()));
                            runningDurations.add(new CountEntry(dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)), Integer.parseInt(dp.getValue(field).toString()), new Date(dp.getStartTime(TimeUnit.MILLISECONDS))));
                        }
                        // Same rule for swimming, keyed on an activity value of 82.
                        if (field.getName().equalsIgnoreCase("duration") && swimming != 0)
                        {
                            Logger.info("googleLOG", "swimming duration: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)) + " " + Integer.parseInt(dp.getValue(field).toString()));
                            swimmingDurations.add(new CountEntry(dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)), Integer.parseInt(dp.getValue(field).toString()), new Date(dp.getStartTime(TimeUnit.MILLISECONDS))));
                        }

                        // Distance arrives as a float and is cut to an int before storing, so
                        // 1523.8 becomes 1523; the list it lands in depends only on the type
                        // argument, not on the activity field.
                        if (field.getName().equalsIgnoreCase("distance"))
                        {
                            if(type == 1)
                            {
                                Logger.info("googleLOG", "cycling distance: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)) + " " + (int) Float.parseFloat(dp.getValue(field).toString()));
                                cyclingDistances.add(new DurationEntry(dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)), (int) Float.parseFloat(dp.getValue(field).toString()), new Date(dp.getStartTime(TimeUnit.MILLISECONDS))));
                            }
                        }
                        // A distance field is checked against each of the three type values in
                        // turn; a type other than 1, 8 or 82 stores the distance nowhere.
                        if (field.getName().equalsIgnoreCase("distance"))
                        {
                            if(type == 8)
                            {
                                Logger.info("googleLOG", "running distance: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)) + " " + (int) Float.parseFloat(dp.getValue(field).toString()));
                                runningDistances.add(new DurationEntry(dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)), (int) Float.parseFloat(dp.getValue(field).toString()), new Date(dp.getStartTime(TimeUnit.MILLISECONDS))));
                            }
                        }
                        // Swimming distances need type 82; as with the other two, the value is
                        // truncated before storing.
                        if (field.getName().equalsIgnoreCase("distance"))
                        {
                            if(type == 82)
                            {
                                Logger.info("googleLOG", "swimming distance: " + dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)) + " " + (int) Float.parseFloat(dp.getValue(field).toString()));
                                swimmingDistances.add(new DurationEntry(dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)), (int) Float.parseFloat(dp.getValue(field).toString()), new Date(dp.getStartTime(TimeUnit.MILLISECONDS))));
                            }
                        }

                        // Each field resets all three flags, so a flag lasts only for the next
                        // field. After an activity field with value 8, the next field sees running
                        // = 1, and the field after that sees 0 again unless it is itself an
                        // activity field.
                        if(field.getName().equalsIgnoreCase("activity") && dp.getValue(field).toString().equalsIgnoreCase("1"))
                        {
                            cycling = 1;
                        }
                        else
                        {
                            cycling = 0;
                        }

                        // The activity value is compared as a string, so only an exact text of 8
                        // sets running; each test is independent, and at most one flag is 1 after
                        // any field.
                        if(field.getName().equalsIgnoreCase("activity") && dp.getValue(field).toString().equalsIgnoreCase("8"))
                        {
                            running = 1;
                        }
                        else
                        {
                            running = 0;
                        }

                        // Swimming uses the text 82; since the comparison is on whole strings, 8
                        // and 82 never both match.
                        if(field.getName().equalsIgnoreCase("activity") && dp.getValue(field).toString().equalsIgnoreCase("82"))
                        {
                            swimming = 1;
                        }
                        else
                        {
                            swimming = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists every calendar day from start to end inclusive, both given and returned as MM/dd/yyyy.
     * From the 30th of a 31-day month to the 2nd of the next it returns four strings, crossing the
     * month end through Calendar.add; an end before the start gives an empty list.
     */
    private List<String> datesBetween(String start, String end) {
        List<String> dates = new ArrayList<>();
        DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        Date startDate = null;
        Date endDate = null;
        try {
            // Both callers pass strings made with the same pattern, so parsing is expected to
            // succeed; a parse failure only prints its stack trace.
            startDate = formatter.parse(start);
            endDate = formatter.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Parsed dates fall at midnight, so stepping whole days keeps every value on a day
        // boundary and the end day is reached exactly.
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);

        // Using not-after keeps the end day itself in the list; a start equal to the end yields
        // one entry.
        while (!startCal.after(endCal)) {
            dates.add(formatter.format(startCal.getTime()));
            startCal.add(Calendar.DATE, 1);
        }

        return dates;
    }

    /**
     * Starts the Google Fit history read for the sync window and returns at once; the result
     * arrives later in onFitDataSuccess or onFitDataFailure. It sets weekDates first, which
     * onFitDataSuccess depends on, and it needs signInOptions already built, because the account
     * is looked up with them.
     */
    final void requestFitData() {
        // The loading message shown here is hidden by onFitDataFailure or, after a successful
        // read, by the handlers in syncProgress.
        dashboardActivity.showLoadingMessage();
        final DateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");

        // Locale.US makes the week start on Sunday, so setting DAY_OF_WEEK to SUNDAY moves back to
        // the Sunday of the current week rather than forward.
        Calendar cal = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
        // The end is this moment, so today is the last weekDates entry and its data covers only
        // the part of the day already passed.
        String endDate = fmt.format(cal.getTime());
        long endTime = cal.getTime().getTime();

        // Sunday of this week minus 49 days is the Sunday seven weeks earlier, and the second
        // SUNDAY set keeps it there. On a Wednesday the start is 52 days back and weekDates holds
        // 53 days.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.add(Calendar.DAY_OF_MONTH, -49);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // Only the hour is cleared, so the start keeps the current minute and second; the date
        // label, and so weekDates, is unaffected.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        long startTime = cal.getTime().getTime();
        // weekDates spans the same days as the read, so every day that can carry data also has a
        // slot in the upload.
        weekDates = datesBetween(fmt.format(cal.getTime()), endDate);
        Logger.info("print", "start: " + startTime);
        Logger.info("print", "end: " + endTime);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Logger.debug("print", "\tStart: " + dateFormat.format(startTime));
        Logger.debug("print", "\tEnd: " + dateFormat.format(endTime));

        // The second type in each aggregate call is the one onFitDataSuccess reads back from every
        // bucket as DataType.AGGREGATE_STEP_COUNT_DELTA, DataType.AGGREGATE_ACTIVITY_SUMMARY and DataType.TYPE_DISTANCE_DELTA, so the two places must change together.
        // Buckets are one second long; totals per day are formed later from the date labels, not
        // here.
        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .aggregate(DataType.TYPE_ACTIVITY_SEGMENT, DataType.AGGREGATE_ACTIVITY_SUMMARY)
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .bucketByTime(1, TimeUnit.SECONDS)
                .build();

        // The account is resolved with the same options that were granted, so the history read
        // runs under those read scopes.
        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(dashboardActivity, signInOptions);

        // Both listeners are methods of this fragment; no retry is set, so a failed read only logs
        // and hides the loading message.
        Fitness.getHistoryClient(dashboardActivity, account)
                .readData(readRequest)
                .addOnSuccessListener(this::onFitDataSuccess)
                .addOnFailureListener(this::onFitDataFailure);
    }

    /**
     * Starts the first of two chained Samsung reads: exercise records over the same window as
     * requestFitData. It sets weekDates before reading because exerciseCallback and
     * stepCountCallback both use it, and it needs healthClient already connected, which
     * healthCallback ensures before calling it.
     */
    private void readSamsungHealthData() {
        dashboardActivity.showLoadingMessage();
        // The resolver wraps the current store; passing null for the handler leaves delivery of
        // the result to the library's default.
        HealthDataResolver dataReader = new HealthDataResolver(healthClient, null);
        final DateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
        Calendar cal = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
        long endTime = cal.getTime().getTime();
        String endDate = fmt.format(cal.getTime());

        // Same window arithmetic as requestFitData: back to this week's Sunday, then 49 days, with
        // only the hour cleared.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.add(Calendar.DAY_OF_MONTH, -49);
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        long startTime = cal.getTime().getTime();

        // The start label is formed from the adjusted calendar, so weekDates begins on that
        // Sunday.
        String startDate = fmt.format(cal.getTime());
        weekDates = datesBetween(startDate, endDate);

        Logger.info("print", "start: " + startDate + " end: " + endDate);

        // Only start time, distance, duration and exercise type are fetched, and exerciseCallback
        // reads exactly these four properties, so any new property it reads must be added here
        // too. The range is applied to start_time together with time_offset.
        HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                .setDataType("com.samsung.health.exercise")
                .setProperties(new String[]{
                        "start_time",
                        "distance",
                        "duration",
                        "exercise_type"
                })
                .setLocalTimeRange(
                        "start_time",
                        "time_offset",
                        startTime,
                        endTime
                )
                .build();
        // If the read cannot be started, the loading message is hidden here, because no callback
        // will run to do it.
        try {
            dataReader.read(request).setResultListener(exerciseCallback);
        } catch (Exception e) {
            Logger.error("HealthSync", "Getting step count fails.", e);
            dashboardActivity.hideLoading();
        }
    }

    /**
     * Reports whether a Google Fit data source was user-entered by looking for user_input anywhere
     * in its stream identifier, ignoring case; a null identifier counts as not manual.
     */
    private boolean isManualEntry(DataSource dataPoint)
    {
        boolean isManual = false;
        String originalSource = dataPoint.getStreamIdentifier();
        if(originalSource != null && originalSource.toLowerCase().contains("user_input"))
        {
            isManual = true;
        }
        return isManual;
    }

    /**
     * Connection events for healthClient. On connection only the step-count read permission is
     * checked: with it the exercise read starts, without it the user is asked for exercise and
     * step-count access and the read starts from the permission result instead. A failure goes to
     * showHealthError, and a disconnect reconnects at once.
     */
    final HealthDataStore.ConnectionListener healthCallback = new HealthDataStore.ConnectionListener() {
        // When permission is missing the loading message is hidden before the permission dialog
        // opens, so the dialog is not covered by it.
        @Override
        public void onConnected() {
            Logger.info("HealthSync", "Health data service is connected.");
            if(hasSamsungPermission()==true) {
                Logger.info("HealthSync", "Permission Acquired");
                readSamsungHealthData();
            } else {
                dashboardActivity.hideLoading();
                requestSamsungPermissions();
            }
        }

        // Any connection failure ends the flow here; the user gets a message built from the error,
        // and no read is attempted.
        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            Logger.info("HealthSync", "Health data service is not available.");
            dashboardActivity.hideLoading();
            showHealthError(error);
        }

        // Reconnecting on every disconnect brings the flow back through onConnected, which reads
        // again whenever permission still holds.
        @Override
        public void onDisconnected() {
            dashboardActivity.hideLoading();
            Logger.info("HealthSync", "Health data service is disconnected.");
            healthClient.connectService();
        }
    };

    /**
     * Checks only the step-count read key; exercise access is not checked here. Any exception,
     * including a missing map entry whose null Boolean fails to unbox, is logged and returns
     * false, which routes onConnected to the permission request.
     */
    private boolean hasSamsungPermission() {
        boolean hasPermission = false;
        // The key built here matches the step-count key that requestSamsungPermissions asks for,
        // so a grant there satisfies this check.
        HealthPermissionManager.PermissionKey stepCountKey =
                new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ);

        // A new manager wraps the current store each call; nothing is cached between checks.
        HealthPermissionManager pmsManager = new HealthPermissionManager(healthClient);
        try {
            // Check whether the permissions that this application needs are acquired
            hasPermission = pmsManager.isPermissionAcquired(Collections.singleton(stepCountKey)).get(stepCountKey);

        } catch (Exception e) {
            Logger.error("HealthSync", "Permission request fails.", e);
            return false;
        }
        return hasPermission;
    }

    /**
     * Second of the two chained Samsung reads, started from exerciseCallback. Step records are
     * dated by end_time, while exercise records use start_time. It appends to progressEntries,
     * uploads the whole list, rebuilds the goal list and marks Samsung Health as the connected
     * tracker with connectedTracker and tracker key 1.
     */
    private final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> stepCountCallback = new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
        @Override
        public void onResult(HealthDataResolver.ReadResult result) {
            // One entry per step record, labelled by the day the record ends; records ending on
            // the same day are summed below.
            ArrayList<ScoreEntry> exercisedates = new ArrayList<>();
            try {
                for (HealthData data : result) {
                    Logger.info("print","steps count: " + data.getInt("count"));
                    String strDateFormat = "MM/dd/yyyy";

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strDateFormat);
                    // end_time is in milliseconds and is formatted with the default time zone, so
                    // a record ending just after local midnight is counted on the new day.
                    String endTime = simpleDateFormat.format(new Date(data.getLong("end_time")));
                    Logger.info("print","start time: " + endTime);

                    // The date argument is parsed back from the same label, so it holds the day
                    // only, not the time of the record.
                    exercisedates.add(new ScoreEntry(endTime, data.getInt("count"), DateUtils.parseShortDateAlt(endTime)));

                }
            } finally {
                // Closing in finally releases the result even when reading a record's count or
                // end_time throws.
                result.close();

            }

            // Each goal whose activity is steps, whatever its metric, produces one entry per
            // weekDates day; goals of other activities are left as exerciseCallback handled them.
            for(int w=0; w<activities.size(); w++)
            {
                if (activities.get(w).getActivity().equalsIgnoreCase("steps"))
                {
                    ArrayList<String> labels = new ArrayList<String>();
                    ArrayList<Integer> values = new ArrayList<>();
                    // The grouping below sums only neighbouring entries with equal labels, so the
                    // sort has to place all records of one day next to each other.
                    Collections.sort(exercisedates, ScoreEntry.comparator);

                    // With no step records, no steps entries are added at all, not even zero
                    // entries.
                    if(exercisedates.size()!=0) {

                        // Run-length totals: with labels A, A, B and counts 10, 5, 7, the first
                        // two add to 15; at B, A with 15 is stored and the total restarts at 7; B
                        // is the last entry, so it is stored at once. A single record goes
                        // straight to the last-entry branch and is stored with its own count.
                        String tempDate = exercisedates.get(0).getLabel();
                        int total = 0;
                        for (int h = 0; h < exercisedates.size(); h++) {
                            // The last entry needs its own branch because no later label change
                            // would flush the running total; without it the final day would never
                            // be stored.
                            if(h == exercisedates.size()-1){

                                if(!tempDate.equalsIgnoreCase(exercisedates.get(h).getLabel()))
                                {
                                    labels.add(tempDate);
                                    values.add(total);
                                    total = 0;
                                    total = total + exercisedates.get(h).getCount();
                                    tempDate = exercisedates.get(h).getLabel();

                                    labels.add(tempDate);
                                    values.add(total);
                                }
                                else
                                {
                                    total = total + exercisedates.get(h).getCount();
                                    tempDate = exercisedates.get(h).getLabel();

                                    labels.add(tempDate);
                                    values.add(total);
                                }
                            }
                            else
                            {
                                if(!tempDate.equalsIgnoreCase(exercisedates.get(h).getLabel()))
                                {
                                    labels.add(tempDate);
                                    values.add(total);
                                    total = 0;
                                    total = total + exercisedates.get(h).getCount();
                                    tempDate = exercisedates.get(h).getLabel();
                                }
                                else
                                {
                                    total = total + exercisedates.get(h).getCount();
                                    tempDate = exercisedates.get(h).getLabel();
                                }
                            }
                        }

                        // Each day of weekDates gets exactly one entry: the summed value when a
                        // label matches exactly, otherwise 0. Labels that fall outside weekDates
                        // are dropped, and a label stored twice uses its first value.
                        for (int i = 0; i < weekDates.size(); i++) {
                            boolean isFound = false;
                            for (int j = 0; j < labels.size(); j++) {

                                if (labels.get(j).equals(weekDates.get(i))) {

                                    progressEntries.add("{\"activity\":\"steps\",\"metric\":\"steps\",\"value\": " + values.get(j) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                    isFound = true;
                                    break;
                                }
                            }
                            if (!isFound) {

                                progressEntries.add("{\"activity\":\"steps\",\"metric\":\"steps\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");
                            }
                        }
                    }
                }
            }
            // Entries are joined with commas inside brackets; an empty list gives [] and a single
            // entry gets no comma.
            String progressContent = "[";
            for(int j=0; j<progressEntries.size(); j++)
            {
                if(progressEntries.size() == 1 || progressEntries.size()-1 == j)
                {
                    progressContent = progressContent + progressEntries.get(j);
                }
                else
                {
                    progressContent = progressContent + progressEntries.get(j) + ",";
                }

            }
            progressContent = progressContent + "]";
            // The upload starts before the list is redrawn; syncProgress returns once the request
            // is queued, so the tracker views below update while it is in flight.
            syncProgress(progressContent);

            // A new layout manager and adapter are built on every sync, replacing whatever the
            // list showed before.
            LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
            // set the layout orientation to vertical
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // create the adapter with the goals to display
            ProgressAdapter customAdapter = new ProgressAdapter(activities, getArguments().getBoolean("fromchallenge"), dashboardActivity);
            progressList.setNestedScrollingEnabled(false);
            progressList.setHasFixedSize(true);
            progressList.setLayoutManager(layoutManager);
            progressList.setAdapter(customAdapter);

            // connectedTracker 1 marks Samsung Health as the connected tracker; the tracker-title
            // click and onCreateView test this value.
            AppConstants.connectedTracker = 1;
            new UserPrefs(dashboardActivity).setTrackerKey(1);
            trackerImage.setImageResource(R.drawable.tracker_samsung_health);
            trackerTitle.setText("Samsung Health");
            trackerSelectionContainer.setVisibility(View.GONE);
        }
    };

    /**
     * Handles the exercise read: it sorts each record into duration and distance lists by
     * exercise_type and turns each duration or distance goal into one entry per weekDates day. It
     * then starts the step-count read whose result goes to stepCountCallback. progressEntries is
     * reset here and stepCountCallback appends to it, so exercise must always come before steps.
     */
    private final HealthResultHolder.ResultListener<HealthDataResolver.ReadResult> exerciseCallback = new HealthResultHolder.ResultListener<HealthDataResolver.ReadResult>() {
        @Override
        public void onResult(HealthDataResolver.ReadResult result) {
            // Local lists, rebuilt for every result, so nothing from an earlier Samsung sync
            // carries over.
            ArrayList<IdTimeEntry> cyclingDuration = new ArrayList<>();
            ArrayList<IdTimeEntry> runningDuration = new ArrayList<>();
            ArrayList<IdTimeEntry> swimmingDuration = new ArrayList<>();
            ArrayList<IdEntry> cyclingDistance = new ArrayList<>();
            ArrayList<IdEntry> runningDistance = new ArrayList<>();
            ArrayList<IdEntry> swimmingDistance = new ArrayList<>();
            // Same label pattern as weekDates, which the per-day lookup below compares against.
            DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
            try {
                for (HealthData data : result) {
                    // Records with exercise_type 11007 feed the cycling lists, 1002 the running
                    // lists and 14001 the swimming lists; records of any other type are ignored.
                    if(data.getInt("exercise_type") == 11007)
                    {
                        Logger.info("cycling_duration", dateFormat.format(data.getLong("start_time")) + " " + TimeUnit.MILLISECONDS.toMinutes(data.getLong("duration")) + " " + new Date(data.getLong("start_time")));
                        // Duration comes in milliseconds and is cut to whole minutes per record
                        // before summing, so each record's remainder is dropped: two 90,000 ms
                        // sessions give 1 + 1 = 2 minutes, not 3.
                        cyclingDuration.add(new IdTimeEntry(dateFormat.format(data.getLong("start_time")), TimeUnit.MILLISECONDS.toMinutes(data.getLong("duration")), new Date(data.getLong("start_time"))));
                    }

                    if(data.getInt("exercise_type") == 1002)
                    {
                        Logger.info("running_duration", dateFormat.format(data.getLong("start_time")) + " " + TimeUnit.MILLISECONDS.toMinutes(data.getLong("duration")) + " " + new Date(data.getLong("start_time")));
                        runningDuration.add(new IdTimeEntry(dateFormat.format(data.getLong("start_time")), TimeUnit.MILLISECONDS.toMinutes(data.getLong("duration")), new Date(data.getLong("start_time"))));
                    }

                    if(data.getInt("exercise_type") == 14001)
                    {
                        Logger.info("swimming_duration", dateFormat.format(data.getLong("start_time")) + " " + TimeUnit.MILLISECONDS.toMinutes(data.getLong("duration")) + " " + new Date(data.getLong("start_time")));
                        swimmingDuration.add(new IdTimeEntry(dateFormat.format(data.getLong("start_time")), TimeUnit.MILLISECONDS.toMinutes(data.getLong("duration")), new Date(data.getLong("start_time"))));
                    }

                    if(data.getInt("exercise_type") == 11007)
                    {
                        Logger.info("cycling_distance", dateFormat.format(data.getLong("start_time")) + " " + data.getLong("distance") + " " + new Date(data.getLong("start_time")));
                        // Distance is read as a long per record and labelled by the start day,
                        // like the duration of the same record.
                        cyclingDistance.add(new IdEntry(dateFormat.format(data.getLong("start_time")), data.getLong("distance"), new Date(data.getLong("start_time"))));
                    }

                    if(data.getInt("exercise_type") == 1002)
                    {
                        Logger.info("running_distance", dateFormat.format(data.getLong("start_time")) + " " + data.getLong("distance") + " " + new Date(data.getLong("start_time")));
                        runningDistance.add(new IdEntry(dateFormat.format(data.getLong("start_time")), data.getLong("distance"), new Date(data.getLong("start_time"))));
                    }

                    if(data.getInt("exercise_type") == 14001)
                    {
                        Logger.info("swimming_distance", dateFormat.format(data.getLong("start_time")) + " " + data.getLong("distance") + " " + new Date(data.getLong("start_time")));
                        swimmingDistance.add(new IdEntry(dateFormat.format(data.getLong("start_time")), data.getLong("distance"), new Date(data.getLong("start_time"))));
                    }
                }
            } finally {
                result.close();
            }

            // Starting a fresh list here is what lets stepCountCallback append safely; any entries
            // from an earlier sync are discarded.
            progressEntries = new ArrayList<>();

            // Only goals whose metric is duration or distance are handled here; steps goals are
            // left for stepCountCallback.
            for (int z = 0; z < activities.size(); z++) {

                // The activity name is lowercased before the switch, so the goal's activity
                // matches swimming, cycling or running in any case.
                if (activities.get(z).getMetric().equalsIgnoreCase("duration")) {

                    switch (activities.get(z).getActivity().toLowerCase()) {
                        case "swimming":
                            if (swimmingDuration.size() != 0) {

                                ArrayList<String> labels = new ArrayList<>();
                                ArrayList<Integer> values = new ArrayList<>();
                                // Same grouping as the step path: sorted, then neighbouring equal
                                // labels summed, with each running total cast back to int.
                                Collections.sort(swimmingDuration, IdTimeEntry.comparator);

                                String tempDate = swimmingDuration.get(0).getLabel();
                                int total = 0;

                                // The first comparison is against the first entry's own label, so
                                // the first record never flushes an empty total.
                                for (int h = 0; h < swimmingDuration.size(); h++) {
                                    Logger.info("print","swimming duration :" + swimmingDuration.get(h).getLabel() + " " + swimmingDuration.get(h).getValue());
                                    if (h == swimmingDuration.size() - 1) {

                                        if (!tempDate.equalsIgnoreCase(swimmingDuration.get(h).getLabel())) {

                                            labels.add(tempDate);
                                            values.add(total);
                                            total = 0;
                                            total = (int) (total + swimmingDuration.get(h).getValue());
                                            tempDate = swimmingDuration.get(h).getLabel();
                                            labels.add(tempDate);

                                            values.add(total);
                                        } else {
                                            total = (int) (total + swimmingDuration.get(h).getValue());
                                            tempDate = swimmingDuration.get(h).getLabel();
                                            labels.add(tempDate);
                                            values.add(total);
                                        }
                                    } else {

                                        if (!tempDate.equalsIgnoreCase(swimmingDuration.get(h).getLabel())) {
                                            labels.add(tempDate);
                                            values.add(total);
                                            total = 0;
                                            total = (int) (total + swimmingDuration.get(h).getValue());
                                            tempDate = swimmingDuration.get(h).getLabel();
                                        } else {
                                            total = (int) (total + swimmingDuration.get(h).getValue());
                                            tempDate = swimmingDuration.get(h).getLabel();
                                        }
                                    }
                                }

                                for (int n = 0; n < labels.size(); n++) {
                                }
                                // Every weekDates day gets a swimming duration entry, zero when no
                                // record fell on that day.
                                for (int i = 0; i < weekDates.size(); i++) {

                                    boolean isFound = false;
                                    for (int j = 0; j < labels.size(); j++) {

                                        if (labels.get(j).equals(weekDates.get(i))) {
                                            progressEntries.add("{\"activity\":\"swimming\",\"metric\":\"duration\",\"value\": " + values.get(j) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                            isFound = true;
                                            break;
                                        }

                                    }
                                    if (!isFound) {
                                        progressEntries.add("{\"activity\":\"swimming\",\"metric\":\"duration\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");

                                    }

                                }
                            }
                            break;
                            // Cycling follows the same sort, group and fill steps using
                            // cyclingDuration.
                            case "cycling":
                                // An empty list skips the goal entirely, so it uploads no entries
                                // rather than zeros.
                                if (cyclingDuration.size() != 0) {

                                    ArrayList<String> labels = new ArrayList<>();
                                    ArrayList<Integer> values = new ArrayList<>();
                                    Collections.sort(cyclingDuration, IdTimeEntry.comparator);

                                    // Totals are ints, while each entry's minute value is cast as
                                    // it is added.
                                    String tempDate = cyclingDuration.get(0).getLabel();
                                    int total = 0;
                                    for (int h = 0; h < cyclingDuration.size(); h++) {

                                        Logger.info("print","cycling duration :" + cyclingDuration.get(h).getLabel() + " " + cyclingDuration.get(h).getValue());
                                        if (h == cyclingDuration.size() - 1) {
                                            if (!tempDate.equalsIgnoreCase(cyclingDuration.get(h).getLabel())) {
                                                labels.add(tempDate);
                                                values.add(total);
                                                total = 0;
                                                total = (int) (total + cyclingDuration.get(h).getValue());
                                                tempDate = cyclingDuration.get(h).getLabel();

                                                labels.add(tempDate);
                                                values.add(total);
                                            } else {
                                                total = (int) (total + cyclingDuration.get(h).getValue());
                                                tempDate = cyclingDuration.get(h).getLabel();

                                                labels.add(tempDate);
                                                values.add(total);
                                            }
                                        } else {
                                            if (!tempDate.equalsIgnoreCase(cyclingDuration.get(h).getLabel())) {
                                                labels.add(tempDate);
                                                values.add(total);
                                                total = 0;
                                                total = (int) (total + cyclingDuration.get(h).getValue());
                                                tempDate = cyclingDuration.get(h).getLabel();
                                            } else {
                                                total = (int) (total + cyclingDuration.get(h).getValue());
                                                tempDate = cyclingDuration.get(h).getLabel();
                                            }
                                        }
                                    }


                                    for (int n = 0; n < labels.size(); n++) {
                                    }
                                    for (int i = 0; i < weekDates.size(); i++) {
                                        boolean isFound = false;
                                        for (int j = 0; j < labels.size(); j++) {
                                            if (labels.get(j).equals(weekDates.get(i))) {
                                                progressEntries.add("{\"activity\":\"cycling\",\"metric\":\"duration\",\"value\": " + values.get(j) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                                isFound = true;
                                                break;
                                            }
                                        }
                                        if (!isFound) {
                                            progressEntries.add("{\"activity\":\"cycling\",\"metric\":\"duration\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");
                                        }
                                    }
                                }
                                break;
                            // Running follows the same sort, group and fill steps using
                            // runningDuration.
                            case "running":
                                if (runningDuration.size() != 0) {
                                    ArrayList<String> labels = new ArrayList<>();
                                    ArrayList<Integer> values = new ArrayList<>();
                                    Collections.sort(runningDuration, IdTimeEntry.comparator);

                                    // Grouping depends on the sort keeping equal labels adjacent,
                                    // as in the other cases.
                                    String tempDate = runningDuration.get(0).getLabel();
                                    int total = 0;
                                    for (int h = 0; h < runningDuration.size(); h++) {
                                        Logger.info("print","running duration:" + runningDuration.get(h).getLabel() + " " + runningDuration.get(h).getValue());

                                        if (h == runningDuration.size() - 1) {
                                            if (!tempDate.equalsIgnoreCase(runningDuration.get(h).getLabel())) {
                                                labels.add(tempDate);
                                                values.add(total);
                                                total = 0;
                                                total = (int) (total + runningDuration.get(h).getValue());
                                                tempDate = runningDuration.get(h).getLabel();

                                                labels.add(tempDate);
                                                values.add(total);
                                            } else {
                                                total = (int) (total + runningDuration.get(h).getValue());
                                                tempDate = runningDuration.get(h).getLabel();

                                                labels.add(tempDate);
                                                values.add(total);
                                            }
                                        } else {
                                            if (!tempDate.equalsIgnoreCase(runningDuration.get(h).getLabel())) {
                                                labels.add(tempDate);
                                                values.add(total);
                                                total = 0;
                                                total = (int) (total + runningDuration.get(h).getValue());
                                                tempDate = runningDuration.get(h).getLabel();
                                            } else {
                                                total = (int) (total + runningDuration.get(h).getValue());
                                                tempDate = runningDuration.get(h).getLabel();
                                            }
                                        }
                                    }

                                    // One running duration entry per weekDates day; unmatched days
                                    // get 0.
                                    for (int i = 0; i < weekDates.size(); i++) {

                                        boolean isFound = false;
                                        for (int j = 0; j < labels.size(); j++) {

                                            if (labels.get(j).equals(weekDates.get(i))) {
                                                progressEntries.add("{\"activity\":\"running\",\"metric\":\"duration\",\"value\": " + values.get(j) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                                isFound = true;
                                                break;
                                            }

                                        }
                                        if (!isFound) {
                                            progressEntries.add("{\"activity\":\"running\",\"metric\":\"duration\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");

                                        }

                                    }
                                }
                                break;
                        }
                    }
                else if (activities.get(z).getMetric().equalsIgnoreCase("distance")) {
                    // Distance goals switch on the activity name the same way; the summed
                    // distances are cast to int as they accumulate.
                    switch (activities.get(z).getActivity().toLowerCase()) {
                        case "swimming":
                            if (swimmingDistance.size() != 0) {

                                ArrayList<String> labels = new ArrayList<String>();
                                ArrayList<Integer> values = new ArrayList<>();
                                // Distance lists use their own comparator type; the grouping rule
                                // is the same.
                                Collections.sort(swimmingDistance, IdEntry.comparator);

                                String tempDate = swimmingDistance.get(0).getLabel();
                                int total = 0;
                                // Worked example: swimming distances 400 and 600 on one day and
                                // 500 on the next give entries of 1000 and 500 for those two days.
                                for (int h = 0; h < swimmingDistance.size(); h++) {
                                    Logger.info("print","swimming distance :" + swimmingDistance.get(h).getLabel() + " " + swimmingDistance.get(h).getValue());
                                    if (h == swimmingDistance.size() - 1) {

                                        if (!tempDate.equalsIgnoreCase(swimmingDistance.get(h).getLabel())) {

                                            labels.add(tempDate);
                                            values.add(total);
                                            total = 0;
                                            total = (int) (total + swimmingDistance.get(h).getValue());
                                            tempDate = swimmingDistance.get(h).getLabel();

                                            labels.add(tempDate);
                                            values.add(total);
                                        } else {
                                            total = (int) (total + swimmingDistance.get(h).getValue());
                                            tempDate = swimmingDistance.get(h).getLabel();

                                            labels.add(tempDate);
                                            values.add(total);
                                        }
                                    } else {

                                        if (!tempDate.equalsIgnoreCase(swimmingDistance.get(h).getLabel())) {
                                            labels.add(tempDate);
                                            values.add(total);
                                            total = 0;
                                            total = (int) (total + swimmingDistance.get(h).getValue());
                                            tempDate = swimmingDistance.get(h).getLabel();
                                        } else {
                                            total = (int) (total + swimmingDistance.get(h).getValue());
                                            tempDate = swimmingDistance.get(h).getLabel();
                                        }
                                    }
                                }


                                // One swimming distance entry per weekDates day; unmatched days
                                // get 0.
                                for (int i = 0; i < weekDates.size(); i++) {

                                    boolean isFound = false;
                                    for (int j = 0; j < labels.size(); j++) {

                                        if (labels.get(j).equals(weekDates.get(i))) {
                                            progressEntries.add("{\"activity\":\"swimming\",\"metric\":\"distance\",\"value\": " + values.get(j) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                            isFound = true;
                                            break;
                                        }

                                    }
                                    if (!isFound) {
                                        progressEntries.add("{\"activity\":\"swimming\",\"metric\":\"distance\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");

                                    }

                                }
                            }
                            break;
                        // Cycling distance uses the same three steps on cyclingDistance.
                        case "cycling":
                            // An empty list skips the goal entirely; it uploads no entries.
                            if (cyclingDistance.size() != 0) {

                                ArrayList<String> labels = new ArrayList<String>();
                                ArrayList<Integer> values = new ArrayList<>();
                                Collections.sort(cyclingDistance, IdEntry.comparator);

                                String tempDate = cyclingDistance.get(0).getLabel();
                                int total = 0;
                                for (int h = 0; h < cyclingDistance.size(); h++) {
                                    Logger.info("print","cycling distance :" + cyclingDistance.get(h).getLabel() + " " + cyclingDistance.get(h).getValue());
                                    if (h == cyclingDistance.size() - 1) {

                                        if (!tempDate.equalsIgnoreCase(cyclingDistance.get(h).getLabel())) {

                                            labels.add(tempDate);
                                            values.add(total);
                                            total = 0;
                                            total = (int) (total + cyclingDistance.get(h).getValue());
                                            tempDate = cyclingDistance.get(h).getLabel();

                                            labels.add(tempDate);
                                            values.add(total);
                                        } else {
                                            total = (int) (total + cyclingDistance.get(h).getValue());
                                            tempDate = cyclingDistance.get(h).getLabel();

                                            labels.add(tempDate);
                                            values.add(total);
                                        }
                                    } else {

                                        if (!tempDate.equalsIgnoreCase(cyclingDistance.get(h).getLabel())) {
                                            labels.add(tempDate);
                                            values.add(total);
                                            total = 0;
                                            total = (int) (total + cyclingDistance.get(h).getValue());
                                            tempDate = cyclingDistance.get(h).getLabel();
                                        } else {
                                            total = (int) (total + cyclingDistance.get(h).getValue());
                                            tempDate = cyclingDistance.get(h).getLabel();
                                        }
                                    }
                                }


                                for (int i = 0; i < weekDates.size(); i++) {

                                    boolean isFound = false;
                                    for (int j = 0; j < labels.size(); j++) {

                                        if (labels.get(j).equals(weekDates.get(i))) {
                                            progressEntries.add("{\"activity\":\"cycling\",\"metric\":\"distance\",\"value\": " + values.get(j) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                            isFound = true;
                                            break;
                                        }

                                    }
                                    if (!isFound) {
                                        progressEntries.add("{\"activity\":\"cycling\",\"metric\":\"distance\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");

                                    }

                                }
                            }
                            break;
                        // Running distance uses the same three steps on runningDistance.
                        case "running":
                            // An empty list skips the goal entirely; it uploads no entries.
                            if (runningDistance.size() != 0) {
                                ArrayList<String> labels = new ArrayList<String>();
                                ArrayList<Integer> values = new ArrayList<>();
                                Collections.sort(runningDistance, IdEntry.comparator);

                                String tempDate = runningDistance.get(0).getLabel();
                                int total = 0;
                                for (int h = 0; h < runningDistance.size(); h++) {
                                    Logger.info("print","running distance :" + runningDistance.get(h).getLabel() + " " + runningDistance.get(h).getValue());
                                    if (h == runningDistance.size() - 1) {

                                        if (!tempDate.equalsIgnoreCase(runningDistance.get(h).getLabel())) {

                                            labels.add(tempDate);
                                            values.add(total);
                                            total = 0;
                                            total = (int) (total + runningDistance.get(h).getValue());
                                            tempDate = runningDistance.get(h).getLabel();

                                            labels.add(tempDate);
                                            values.add(total);
                                        } else {
                                            total = (int) (total + runningDistance.get(h).getValue());
                                            tempDate = runningDistance.get(h).getLabel();

                                            labels.add(tempDate);
                                            values.add(total);
                                        }
                                    } else {

                                        if (!tempDate.equalsIgnoreCase(runningDistance.get(h).getLabel())) {
                                            labels.add(tempDate);
                                            values.add(total);
                                            total = 0;
                                            total = (int) (total + runningDistance.get(h).getValue());
                                            tempDate = runningDistance.get(h).getLabel();
                                        } else {
                                            total = (int) (total + runningDistance.get(h).getValue());
                                            tempDate = runningDistance.get(h).getLabel();
                                        }
                                    }
                                }


                                for (int i = 0; i < weekDates.size(); i++) {

                                    boolean isFound = false;
                                    for (int j = 0; j < labels.size(); j++) {

                                        if (labels.get(j).equals(weekDates.get(i))) {
                                            progressEntries.add("{\"activity\":\"running\",\"metric\":\"distance\",\"value\": " + values.get(j) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                            isFound = true;
                                            break;
                                        }

                                    }
                                    if (!isFound) {
                                        progressEntries.add("{\"activity\":\"running\",\"metric\":\"distance\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");

                                    }

                                }
                            }

                            break;
                    }
                }
            }

            // The step read gets its own resolver over the same store, so healthClient must still
            // be the store that produced the exercise result.
            HealthDataResolver dataReader = new HealthDataResolver(healthClient, null);
            final DateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
            Calendar cal = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
            long endTime = cal.getTime().getTime();
            String endDate = fmt.format(cal.getTime());
            // The window is recomputed with the same arithmetic as readSamsungHealthData;
            // weekDates is not changed here, so the step entries use the day list built for the
            // exercise read.
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            cal.add(Calendar.DAY_OF_MONTH, -49);
            cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            cal.set(Calendar.HOUR_OF_DAY, 0);

            long startTime = cal.getTime().getTime();

            Logger.info("print","start: " + fmt.format(cal.getTime()) + " end: " + endDate);

            // Only count and end_time are fetched, and stepCountCallback reads exactly these; the
            // range is applied to start_time with time_offset, while the labels come from
            // end_time.
            HealthDataResolver.ReadRequest request = new HealthDataResolver.ReadRequest.Builder()
                    .setDataType("com.samsung.health.step_count")
                    .setProperties(new String[]{
                            "count",
                            "end_time"
                    })
                    .setLocalTimeRange(
                            "start_time",
                            "time_offset",
                            startTime,
                            endTime
                    )
                    .build();
            // If this read cannot be started, the loading message is hidden and the exercise
            // entries already built are not uploaded, since only stepCountCallback calls
            // syncProgress on this path.
            try {
                dataReader.read(request).setResultListener(stepCountCallback);
            } catch (Exception e) {
                Logger.error("HealthSync", "Getting step count fails.", e);
                dashboardActivity.hideLoading();
            }

        }
    };

    /**
     * Rebuilds every per-activity list from the buckets and turns each goal into one entry per day
     * of weekDates. It then uploads the entries and marks Google Fit as connected with
     * connectedTracker and tracker key 2.
     */
    private void onFitDataSuccess(DataReadResponse result) {
        // There is one bucket per second of the window, and most hold empty data sets, which
        // processDataSet skips.
        List<Bucket> buckets = result.getBuckets();
        // All lists are replaced before filling, because processDataSet only appends; without this
        // a second sync would count the same points twice.
        progressEntries = new ArrayList<>();
        stepRecords = new ArrayList<>();
        cyclingDistances = new ArrayList<>();
        runningDistances = new ArrayList<>();
        swimmingDistances = new ArrayList<>();
        cyclingDurations = new ArrayList<>();
        runningDurations = new ArrayList<>();
        swimmingDurations = new ArrayList<>();

        // Every bucket passes its three data sets to processDataSet along with the bucket's type
        // code, which is the value processDataSet compares with 1, 8 and 82.
        for(int k=0; k<buckets.size(); k++) {
            processDataSet(buckets.get(k).getDataSet(DataType.AGGREGATE_STEP_COUNT_DELTA), buckets.get(k).getBucketType());
            processDataSet(buckets.get(k).getDataSet(DataType.AGGREGATE_ACTIVITY_SUMMARY), buckets.get(k).getBucketType());
            processDataSet(buckets.get(k).getDataSet(DataType.TYPE_DISTANCE_DELTA), buckets.get(k).getBucketType());
        }

        // Branch order matters: a goal with metric duration is handled by the first branch even
        // when its activity is steps, and the steps branch takes any remaining steps goal before
        // the distance branch is tested.
        for (int z = 0; z < activities.size(); z++) {

            if (activities.get(z).getMetric().equalsIgnoreCase("duration")) {

                // The activity name is lowercased, so the goal matches swimming, cycling or
                // running in any case; other names add nothing.
                switch (activities.get(z).getActivity().toLowerCase()) {
                    case "swimming":
                        if (swimmingDurations.size() != 0) {

                            ArrayList<String> labels = new ArrayList<>();
                            ArrayList<Integer> values = new ArrayList<>();
                            // Sort first, since the grouping only merges neighbouring entries with
                            // the same label.
                            Collections.sort(swimmingDurations, CountEntry.comparator);

                            String tempDate = swimmingDurations.get(0).getLabel();
                            int total = 0;

                            // Here totals are raw milliseconds, kept as int sums until the entry
                            // is written.
                            for (int h = 0; h < swimmingDurations.size(); h++) {
                                Logger.info("print","swimming :" + swimmingDurations.get(h).getLabel() + " " + swimmingDurations.get(h).getValue());
                                if (h == swimmingDurations.size() - 1) {

                                    if (!tempDate.equalsIgnoreCase(swimmingDurations.get(h).getLabel())) {

                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + swimmingDurations.get(h).getValue();
                                        tempDate = swimmingDurations.get(h).getLabel();
                                        labels.add(tempDate);

                                        values.add(total);
                                    } else {
                                        total = total + swimmingDurations.get(h).getValue();
                                        tempDate = swimmingDurations.get(h).getLabel();
                                        labels.add(tempDate);
                                        values.add(total);
                                    }
                                } else {

                                    if (!tempDate.equalsIgnoreCase(swimmingDurations.get(h).getLabel())) {
                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + swimmingDurations.get(h).getValue();
                                        tempDate = swimmingDurations.get(h).getLabel();
                                    } else {
                                        total = total + swimmingDurations.get(h).getValue();
                                        tempDate = swimmingDurations.get(h).getLabel();
                                    }
                                }
                            }

                            // Every weekDates day gets one swimming duration entry; unmatched days
                            // get 0.
                            for (int i = 0; i < weekDates.size(); i++) {

                                boolean isFound = false;
                                for (int j = 0; j < labels.size(); j++) {

                                    if (labels.get(j).equals(weekDates.get(i))) {
                                        // The per-day sum is still in milliseconds and is
                                        // converted once, so 5,400,000 ms on one day uploads as
                                        // 90; the Samsung path instead converts each record before
                                        // summing.
                                        progressEntries.add("{\"activity\":\"swimming\",\"metric\":\"duration\",\"value\": " + TimeUnit.MILLISECONDS.toMinutes(values.get(j)) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                        isFound = true;
                                        break;
                                    }

                                }
                                if (!isFound) {
                                    progressEntries.add("{\"activity\":\"swimming\",\"metric\":\"duration\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");

                                }

                            }
                        }
                        break;
                    case "cycling":
                        // Cycling durations go through the same sort, group and convert steps.
                        if (cyclingDurations.size() != 0) {

                            ArrayList<String> labels = new ArrayList<>();
                            ArrayList<Integer> values = new ArrayList<>();
                            Collections.sort(cyclingDurations, CountEntry.comparator);

                            String tempDate = cyclingDurations.get(0).getLabel();
                            int total = 0;
                            for (int h = 0; h < cyclingDurations.size(); h++) {
                                Logger.info("print","cycling :" + cyclingDurations.get(h).getLabel() + " " + cyclingDurations.get(h).getValue());

                                if (h == cyclingDurations.size() - 1) {
                                    if (!tempDate.equalsIgnoreCase(cyclingDurations.get(h).getLabel())) {
                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + cyclingDurations.get(h).getValue();
                                        tempDate = cyclingDurations.get(h).getLabel();

                                        labels.add(tempDate);
                                        values.add(total);
                                    } else {
                                        total = total + cyclingDurations.get(h).getValue();
                                        tempDate = cyclingDurations.get(h).getLabel();

                                        labels.add(tempDate);
                                        values.add(total);
                                    }
                                } else {
                                    if (!tempDate.equalsIgnoreCase(cyclingDurations.get(h).getLabel())) {
                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + cyclingDurations.get(h).getValue();
                                        tempDate = cyclingDurations.get(h).getLabel();
                                    } else {
                                        total = total + cyclingDurations.get(h).getValue();
                                        tempDate = cyclingDurations.get(h).getLabel();
                                    }
                                }
                            }


                            for (int i = 0; i < weekDates.size(); i++) {
                                boolean isFound = false;
                                for (int j = 0; j < labels.size(); j++) {
                                    if (labels.get(j).equals(weekDates.get(i))) {
                                        // The sum is converted to minutes only here, so short
                                        // sessions on one day can add up to whole minutes.
                                        progressEntries.add("{\"activity\":\"cycling\",\"metric\":\"duration\",\"value\": " + TimeUnit.MILLISECONDS.toMinutes(values.get(j)) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                        isFound = true;
                                        break;
                                    }
                                }
                                if (!isFound) {
                                    progressEntries.add("{\"activity\":\"cycling\",\"metric\":\"duration\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");
                                }
                            }
                        }
                        break;
                    case "running":
                        // Running durations go through the same sort, group and convert steps.
                        if (runningDurations.size() != 0) {
                            ArrayList<String> labels = new ArrayList<>();
                            ArrayList<Integer> values = new ArrayList<>();
                            Collections.sort(runningDurations, CountEntry.comparator);

                            String tempDate = runningDurations.get(0).getLabel();
                            int total = 0;
                            for (int h = 0; h < runningDurations.size(); h++) {
                                Logger.info("print","running :" + runningDurations.get(h).getLabel() + " " + runningDurations.get(h).getValue());

                                if (h == runningDurations.size() - 1) {
                                    if (!tempDate.equalsIgnoreCase(runningDurations.get(h).getLabel())) {
                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + runningDurations.get(h).getValue();
                                        tempDate = runningDurations.get(h).getLabel();

                                        labels.add(tempDate);
                                        values.add(total);
                                    } else {
                                        total = total + runningDurations.get(h).getValue();
                                        tempDate = runningDurations.get(h).getLabel();

                                        labels.add(tempDate);
                                        values.add(total);
                                    }
                                } else {
                                    if (!tempDate.equalsIgnoreCase(runningDurations.get(h).getLabel())) {
                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + runningDurations.get(h).getValue();
                                        tempDate = runningDurations.get(h).getLabel();
                                    } else {
                                        total = total + runningDurations.get(h).getValue();
                                        tempDate = runningDurations.get(h).getLabel();
                                    }
                                }
                            }

                            for (int i = 0; i < weekDates.size(); i++) {

                                boolean isFound = false;
                                for (int j = 0; j < labels.size(); j++) {

                                    if (labels.get(j).equals(weekDates.get(i))) {
                                        // The sum is converted to minutes here too; days without
                                        // running get 0.
                                        progressEntries.add("{\"activity\":\"running\",\"metric\":\"duration\",\"value\": " + TimeUnit.MILLISECONDS.toMinutes(values.get(j)) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                        isFound = true;
                                        break;
                                    }

                                }
                                if (!isFound) {
                                    progressEntries.add("{\"activity\":\"running\",\"metric\":\"duration\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");

                                }

                            }
                        }
                        break;
                }
            } else if (activities.get(z).getActivity().equalsIgnoreCase("steps")) {
                // An empty stepRecords list means no steps entries at all, not zeros, matching the
                // Samsung path.
                if (stepRecords.size() != 0) {

                    ArrayList<String> labels = new ArrayList<>();
                    ArrayList<Integer> values = new ArrayList<>();
                    // Step records are sorted so that each day's counts sit together before
                    // grouping.
                    Collections.sort(stepRecords, DurationEntry.comparator);

                    // Worked example: counts 3000 and 2000 on one day and 4500 on the next give
                    // entries of 5000 and 4500.
                    String tempDate = stepRecords.get(0).getLabel();
                    int total = 0;
                    for (int h = 0; h < stepRecords.size(); h++) {
                        Logger.info("print","running :" + stepRecords.get(h).getLabel() + " " + stepRecords.get(h).getValue());

                        if (h == stepRecords.size() - 1) {
                            if (!tempDate.equalsIgnoreCase(stepRecords.get(h).getLabel())) {
                                labels.add(tempDate);
                                values.add(total);
                                total = 0;
                                total = total + stepRecords.get(h).getValue();
                                tempDate = stepRecords.get(h).getLabel();

                                labels.add(tempDate);
                                values.add(total);
                            } else {
                                total = total + stepRecords.get(h).getValue();
                                tempDate = stepRecords.get(h).getLabel();

                                labels.add(tempDate);
                                values.add(total);
                            }
                        } else {
                            if (!tempDate.equalsIgnoreCase(stepRecords.get(h).getLabel())) {
                                labels.add(tempDate);
                                values.add(total);
                                total = 0;
                                total = total + stepRecords.get(h).getValue();
                                tempDate = stepRecords.get(h).getLabel();
                            } else {
                                total = total + stepRecords.get(h).getValue();
                                tempDate = stepRecords.get(h).getLabel();
                            }
                        }
                    }

                    // Each weekDates day gets one steps entry, using the summed count or 0.
                    for (int i = 0; i < weekDates.size(); i++) {

                        boolean isFound = false;
                        for (int j = 0; j < labels.size(); j++) {

                            if (labels.get(j).equals(weekDates.get(i))) {
                                progressEntries.add("{\"activity\":\"steps\",\"metric\":\"steps\",\"value\": " + values.get(j) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                isFound = true;
                                break;
                            }

                        }
                        if (!isFound) {

                            progressEntries.add("{\"activity\":\"steps\",\"metric\":\"steps\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");
                        }
                    }
                }
            }
            else if (activities.get(z).getMetric().equalsIgnoreCase("distance")) {
                // Distance goals switch on the lowercased activity name; distances were truncated
                // per point in processDataSet before summing.
                switch (activities.get(z).getActivity().toLowerCase()) {
                    case "swimming":
                        if (swimmingDistances.size() != 0) {

                            ArrayList<String> labels = new ArrayList<>();
                            ArrayList<Integer> values = new ArrayList<>();
                            // Sort first so that each day's distances are adjacent before the
                            // run-length sum.
                            Collections.sort(swimmingDistances, DurationEntry.comparator);

                            String tempDate = swimmingDistances.get(0).getLabel();
                            int total = 0;
                            for (int h = 0; h < swimmingDistances.size(); h++) {
                                Logger.info("print","swimming :" + swimmingDistances.get(h).getLabel() + " " + swimmingDistances.get(h).getValue());

                                if (h == swimmingDistances.size() - 1) {
                                    if (!tempDate.equalsIgnoreCase(swimmingDistances.get(h).getLabel())) {
                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + swimmingDistances.get(h).getValue();
                                        tempDate = swimmingDistances.get(h).getLabel();

                                        labels.add(tempDate);
                                        values.add(total);
                                    } else {
                                        total = total + swimmingDistances.get(h).getValue();
                                        tempDate = swimmingDistances.get(h).getLabel();

                                        labels.add(tempDate);
                                        values.add(total);
                                    }
                                } else {
                                    if (!tempDate.equalsIgnoreCase(swimmingDistances.get(h).getLabel())) {
                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + swimmingDistances.get(h).getValue();
                                        tempDate = swimmingDistances.get(h).getLabel();
                                    } else {
                                        total = total + swimmingDistances.get(h).getValue();
                                        tempDate = swimmingDistances.get(h).getLabel();
                                    }
                                }
                            }

                            for (int i = 0; i < weekDates.size(); i++) {

                                boolean isFound = false;
                                for (int j = 0; j < labels.size(); j++) {

                                    if (labels.get(j).equals(weekDates.get(i))) {
                                        // The summed distance is written as is, without unit
                                        // conversion.
                                        progressEntries.add("{\"activity\":\"swimming\",\"metric\":\"distance\",\"value\": " + values.get(j) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                        isFound = true;
                                        break;
                                    }

                                }
                                if (!isFound) {
                                    progressEntries.add("{\"activity\":\"swimming\",\"metric\":\"distance\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");

                                }

                            }
                        }
                        break;
                    case "cycling":
                        // Cycling distance uses the same sort, group and fill steps on
                        // cyclingDistances.
                        if (cyclingDistances.size() != 0) {

                            ArrayList<String> labels = new ArrayList<>();
                            ArrayList<Integer> values = new ArrayList<>();
                            Collections.sort(cyclingDistances, DurationEntry.comparator);

                            String tempDate = cyclingDistances.get(0).getLabel();
                            int total = 0;
                            for (int h = 0; h < cyclingDistances.size(); h++) {
                                Logger.info("print","cycling :" + cyclingDistances.get(h).getLabel() + " " + cyclingDistances.get(h).getValue());

                                if (h == cyclingDistances.size() - 1) {
                                    if (!tempDate.equalsIgnoreCase(cyclingDistances.get(h).getLabel())) {
                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + cyclingDistances.get(h).getValue();
                                        tempDate = cyclingDistances.get(h).getLabel();

                                        labels.add(tempDate);
                                        values.add(total);
                                    } else {
                                        total = total + cyclingDistances.get(h).getValue();
                                        tempDate = cyclingDistances.get(h).getLabel();

                                        labels.add(tempDate);
                                        values.add(total);
                                    }
                                } else {
                                    if (!tempDate.equalsIgnoreCase(cyclingDistances.get(h).getLabel())) {
                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + cyclingDistances.get(h).getValue();
                                        tempDate = cyclingDistances.get(h).getLabel();
                                    } else {
                                        total = total + cyclingDistances.get(h).getValue();
                                        tempDate = cyclingDistances.get(h).getLabel();
                                    }
                                }
                            }

                            for (int i = 0; i < weekDates.size(); i++) {

                                boolean isFound = false;
                                for (int j = 0; j < labels.size(); j++) {

                                    if (labels.get(j).equals(weekDates.get(i))) {
                                        progressEntries.add("{\"activity\":\"cycling\",\"metric\":\"distance\",\"value\": " + values.get(j) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                        isFound = true;
                                        break;
                                    }

                                }
                                if (!isFound) {
                                    progressEntries.add("{\"activity\":\"cycling\",\"metric\":\"distance\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");

                                }

                            }
                        }
                        break;
                    case "running":
                        // Running distance uses the same sort, group and fill steps on
                        // runningDistances.
                        if (runningDistances.size() != 0) {

                            ArrayList<String> labels = new ArrayList<>();
                            ArrayList<Integer> values = new ArrayList<>();
                            Collections.sort(runningDistances, DurationEntry.comparator);

                            String tempDate = runningDistances.get(0).getLabel();
                            int total = 0;
                            for (int h = 0; h < runningDistances.size(); h++) {
                                Logger.info("print","running :" + runningDistances.get(h).getLabel() + " " + runningDistances.get(h).getValue());

                                if (h == runningDistances.size() - 1) {
                                    if (!tempDate.equalsIgnoreCase(runningDistances.get(h).getLabel())) {
                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + runningDistances.get(h).getValue();
                                        tempDate = runningDistances.get(h).getLabel();

                                        labels.add(tempDate);
                                        values.add(total);
                                    } else {
                                        total = total + runningDistances.get(h).getValue();
                                        tempDate = runningDistances.get(h).getLabel();

                                        labels.add(tempDate);
                                        values.add(total);
                                    }
                                } else {
                                    if (!tempDate.equalsIgnoreCase(runningDistances.get(h).getLabel())) {
                                        labels.add(tempDate);
                                        values.add(total);
                                        total = 0;
                                        total = total + runningDistances.get(h).getValue();
                                        tempDate = runningDistances.get(h).getLabel();
                                    } else {
                                        total = total + runningDistances.get(h).getValue();
                                        tempDate = runningDistances.get(h).getLabel();
                                    }
                                }
                            }

                            for (int i = 0; i < weekDates.size(); i++) {

                                boolean isFound = false;
                                for (int j = 0; j < labels.size(); j++) {

                                    if (labels.get(j).equals(weekDates.get(i))) {
                                        progressEntries.add("{\"activity\":\"running\",\"metric\":\"distance\",\"value\": " + values.get(j) + ",\"progressdate\": \"" + labels.get(j) + "\" }");
                                        isFound = true;
                                        break;
                                    }

                                }
                                if (!isFound) {
                                    progressEntries.add("{\"activity\":\"running\",\"metric\":\"distance\",\"value\": 0,\"progressdate\": \"" + weekDates.get(i) + "\" }");

                                }

                            }
                        }
                        break;
                }
            }
        }

        // Logs every entry before upload; the list is not changed here.
        for(int w=0; w<progressEntries.size(); w++)
        {
            Logger.info("print","data: " + progressEntries.get(w));
        }

        // Same join as the Samsung path: comma-separated inside brackets, [] when empty.
        String progressContent = "[";
        for(int x=0; x<progressEntries.size(); x++)
        {
            if(progressEntries.size() == 1 || progressEntries.size()-1 == x)
            {
                progressContent = progressContent + progressEntries.get(x);
            }
            else
            {
                progressContent = progressContent + progressEntries.get(x) + ",";
            }

        }
        progressContent = progressContent + "]";
        // The upload starts before the views are updated; results are handled asynchronously in
        // syncProgress.
        syncProgress(progressContent);

        LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
        // set the layout orientation to vertical
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // create the adapter with the goals to display
        ProgressAdapter customAdapter = new ProgressAdapter(activities, getArguments().getBoolean("fromchallenge"), dashboardActivity);
        progressList.setNestedScrollingEnabled(false);
        progressList.setHasFixedSize(true);
        progressList.setLayoutManager(layoutManager);
        progressList.setAdapter(customAdapter);

        // connectedTracker 2 marks Google Fit as the connected tracker, matching what
        // onActivityResult sets.
        AppConstants.connectedTracker = 2;
        new UserPrefs(dashboardActivity).setTrackerKey(2);
        trackerImage.setImageResource(R.drawable.tracker_google_fit);
        trackerTitle.setText("Google Fit");
        trackerSelectionContainer.setVisibility(View.GONE);
        Logger.info("print", "OnSuccess()");
    }

    /**
     * Only logs and hides the loading message; weekDates and the lists keep whatever the last sync
     * left.
     */
    private void onFitDataFailure(Exception ex) {
        Logger.info("print", "OnFailure()", ex);
        dashboardActivity.hideLoading();
    }

    private void showHealthError(HealthConnectionErrorResult error) {
        // Resolvable errors get a message chosen by error code: the listed codes as their strings
        // describe, and anything else a generic text. The Ok button hands the error to resolve().
        // Errors that cannot be resolved only get the incompatibility alert.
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

            // The dialog cannot be cancelled, so the user has to press Ok to dismiss it.
            androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(dashboardActivity);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The resolution is checked again before resolving, since the button
                            // runs later than the first check.
                            if (error.hasResolution()) {
                                error.resolve(dashboardActivity);
                            }
                        }
                    });

            alertDialog.create().show();
        } else{
            // Unresolvable errors stop the Samsung flow with this alert; nothing is retried.
            AppUtils.showAlertIf("Sorry, Samsung Health is not compatible with this device.", dashboardActivity, true);
        }
    }

    /**
     * Refreshes the member's profile and member record after points were earned, then shows the
     * rewards panel with the points. It chains two authenticated GETs, me then the member record,
     * and every outcome other than the final success hides the loading message. Responses are
     * classified by substring tests on the raw body, so a body mentioning message anywhere is
     * treated as a message even if it also says success.
     */
    protected void awardPoints(int points) {
        // The base URL comes from AppConfig and the token from AppState, so both must be set
        // before points are awarded.
        String url = AppConfig.mobilePortalUrl + "me";
        ApiRequestBuilder.create(url)
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp calls these methods off the main thread, so every view change
                        // below goes through runOnUiThread; the body is read once into a string.
                        final String myResponse = response.body().string();
                        try {
                            // Parsing happens on the network thread; a JSONException goes to the
                            // catch below, which shows the connection alert.
                            final JSONObject root = new JSONObject(myResponse);
                            final JSONObject data = root.optJSONObject("data");
                            Logger.info("print", "me " + root.toString());
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A body with message shows that text in a dialog the user
                                    // must dismiss with OK.
                                    if (myResponse.contains("message")) {
                                        dashboardActivity.hideLoading();
                                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dashboardActivity);
                                        builder.setCancelable(false);
                                        builder.setMessage(root.optString("message"));
                                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        androidx.appcompat.app.AlertDialog dialog = builder.create();
                                        dialog.show();
                                    } else if (myResponse.contains("success")) {
                                        // The profile is replaced from data before the member code
                                        // check, so it is updated even when the chain stops there.
                                        AppState.profile = new UserProfile(data);

                                        // This MemberInfo only decides whether to continue; it is
                                        // not stored.
                                        MemberInfo memberInfo = new MemberInfo(root.optJSONObject("data"));

                                        // The URL is built from AppState.memberInfo, which is
                                        // replaced only after the second response succeeds, so it
                                        // must already hold a member code.
                                        if (memberInfo.memberCode != 0) {
                                            // The second request reuses the same auth token and
                                            // again hops to the UI thread for every outcome.
                                            String url = AppConfig.mobilePortalUrl + "members/" + AppState.memberInfo.memberCode + "/v3";
                                            ApiRequestBuilder.create(url)
                                                    .startRequest()
                                                    .addAuthHeader(AppState.authToken.token)
                                                    .enqueue(new Callback() {
                                                        @Override
                                                        public void onFailure(Call call, IOException e) {
                                                            dashboardActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    dashboardActivity.hideLoading();
                                                                    AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(Call call, Response response) throws IOException {
                                                            final String myResponse = response.body().string();
                                                            try {
                                                                final JSONObject root = new JSONObject(myResponse);
                                                                Logger.info("print", "MEMBER: " + root.toString());
                                                                dashboardActivity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        if (myResponse.contains("message")) {
                                                                            // A message containing error gets the generic
                                                                            // connection alert, and one containing Authorization
                                                                            // sends the user to LandingActivity. Any other
                                                                            // message is shown as it is.
                                                                            if (root.optString("message").contains("error")) {
                                                                                dashboardActivity.hideLoading();
                                                                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                                                            } else {
                                                                                if (root.optString("message").contains("Authorization")) {
                                                                                    dashboardActivity.hideLoading();
                                                                                    AppUtils.showAlertAndNavigate(root.optString("message"), dashboardActivity, LandingActivity.class);
                                                                                } else {
                                                                                    dashboardActivity.hideLoading();
                                                                                    AppUtils.showAlert(root.optString("message"), dashboardActivity);
                                                                                }
                                                                            }
                                                                        } else if (myResponse.contains("status_code")) {
                                                                            // A status_code body shows its reason text in a
                                                                            // dialog that must be dismissed with OK.
                                                                            JSONObject status_code = root.optJSONObject("status_code");

                                                                            dashboardActivity.hideLoading();
                                                                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dashboardActivity);
                                                                            builder.setCancelable(false);
                                                                            builder.setMessage(status_code.optString("reason"));
                                                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            });
                                                                            androidx.appcompat.app.AlertDialog dialog = builder.create();
                                                                            dialog.show();
                                                                        } else {
                                                                            // Only a body with neither message nor status_code
                                                                            // is taken as the new member record.
                                                                            AppState.memberInfo = new MemberInfo(root.optJSONObject("data"));

                                                                            UserPrefs userPrefs = new UserPrefs(dashboardActivity);
                                                                            // The token, profile and member record are saved
                                                                            // together so they stay consistent.
                                                                            userPrefs.saveUserData(AppState.authToken, AppState.profile, AppState.memberInfo);

                                                                            // The host refreshes its points display from the
                                                                            // updated state before the panel opens.
                                                                            dashboardActivity.showPointsText();

                                                                            dashboardActivity.hideLoading();

                                                                            // points is the totalpoints value syncProgress
                                                                            // passed in; the panel stays until Okay or close,
                                                                            // which also reload the ledger.
                                                                            rewardsMessage.setText("With this you have earned " + points + "pts.\n" +
                                                                                    "\n" +
                                                                                    "You may visit our Rewards page below to view which items you would like to Redeem.");
                                                                            pointsContainer.setVisibility(View.VISIBLE);
                                                                        }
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
                                        } else {
                                            // A zero member code ends the chain with only the
                                            // loading message hidden.
                                            dashboardActivity.hideLoading();
                                        }

                                    } else {
                                        // A body with neither message nor success just hides the
                                        // loading message.
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // Invalid JSON from the first request gets the same connection alert
                            // as a network failure.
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
     * Requests the progress ledger for the current Sunday-to-Saturday week and hands the response
     * to ProgressLedgerCallback with this fragment and the flag. Calls made after a sync or a
     * closed points panel pass true; the first load and a pull to refresh pass false.
     */
    protected void loadProgressLedger(boolean syncing) {

        // With syncing true no loading message is shown here.
        if (!syncing)
            dashboardActivity.showLoadingMessage();

        // Locale.US fixes Sunday as the first day of the week for the set below.
        Calendar cal = new GregorianCalendar(TimeZone.getDefault(), Locale.US);

        // Moving to this week's Sunday and adding 6 days gives the Saturday; on a Wednesday the
        // range runs from three days back to three days ahead.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        DateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
        String startOfWeek = fmt.format(cal.getTime());
        // The range is seven days inclusive, unlike the sync window, which reaches back seven more
        // weeks.
        cal.add(Calendar.DAY_OF_MONTH, 6);
        String endOfWeek = fmt.format(cal.getTime());
        Logger.info("print", AppConfig.mobilePortalUrl + "wellness/getprogressledger?" +
                "membercode=" + AppState.profile.memberCode +
                "&userno=" + AppState.profile.userNo +
                "&datefrom=" + startOfWeek + "&dateto=" + endOfWeek);

        // The query string is built by plain concatenation from the profile's member code and user
        // number, so AppState.profile must be set.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/getprogressledger?" +
                        "membercode=" + AppState.profile.memberCode +
                        "&userno=" + AppState.profile.userNo +
                        "&datefrom=" + startOfWeek + "&dateto=" + endOfWeek)
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new ProgressLedgerCallback(this, syncing));
    }

    /**
     * Asks for read access to exercise and step count in one dialog. permissionSet is a field, so
     * keys added by earlier calls stay in it. Any denied key only shows an alert. When every key is
     * granted, Samsung Health is marked as the tracker with connectedTracker 1 and the read starts.
     */
    public void requestSamsungPermissions() {
        // Both keys are added on every call; the request below passes the whole set.
        HealthPermissionManager.PermissionKey cyclingKey = new HealthPermissionManager.PermissionKey("com.samsung.health.exercise", HealthPermissionManager.PermissionType.READ);
        permissionSet.add(cyclingKey);
        HealthPermissionManager.PermissionKey runningKey = new HealthPermissionManager.PermissionKey("com.samsung.health.step_count", HealthPermissionManager.PermissionType.READ);
        permissionSet.add(runningKey);

        // The manager wraps the current store, so a store replaced by a later tap is not the one
        // asked.
        HealthPermissionManager pmsManager = new HealthPermissionManager(healthClient);
        try {
            // Show user permission UI for allowing user to change options
            HealthResultHolder.ResultListener _listener = new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
                @Override
                public void onResult(HealthPermissionManager.PermissionResult result) {
                    Logger.info("HealthSync", "Permission callback is received.");
                    // Any single denial counts as failure: a denied key only shows the alert and
                    // no read starts.
                    if (result.getResultMap().containsValue(Boolean.FALSE))
                        AppUtils.showAlertIf("Please grant all permissions.", dashboardActivity, true);
                    else {
                        // The tracker is marked before the read, so the views change even if the
                        // read then fails.
                        AppConstants.connectedTracker = 1;
                        new UserPrefs(dashboardActivity).setTrackerKey(1);
                        trackerImage.setImageResource(R.drawable.tracker_samsung_health);
                        trackerTitle.setText("Samsung Health");
                        trackerSelectionContainer.setVisibility(View.GONE);
                        AppUtils.showAlertIf("Samsung Health is successfully connected.", dashboardActivity, true);
                        // The read starts only after every key is granted.
                        readSamsungHealthData();
                    }
                }
            };

            // The result arrives asynchronously in the listener above.
            pmsManager.requestPermissions(permissionSet, dashboardActivity).setResultListener(_listener);
        } catch (Exception e) {
            // A failure to open the dialog is only logged; the loading message was already hidden
            // by onConnected.
            Logger.error("HealthSync", "Permission setting fails.", e);
        }
    }

    /**
     * Every listener is this fragment, so onClick must handle each view's id; this has to run
     * after bindViews, since before that these fields are null.
     */
    protected void setClickListeners() {
        closeImage.setOnClickListener(this);
        okayButton.setOnClickListener(this);
        viewRewardsButton.setOnClickListener(this);
        subMenuContainer.setOnClickListener(this);
        durationCard.setOnClickListener(this);
        distanceCard.setOnClickListener(this);
        addCyclingCard.setOnClickListener(this);
        addRunningCard.setOnClickListener(this);
        addSwimmingCard.setOnClickListener(this);
        addStepsCard.setOnClickListener(this);
        backImage.setOnClickListener(this);
        trackerTitle.setOnClickListener(this);
        googleFitContainer.setOnClickListener(this);
        samsungHealthContainer.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        infoImage.setOnClickListener(this);
        closeQuestionImage.setOnClickListener(this);
    }

    /**
     * Looks up every view from rootView, which onCreateView sets first, and sets the host activity
     * before anything else needs it.
     */
    protected void bindViews() {
        // The cast assumes the fragment is hosted by DashboardActivity.
        dashboardActivity = (DashboardActivity) getActivity();
        // ApiRequestBuilder gets the activity as its context before any request in this fragment
        // is built.
        ApiRequestBuilder.setAppContext(dashboardActivity);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        subMenuContainer = rootView.findViewById(R.id.containerSubMenu);
        distanceCard = rootView.findViewById(R.id.cardViewDistance);
        durationCard = rootView.findViewById(R.id.cardViewDuration);
        progressList = rootView.findViewById(R.id.recyclerView);
        progressCard = rootView.findViewById(R.id.cardProgress);
        addCyclingCard = rootView.findViewById(R.id.cardAddCycling);
        addRunningCard = rootView.findViewById(R.id.cardAddRunning);
        addSwimmingCard = rootView.findViewById(R.id.cardAddSwimming);
        addStepsCard = rootView.findViewById(R.id.cardAddSteps);
        backImage = rootView.findViewById(R.id.imgBack);
        trackerImage = rootView.findViewById(R.id.imgTracker);
        trackerTitle = rootView.findViewById(R.id.txtAddTacker);
        trackerSelectionContainer = rootView.findViewById(R.id.containerSDKTrackers);
        samsungHealthContainer = rootView.findViewById(R.id.containerSamsungHealth);
        googleFitContainer = rootView.findViewById(R.id.containerGoogleFit);
        cancelButton = rootView.findViewById(R.id.btnCancel);
        trackerQuestionContainer = rootView.findViewById(R.id.containerTrackerQuestion);
        noButton = rootView.findViewById(R.id.btnNo);
        yesButton = rootView.findViewById(R.id.btnYes);
        infoImage = rootView.findViewById(R.id.imgInfo);
        closeQuestionImage = rootView.findViewById(R.id.imgCloseQuestion);
        pointsContainer = rootView.findViewById(R.id.containerPoints);
        rewardsMessage = rootView.findViewById(R.id.lblRewardsMessage);
        closeImage = rootView.findViewById(R.id.imgClose);
        okayButton = rootView.findViewById(R.id.btnOkay);
        viewRewardsButton = rootView.findViewById(R.id.btnViewRewards);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color._1dialog_header),
                getResources().getColor(R.color._1dialog_header));
        // A pull reloads only the ledger, with the loading message shown; it does not read from
        // any tracker.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadProgressLedger(false);
            }
        });
    }

    /**
     * Continues the Google Fit flow after the activity-recognition prompt. Only a grant for
     * permissionRequestCode moves on: it builds the read scopes and, when the account lacks them,
     * starts the sign-in permission flow whose result reaches onActivityResult. When the account
     * already holds them, no read is started from here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes pass through untouched.
        if (requestCode == permissionRequestCode) {
            Logger.info("print", "entering permission");
            // An empty result array counts as a denial, as does a denied first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Logger.info("print", "granted");
                signInOptions =
                        FitnessOptions.builder()
                                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                                .build();

                // The account is resolved for these options, so hasPermissions below checks
                // exactly these three read scopes.
                GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), signInOptions);
                // The permission request reports back to this fragment with fitRequestCode.
                if(!GoogleSignIn.hasPermissions(account, signInOptions)){
                    GoogleSignIn.requestPermissions(this, fitRequestCode, account, signInOptions);
                }

            } else {
                // A denial ends the Google Fit flow with this alert.
                AppUtils.showAlertIf("Please grant the permission to continue.", dashboardActivity, true);
            }
        }
    }

    /**
     * Posts the day entries as the progresslist form field with the member code and user number,
     * replacing the auth header. On success a positive totalpoints goes to awardPoints, otherwise
     * the ledger is reloaded with syncing true; error bodies and network failures hide the loading
     * message with an alert.
     */
    public void syncProgress(String content) {
        dashboardActivity.showProgressMessage("Syncing...");
        // progresslist is sent as one form value holding the whole JSON array text.
        FormBody formBody = new FormBody.Builder()
                .add("membercode", String.valueOf(AppState.profile.memberCode))
                .add("userno", String.valueOf(AppState.profile.userNo))
                .add("progresslist", content)
                .build();

        Logger.info("print", "progresslist = " + content);

        // The upload path is relative to the same portal base URL as the other requests.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "wellness/updateprogress")
                .postBody(formBody)
                .replaceAuthHeader(AppState.authToken.token).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure hides the loading message and shows the connection
                        // alert on the UI thread.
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
                        // The body is read once into a string and logged before any parsing.
                        final String myResponse = response.body().string();
                        Log.d("print", "updateprogress: " + myResponse);

                        try {
                            // Invalid JSON skips to the catch below, which shows the connection
                            // alert.
                            final JSONObject root = new JSONObject(myResponse);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Success is decided by a substring test on the raw body, so
                                    // any body that mentions success takes the other branch.
                                    if (!myResponse.contains("success")) {
                                        // A body holding both message and status_code shows two
                                        // alerts; a body holding neither only hides the loading
                                        // message.
                                        if (myResponse.contains("message")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlertIf(root.optString("message"), dashboardActivity, true);
                                        }

                                        if (myResponse.contains("status_code")) {
                                            JSONObject status_code = root.optJSONObject("status_code");

                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlertIf(status_code.optString("reason"), dashboardActivity, true);
                                        } else {
                                            dashboardActivity.hideLoading();
                                        }
                                    } else {

                                        if (myResponse.contains("success")) {

                                            try {
                                                // If data is missing, optInt on null throws and the
                                                // catch reloads the ledger, so a success body
                                                // without data acts like zero points.
                                                final JSONObject data = root.optJSONObject("data");
                                                int totalPoints = data.optInt("totalpoints");
                                                // Zero or negative points skip awardPoints and go
                                                // straight to the ledger reload.
                                                if (totalPoints > 0) {
                                                    awardPoints(totalPoints);
                                                } else {
                                                    loadProgressLedger(true);
                                                }

                                            } catch (Exception e) {
                                                loadProgressLedger(true);
                                            }
                                        }
                                    }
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
     * One handler for every view registered in setClickListeners, dispatched on view id; ids not
     * listed do nothing.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Cancel only hides the tracker selection panel; no tracker state changes.
            case R.id.btnCancel:
                trackerSelectionContainer.setVisibility(View.GONE);
                break;
            // No and the close image both hide the question panel.
            case R.id.btnNo:
            case R.id.imgCloseQuestion:
                trackerQuestionContainer.setVisibility(View.GONE);
                break;
            // Closing the points panel reloads the ledger with syncing true, so no loading message
            // is shown.
            case R.id.btnOkay:
            case R.id.imgClose:
                pointsContainer.setVisibility(View.GONE);
                loadProgressLedger(true);
                break;
            // Opens screen 71 with the wellness goal value from AppConstants.
            case R.id.btnViewRewards: {
                Bundle args = new Bundle();
                // Under the same fromchallenge key this screen gets an int, while the other
                // screens get a boolean.
                args.putInt("fromchallenge", AppConstants.wellnessGoal);
                dashboardActivity.openScreen(71, args);
            }
            break;
            // Yes swaps the question panel for the tracker selection panel.
            case R.id.btnYes:
                trackerQuestionContainer.setVisibility(View.GONE);
                trackerSelectionContainer.setVisibility(View.VISIBLE);
                break;
            // Cycling, running and swimming only record the choice and open the sub menu; the next
            // screen opens from the duration or distance card.
            case R.id.cardAddCycling:
                selectedActivity = 1;
                subMenuContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.cardAddRunning:
                selectedActivity = 2;
                subMenuContainer.setVisibility(View.VISIBLE);
                break;
            // Steps skips the sub menu and opens screen 75 at once with selectedActivity 4.
            case R.id.cardAddSteps: {
                selectedActivity = 4;
                Bundle args = new Bundle();
                args.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                args.putInt("tempselectedactivity", selectedActivity);
                dashboardActivity.openScreen(75, args);
                break;
            }
            case R.id.cardAddSwimming:
                selectedActivity = 3;
                subMenuContainer.setVisibility(View.VISIBLE);
                break;
            // Opens screen 70 with the fromchallenge flag and the activity picked before.
            case R.id.cardViewDistance: {
                Bundle args = new Bundle();
                args.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                args.putInt("tempselectedactivity", selectedActivity);
                dashboardActivity.openScreen(70, args);
                break;
            }
            // Opens screen 69 with the fromchallenge flag and the activity picked before.
            case R.id.cardViewDuration: {
                Bundle args = new Bundle();
                args.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                args.putInt("tempselectedactivity", selectedActivity);
                dashboardActivity.openScreen(69, args);
                break;
            }
            // Google Fit needs activity recognition, then the sign-in read scopes, then the read;
            // each missing step hands off to a callback that resumes the flow.
            case R.id.containerGoogleFit: {
                // PermissionChecker compares against the granted result, so any other result takes
                // the request branch.
                if (PermissionChecker.checkSelfPermission(dashboardActivity, android.Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
                    // On API 29 and later the runtime prompt is shown and the flow continues in
                    // onRequestPermissionsResult; below that no prompt is shown and the flow goes
                    // straight to the sign-in check.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Logger.info("print", "request");
                        requestPermissions(new String[]{android.Manifest.permission.ACTIVITY_RECOGNITION}, permissionRequestCode);
                    } else {
                        signInOptions =
                                FitnessOptions.builder()
                                        .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                                        .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                                        .build();

                        GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), signInOptions);
                        if(!GoogleSignIn.hasPermissions(account, signInOptions)){
                            GoogleSignIn.requestPermissions(this, fitRequestCode, account, signInOptions);
                        } else {
                            requestFitData();
                        }
                    }

                    // Logged on both inner branches of the not-granted path.
                    Logger.info("print", "failed");
                }
                else
                {
                    // With recognition granted, the scopes are built and the read starts directly
                    // when the account already holds them.
                    signInOptions =
                            FitnessOptions.builder()
                                    .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_READ)
                                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                                    .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_READ)
                                    .build();

                    GoogleSignInAccount account = GoogleSignIn.getAccountForExtension(getContext(), signInOptions);
                    if(!GoogleSignIn.hasPermissions(account, signInOptions)){
                        GoogleSignIn.requestPermissions(this, fitRequestCode, account, signInOptions);
                    } else {
                        requestFitData();
                    }
                }
            }
            break;
            // A new store is built and connected on each tap, and connection events go to
            // healthCallback.
            case R.id.containerSamsungHealth:
                dashboardActivity.showLoadingMessage();
                // The loading message shown here is hidden by healthCallback on failure, on
                // disconnect or when permission is missing.
                healthClient = new HealthDataStore(dashboardActivity, healthCallback);
                healthClient.connectService();
                break;
            // Tapping the sub menu panel itself closes it.
            case R.id.containerSubMenu:
                subMenuContainer.setVisibility(View.GONE);
                break;
            // Goes to screen 55 when the fromchallenge argument is true and to 60 otherwise, the
            // same as isChecked.
            case R.id.imgBack:
                if (getArguments().getBoolean("fromchallenge"))
                    dashboardActivity.openScreen(55, null);
                else
                    dashboardActivity.openScreen(60, null);
                break;
            // Opens screen 78 with isinfo true, the same screen onboarding opens with isinfo
            // false.
            case R.id.imgInfo: {
                Bundle args = new Bundle();
                args.putBoolean("isinfo", true);
                args.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                dashboardActivity.openScreen(78, args);
                break;
            }
            case R.id.txtAddTacker: {
                // connectedTracker 1 or 2 means a tracker is already connected, so switching asks
                // for confirmation first, and Yes opens the selection panel. With no tracker
                // connected, the question panel opens instead.
                if (AppConstants.connectedTracker == 1 || AppConstants.connectedTracker == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                    builder.setMessage("Changing tracker will overwrite your Progress data. Do you want to continue?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            trackerQuestionContainer.setVisibility(View.GONE);
                            trackerSelectionContainer.setVisibility(View.VISIBLE);
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AppUtils.styleAlertButtons(builder, dashboardActivity);

                } else {
                    trackerQuestionContainer.setVisibility(View.VISIBLE);
                }

                break;
            }
        }

    }

    /**
     * Handles the Google sign-in permission result. RESULT_OK with fitRequestCode marks Google Fit
     * as connected and starts the read; any result other than RESULT_OK, for any request code,
     * shows the account alert.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("print", "okay1 " + resultCode);
        // A successful result with another request code does nothing here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == fitRequestCode) {
                // Google Fit is marked before the read and again by onFitDataSuccess, so the views
                // change even if the read fails.
                AppConstants.connectedTracker = 2;
                new UserPrefs(dashboardActivity).setTrackerKey(2);
                trackerImage.setImageResource(R.drawable.tracker_google_fit);
                trackerTitle.setText("Google Fit");
                trackerSelectionContainer.setVisibility(View.GONE);
                AppUtils.showAlertIf("Google Fit is successfully connected.", dashboardActivity, true);
                requestFitData();
            }
        } else {
            // Cancelled or failed results for any request code show this alert.
            AppUtils.showAlertIf("Please select an account to continue.", dashboardActivity, true);
        }

    }

    /**
     * Inflates the layout, binds views and listeners, then either opens onboarding or loads the
     * ledger.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout._2fragment_progress_dashboard,
                container, false);
        // rootView must be stored before bindViews, which reads the field to find every view.
        this.rootView = rootView;

        // bindViews also sets dashboardActivity, which setClickListeners and every later step rely
        // on.
        bindViews();

        // Listeners are attached only after all the views exist.
        setClickListeners();

        // With AppConstants.showProgressOnboarding set, the fragment opens screen 78 with isinfo false
        // and skips the ledger load; imgInfo opens the same screen with isinfo true.
        if (AppConstants.showProgressOnboarding) {
            Bundle args = new Bundle();
            args.putBoolean("isinfo", false);
            args.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
            dashboardActivity.openScreen(78, args);
        } else {
            // The notice shows when showTrackerSyncNotice is set and a tracker is connected. Clearing the
            // flag first limits it to one showing until something sets the flag again.
            if ((AppConstants.showTrackerSyncNotice && AppConstants.connectedTracker == 1) ||
                    (AppConstants.showTrackerSyncNotice && AppConstants.connectedTracker == 2)) {
                AppConstants.showTrackerSyncNotice = false;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(dashboardActivity);
                builder.setCancelable(false);
                builder.setMessage("Vitalink will now retrieve data from your assigned tracker or wearable device starting from Sunday data up to today.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            // The ledger loads on every open that skips onboarding, with the loading message
            // shown, after any notice dialog.
            loadProgressLedger(false);
        }

        return rootView;
    }

    /**
     * Navigates back exactly as the back image does, to screen 55 when the fromchallenge argument
     * is true and 60 otherwise, and always returns true.
     */
    @Override
    public boolean isChecked() {
        if (getArguments().getBoolean("fromchallenge"))
            dashboardActivity.openScreen(55, null);
        else
            dashboardActivity.openScreen(60, null);

        return true;
    }

}
