/*
 * Shows one activity's progress (swimming, cycling, running or steps, read from the "activity"
 * argument) as a weekly ring-and-bars view or an eight-week bar view, chosen by two tabs. In the
 * week view, loadTodayProgress fetches the current Sunday-to-Saturday records and sums them for
 * the week and for today. It then calls loadProgressTarget, which fetches the target, fills the
 * percent texts and calls drawPieChart, which in turn calls drawWeekBarChart. In the month view,
 * loadMonthlyProgress fetches roughly eight weeks of records and calls drawMonthBarChart. The
 * steps share the fields entries, weekTotal, todayTotal and target, and each network callback
 * hands its UI work to the activity's UI thread.
 */
package app.wellness;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.util.DateUtils;

import app.config.AppConstants;
import app.config.AppState;
import app.config2.AppConfig;

import logging.Logger;
import vh.ProgressRecord;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A fragment that is also its own click listener for the back button, the log-data card and the
 * two tabs. Every branch reads the fragment arguments "activity", "metric" and "fromchallenge", so
 * the fragment must be created with those arguments set. The "activity" and "metric" values also
 * choose the endpoint, the units and the chart formatters.
 */
public class WeeklyProgressFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Inflated in onCreateView before bindViews runs, because every findViewById in bindViews is
     * made on it.
     */
    private View rootView;

    /**
     * The host activity, cast in bindViews. It is used for the loading indicator, alerts,
     * resources, navigation through openScreen, and runOnUiThread from the network callbacks.
     */
    private DashboardActivity dashboardActivity;
    private PieChart pieChart;
    private BarChart barChart;
    private CardView logDataCard;
    private ImageView backButton;
    private ConstraintLayout pieChartContainer;
    private TextView titleText;
    private TextView todayValue;
    private TextView weekValue;
    private TextView weekTab;
    private TextView monthsTab;
    private TextView todayLabel;
    private TextView thisWeekLabel;
    private TextView percentText;
    private TextView percentLabel;
    private TextView progressText;
    private View weekLine;
    private View monthsLine;

    /**
     * Records from the most recent successful response. Each load replaces this list, and both
     * bar-chart builders read it, so a chart always reflects whichever request finished last. It
     * starts as an empty list in bindViews.
     */
    private ArrayList<ProgressRecord> entries;

    /**
     * In week mode, this is the sum of every record in the current Sunday-to-Saturday range. In
     * month mode, it is the sum of the whole fetched range. It holds raw values: distance is
     * divided by 1000 only when shown as km.
     */
    private float weekTotal = 0;
    /**
     * In week mode, this sums the records whose date text equals today's. In month mode, it sums
     * the records dated on or after the current week's Sunday.
     */
    private float todayTotal = 0;

    /**
     * The goal read from getprogresstarget's "data" field by optInt, so it stays 0 when that field
     * is missing or not a number.
     */
    private int target = 0;

    /**
     * Goes to the screen numbered 66, passing "fromchallenge" unchanged and "isvisible" set to
     * true, which is the same bundle the back button builds. It returns true on every call once
     * openScreen returns.
     */
    @Override
    public boolean isChecked() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
        bundle.putBoolean("isvisible", true);

        dashboardActivity.openScreen(66, bundle);

        return true;
    }

    /**
     * Starts the week view. It shows the loading indicator, sets the row labels, builds the week's
     * date range, picks the endpoint for the activity and sends the request. On success, it stores
     * the records and totals and then calls loadProgressTarget without hiding the indicator. That
     * later request hides it, so the indicator spans both calls.
     */
    protected void loadTodayProgress() {
        dashboardActivity.showLoadingMessage();

        todayLabel.setText("Today");
        thisWeekLabel.setText("This Week");

        // The dash form is used only for the query's datefrom and dateto values. Dates compared
        // against records use the slash form built later.
        SimpleDateFormat dfm = new SimpleDateFormat("MM-dd-yyyy");
        Calendar calendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);

        // set week start and end dates
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // With Locale.US the week starts on Sunday, so setting DAY_OF_WEEK to SUNDAY moves back
        // within the current week. For example, a Wednesday becomes the Sunday three days earlier,
        // and a Sunday stays where it is.
        String dateFrom = dfm.format(calendar.getTime());

        // Adds six days to the Sunday to reach the Saturday that closes the week, so the query
        // spans seven calendar days.
        calendar.add(Calendar.DATE, 6);
        String dateTo = dfm.format(calendar.getTime());


        // Stays empty unless the lowercased activity matches one of the four cases below.
        String progressUrl = "";
        // The activity is lowercased before matching, so "Running" and "running" pick the same
        // endpoint. The metric is passed to the URL exactly as given.
        switch(getArguments().getString("activity").toLowerCase()) {
            case "swimming":
                progressUrl = AppConfig.mobilePortalUrl + "wellness/getprogressswimming?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo + "&metric=" + getArguments().getString("metric") + "&datefrom=" + dateFrom + "&dateto=" + dateTo;
                break;

            case "cycling":
                progressUrl = AppConfig.mobilePortalUrl + "wellness/getprogresscycling?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo + "&metric=" + getArguments().getString("metric") + "&datefrom=" + dateFrom + "&dateto=" + dateTo;
                break;

            case "running":
                progressUrl = AppConfig.mobilePortalUrl + "wellness/getprogressrunning?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo + "&metric=" + getArguments().getString("metric") + "&datefrom=" + dateFrom + "&dateto=" + dateTo;
                break;

            // The steps endpoint takes no metric parameter, unlike the three distance and duration
            // endpoints.
            case "steps":
                progressUrl = AppConfig.mobilePortalUrl + "wellness/getprogresssteps?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo + "&datefrom=" + dateFrom + "&dateto=" + dateTo;
                break;
        }

        // Copied into a final local so that the anonymous callback can log the URL alongside the
        // response.
        final String finalProgressUrl = progressUrl;
        Logger.log("print", progressUrl);

        // The call is asynchronous, and OkHttp runs both callbacks on a background thread. Any
        // view change or alert therefore goes through runOnUiThread.
        ApiRequestBuilder.create(progressUrl)
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        // On a network failure, it hides the indicator and shows the string
                        // resource for connection problems.
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlert(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        try {
                            // The body is read once on the background thread, because string()
                            // consumes the stream.
                            String res = response.body().string();
                            Logger.log("print", finalProgressUrl + ": " + res);

                            // The JSON is parsed before the switch to the UI thread, so a
                            // malformed body throws here and is caught by the JSONException
                            // handler below, which shows the same connection alert.
                            final JSONObject jsonObject = new JSONObject(res);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The branch is chosen by searching the raw body text, not a
                                    // parsed field. The checks run in order, so a body containing
                                    // both "success" and "message" takes the success path.
                                    if (res.contains("success")) {
                                        JSONArray data = jsonObject.optJSONArray("data");
                                        // The totals are reset before summing, so switching tabs
                                        // back and forth does not pile values onto the previous
                                        // totals.
                                        weekTotal = 0;
                                        todayTotal = 0;

                                        String todayStr = "";

                                        Calendar cal = Calendar.getInstance();
                                        Date date = cal.getTime();
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                        // Today's date in MM/dd/yyyy form. It is compared as text
                                        // with DateUtils.isoToShortDate of each record, so a
                                        // record counts toward today only when the two strings are
                                        // equal, ignoring case.
                                        todayStr = dateFormat.format(date);

                                        // Replaces the shared list. drawWeekBarChart reads it
                                        // later in the chain that runs loadProgressTarget, then
                                        // drawPieChart, then drawWeekBarChart.
                                        entries = ProgressRecord.parseProgress(data);
                                        for (int i = 0; i < entries.size(); i++) {
                                            weekTotal += entries.get(i).getValue();

                                            Logger.log("print", todayStr + " " + DateUtils.isoToShortDate(entries.get(i).getProgressDate()));
                                            if (todayStr.equalsIgnoreCase(DateUtils.isoToShortDate(entries.get(i).getProgressDate()))) {
                                                todayTotal += entries.get(i).getValue();
                                            }
                                        }

                                        String todayValueStr = "";
                                        String weekValueStr = "";
                                        // Durations of 60 or more are rounded and split into hours
                                        // and minutes. For example, 135.4 rounds to 135, which
                                        // shows as "2 hr 15 m". Below 60, today's value prints the
                                        // float as is (for example "45.0 m"), while the week value
                                        // is rounded first ("45 m").
                                        if (getArguments().getString("metric").equalsIgnoreCase("duration")) {
                                            if (todayTotal >= 60) {
                                                todayValueStr = (Math.round(todayTotal) / 60) + " hr " + (Math.round(todayTotal) % 60) +" m";
                                            }
                                            else {
                                                todayValueStr = todayTotal +" m";
                                            }

                                            if (weekTotal >= 60) {
                                                weekValueStr = (Math.round(weekTotal) / 60) + " hr " + (Math.round(weekTotal) % 60) +" m";
                                            }
                                            else {
                                                weekValueStr =  Math.round(weekTotal) +" m";
                                            }
                                        }
                                        else if (getArguments().getString("activity").equalsIgnoreCase("steps")) {
                                            todayValueStr = Math.round(todayTotal) + " steps";
                                            weekValueStr = Math.round(weekTotal) + " steps";
                                        }
                                        else {
                                            // The remaining case treats values as distance and
                                            // divides by 1000 to get km. With the pattern "#.0",
                                            // 5230 shows as "5.2 km", and 400 shows as ".4 km"
                                            // because "#" prints no leading zero.
                                            DecimalFormat df = new DecimalFormat("#.0");
                                            todayValueStr = df.format(todayTotal / 1000) + " km";
                                            weekValueStr = df.format(weekTotal / 1000) + " km";
                                        }

                                        todayValue.setText(todayValueStr);
                                        weekValue.setText(weekValueStr);

                                        // No hideLoading here, because the indicator stays up
                                        // until loadProgressTarget's response arrives.
                                        loadProgressTarget();
                                    } else if (res.contains("message")) {
                                        // The server's "message" text is shown as is in an alert.
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                    } else if (res.contains("status_code")) {
                                        // The reason is read from the nested "status_code" object.
                                        JSONObject jObject = jsonObject.optJSONObject("status_code");
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jObject.optString("reason"), dashboardActivity);
                                    } else {
                                        // A body matching none of the three keys only clears the
                                        // indicator, leaving the previous values on screen.
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlert(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Dispatches on the clicked view's id. Ids other than the four registered in setClickListeners
     * fall to the empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardLogData:
                // A dialog that cannot be cancelled and has only an OK button. The builder is
                // handed to AppUtils.styleAlertButtons instead of being shown here.
                AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity);
                builder.setCancelable(false);
                builder.setMessage("Please input your total progress for today.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        // Forwards "fromchallenge", "activity" and "metric", so the logging screen
                        // receives the same context this fragment was opened with.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                        bundle.putString("activity", getArguments().getString("activity"));
                        bundle.putString("metric", getArguments().getString("metric"));

                        // Steps are checked before the metric, so a steps activity goes to screen
                        // 76 whatever its metric is. Next, "duration" goes to 74, and anything
                        // else goes to 68.
                        if (getArguments().getString("activity").equalsIgnoreCase("steps")) {
                            dashboardActivity.openScreen(76, bundle); // log steps
                        }
                        else if (getArguments().getString("metric").equalsIgnoreCase("duration")) {
                            dashboardActivity.openScreen(74, bundle); // log time
                        }
                        else {
                            dashboardActivity.openScreen(68, bundle); // log distance
                        }
                    }
                });

                AppUtils.styleAlertButtons(builder, dashboardActivity);
                break;

            case R.id.imgBack:
                // Builds the same bundle that isChecked builds and opens the same screen.
                Bundle bundle = new Bundle();
                bundle.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                bundle.putBoolean("isvisible", true);

                dashboardActivity.openScreen(66, bundle);
                break;

            case R.id.txtWeek:
                // Highlights the week tab and underline and greys out the months ones. It then
                // shows the ring, which the months tab hides.
                weekTab.setTextColor(ContextCompat.getColor(dashboardActivity, R.color.green));
                monthsTab.setTextColor(ContextCompat.getColor(dashboardActivity, R.color._1gray));

                weekLine.setBackgroundColor(ContextCompat.getColor(dashboardActivity, R.color.green));
                monthsLine.setBackgroundColor(ContextCompat.getColor(dashboardActivity, R.color.transparent));

                pieChartContainer.setVisibility(View.VISIBLE);

                // Reloads from the server on every tap instead of reusing entries, since the
                // months view replaces that list with a longer range.
                loadTodayProgress();
                break;

            case R.id.txtMonths:
                // Mirrors the week tab. The ring is hidden with GONE, so the layout no longer
                // reserves its space.
                weekTab.setTextColor(ContextCompat.getColor(dashboardActivity, R.color._1gray));
                monthsTab.setTextColor(ContextCompat.getColor(dashboardActivity, R.color.green));

                weekLine.setBackgroundColor(ContextCompat.getColor(dashboardActivity, R.color.transparent));
                monthsLine.setBackgroundColor(ContextCompat.getColor(dashboardActivity, R.color.green));

                pieChartContainer.setVisibility(View.GONE);

                loadMonthlyProgress();
                break;

            default:
        }
    }

    /**
     * Starts the months view. It fetches records from the Sunday seven weeks before the current
     * week's Sunday up to today. It sums the whole range and the current week, then hides the
     * indicator and draws the weekly bar chart. No target request is made in this mode.
     */
    protected void loadMonthlyProgress() {
        dashboardActivity.showLoadingMessage();

        // The two rows are relabelled. The row that shows today in week mode now shows this week,
        // and the week row shows the whole fetched range.
        todayLabel.setText("This Week");
        thisWeekLabel.setText("This Month");

        // The slash form is for lastWeekDate, which is later parsed with DateUtils.parseShortDate.
        // The dash form is for the query parameters.
        SimpleDateFormat dfm = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dfm2 = new SimpleDateFormat("MM-dd-yyyy");
        Calendar calendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);

        // set month start and end dates
        String dateFrom = "";
        String dateTo = "";
        String lastWeekDate = "";

        // The range ends today, not on the coming Saturday, so records later in the current week
        // are not requested.
        dateTo = dfm2.format(calendar.getTime());

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // Sunday of the current week. It is the lower bound for the "This Week" total computed in
        // the callback.
        lastWeekDate = dfm.format(calendar.getTime());

        // Going back 49 days (seven weeks) from the current Sunday lands on another Sunday, so the
        // later set to SUNDAY keeps it in place. The range therefore covers eight week starts,
        // matching the eight buckets in drawMonthBarChart.
        calendar.add(Calendar.DATE, -49);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        dateFrom = dfm2.format(calendar.getTime());

        Logger.log("print", "lastWeekDate: " + lastWeekDate);


        String progressUrl = "";
        switch(getArguments().getString("activity").toLowerCase()) {
            case "swimming":
                progressUrl = AppConfig.mobilePortalUrl + "wellness/getprogressswimming?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo + "&metric=" + getArguments().getString("metric") + "&datefrom=" + dateFrom + "&dateto=" + dateTo;
                break;

            case "cycling":
                progressUrl = AppConfig.mobilePortalUrl + "wellness/getprogresscycling?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo + "&metric=" + getArguments().getString("metric") + "&datefrom=" + dateFrom + "&dateto=" + dateTo;
                break;

            case "running":
                progressUrl = AppConfig.mobilePortalUrl + "wellness/getprogressrunning?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo + "&metric=" + getArguments().getString("metric") + "&datefrom=" + dateFrom + "&dateto=" + dateTo;
                break;

            case "steps":
                progressUrl = AppConfig.mobilePortalUrl + "wellness/getprogresssteps?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo + "&datefrom=" + dateFrom + "&dateto=" + dateTo;
                break;
        }

        final String finalProgressUrl = progressUrl;
        Logger.log("print", progressUrl);

        // A final copy, so that the anonymous callback can compare record dates against this
        // week's Sunday.
        final String finalLastWeekDate = lastWeekDate;
        ApiRequestBuilder.create(progressUrl)
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlert(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        try {
                            String res = response.body().string();
                            Logger.log("print", "getProgressMonthly: " + finalProgressUrl + ": " + res);

                            final JSONObject jsonObject = new JSONObject(res);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The response is classified by the same text search used in
                                    // loadTodayProgress.
                                    if (res.contains("success")) {
                                        JSONArray data = jsonObject.optJSONArray("data");
                                        // The totals are reset so that a reload does not add to
                                        // the week view's sums.
                                        weekTotal = 0;
                                        todayTotal = 0;

                                        entries = ProgressRecord.parseProgress(data);
                                        for (int i = 0; i < entries.size(); i++) {
                                            weekTotal += entries.get(i).getValue();

                                            // A record counts toward this week when this week's
                                            // Sunday is not after its date, since compareTo
                                            // returning 0 or less means on or after. The Sunday is
                                            // parsed with parseShortDate, and the record's
                                            // converted date with parseShortDateAlt.
                                            if (DateUtils.parseShortDate(finalLastWeekDate).compareTo(DateUtils.parseShortDateAlt(DateUtils.isoToShortDate(entries.get(i).getProgressDate()))) <= 0) {
                                                todayTotal += entries.get(i).getValue();
                                            }
                                        }

                                        String todayValueStr = "";
                                        String weekValueStr = "";

                                        // The same unit rules and formatting as loadTodayProgress,
                                        // applied here to the week total and the eight-week total.
                                        if (getArguments().getString("metric").equalsIgnoreCase("duration")) {
                                            if (todayTotal >= 60) {
                                                todayValueStr = (Math.round(todayTotal) / 60) + " hr " + (Math.round(todayTotal) % 60) +" m";
                                            }
                                            else {
                                                todayValueStr = todayTotal +" m";
                                            }

                                            if (weekTotal >= 60) {
                                                weekValueStr = (Math.round(weekTotal) / 60) + " hr " + (Math.round(weekTotal) % 60) +" m";
                                            }
                                            else {
                                                weekValueStr =  Math.round(weekTotal) +" m";
                                            }
                                        }
                                        else if (getArguments().getString("activity").equalsIgnoreCase("steps")) {
                                            todayValueStr = Math.round(todayTotal) + " steps";
                                            weekValueStr = Math.round(weekTotal) + " steps";
                                        }
                                        else {
                                            DecimalFormat df = new DecimalFormat("#.0");
                                            todayValueStr = df.format(todayTotal / 1000) + " km";
                                            weekValueStr = df.format(weekTotal / 1000) + " km";
                                        }

                                        todayValue.setText(todayValueStr);
                                        weekValue.setText(weekValueStr);

                                        // The chain ends here in month mode, so the indicator is
                                        // hidden before drawing instead of after a target request.
                                        dashboardActivity.hideLoading();
                                        drawMonthBarChart();

                                    } else if (res.contains("message")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                    } else if (res.contains("status_code")) {
                                        JSONObject jObject = jsonObject.optJSONObject("status_code");
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jObject.optString("reason"), dashboardActivity);
                                    } else {
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlert(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Fetches the goal for this activity and metric, then fills the percent and progress texts
     * from weekTotal. It builds the two ring slices and calls drawPieChart. It depends on
     * weekTotal having just been set by loadTodayProgress.
     */
    protected void loadProgressTarget() {
        dashboardActivity.showLoadingMessage();

        // The activity and metric are sent as given, without the lowercasing that the progress
        // endpoints' selection uses.
        final String progressUrl = AppConfig.mobilePortalUrl + "wellness/getprogresstarget?membercode=" + AppState.profile.memberCode + "&userno=" + AppState.profile.userNo + "&metric=" + getArguments().getString("metric") + "&activity=" + getArguments().getString("activity");

        ApiRequestBuilder.create(progressUrl)
                .startRequest()
                .addAuthHeader(AppState.authToken.token)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlert(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                        try {
                            String res = response.body().string();
                            Logger.log("print", "wellness/getprogresstarget: " + res);

                            final JSONObject jsonObject = new JSONObject(res);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (res.contains("success")) {
                                        Logger.log("print", "total value2: " + weekTotal);
                                        target = jsonObject.optInt("data");
                                        // The remaining amount is clamped at zero, so an exceeded
                                        // goal gives an empty second slice. For example, a target
                                        // of 5000 and a total of 6200 give slices 6200 and 0.
                                        float remain = target - weekTotal;
                                        if (remain < 0) {
                                            remain = 0;
                                        }

                                        // Slice order is done first and remaining second, which
                                        // matches the two colours set in drawPieChart.
                                        float[] yData = {weekTotal, remain};
                                        dashboardActivity.hideLoading();

                                        // The percent is computed in double. For example, 3000 of
                                        // 5000 gives 60. With a target of 0, a positive total
                                        // divides to Infinity, which rounds to Long.MAX_VALUE and
                                        // shows "100". A zero total gives NaN, which rounds to 0.
                                        double percent = (Double.parseDouble(weekTotal + "") / Double.parseDouble(target +"")) * 100;
                                        // Capped at 100 for display, so 6200 of 5000 reads "100"
                                        // instead of "124".
                                        if (Math.round(percent) > 100) {
                                            percentText.setText("100");
                                        }
                                        else {
                                            percentText.setText(Math.round(percent) + "");
                                        }

                                        percentLabel.setVisibility(View.VISIBLE);

                                        // For distance, the total is a float divided by 1000,
                                        // while the target is an int divided by 1000 with
                                        // truncation. For example, 5230 and 7500 show as "5.23km /
                                        // 7km".
                                        if (getArguments().getString("metric").equalsIgnoreCase("distance")) {
                                            progressText.setText((weekTotal / 1000) + "km / " + (target / 1000) + "km");
                                        }
                                        else {
                                            // Steps are shown as a rounded total over the raw
                                            // integer target.
                                            if (getArguments().getString("activity").equalsIgnoreCase("steps")) {
                                                progressText.setText(Math.round(weekTotal) + " / " + target + " steps");
                                            }
                                            else {
                                                String targetText = "";
                                                String weekText = "";

                                                // The target is split with int arithmetic, so 150
                                                // shows as "2 hr 30 m". The total is rounded first
                                                // and then split the same way.
                                                if (target >= 60) {
                                                    targetText = (target / 60) + " hr " + (target % 60) +" m";
                                                }
                                                else {
                                                    targetText = target +" m";
                                                }

                                                if (weekTotal >= 60) {
                                                    weekText = (Math.round(weekTotal) / 60) + " hr " + (Math.round(weekTotal) % 60) +" m";
                                                }
                                                else {
                                                    weekText =  Math.round(weekTotal) +" m";
                                                }

                                                progressText.setText(weekText + " / " + targetText);
                                            }
                                        }

                                        // drawPieChart also triggers the daily bar chart, so both
                                        // week charts appear only after the target arrives.
                                        drawPieChart(yData);
                                    } else if (res.contains("message")) {
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jsonObject.optString("message"), dashboardActivity);
                                    } else if (res.contains("status_code")) {
                                        JSONObject jObject = jsonObject.optJSONObject("status_code");
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlert(jObject.optString("reason"), dashboardActivity);
                                    } else {
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlert(dashboardActivity.getResources().getString(R.string.internet_connection), dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Registers this fragment for the four clickable views. It needs bindViews to have filled
     * these fields first.
     */
    protected void setClickListeners() {
        logDataCard.setOnClickListener(this);
        backButton.setOnClickListener(this);
        weekTab.setOnClickListener(this);
        monthsTab.setOnClickListener(this);
    }

    protected void initData() {
        // With connectedTracker 1 or 2 the log-data card is hidden, so the cardLogData case in
        // onClick cannot be reached from it.
        if (AppConstants.connectedTracker == 1 || AppConstants.connectedTracker == 2) {
            logDataCard.setVisibility(View.GONE);
        }

        // The title shows the activity argument exactly as passed, keeping its original case.
        titleText.setText(getArguments().getString("activity"));
        // The week tab's data is loaded at start, so the view opens in week mode.
        loadTodayProgress();
    }

    /**
     * Must run after rootView is inflated. Casting getActivity() to DashboardActivity means the
     * fragment works only inside that activity. The app context is given to ApiRequestBuilder
     * here, before initData sends the first request.
     */
    protected void bindViews() {
        dashboardActivity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(dashboardActivity);

        logDataCard = (CardView) rootView.findViewById(R.id.cardLogData);
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        todayValue = (TextView) rootView.findViewById(R.id.txtTodayValue);
        weekValue = (TextView) rootView.findViewById(R.id.txtWeekValue);
        percentText = (TextView) rootView.findViewById(R.id.txtPercent);
        progressText = (TextView) rootView.findViewById(R.id.txtProgress);
        percentLabel = (TextView) rootView.findViewById(R.id.lblPercent);
        weekTab = (TextView) rootView.findViewById(R.id.txtWeek);
        monthsTab = (TextView) rootView.findViewById(R.id.txtMonths);
        pieChartContainer = (ConstraintLayout) rootView.findViewById(R.id.pieChartContainer);
        weekLine = rootView.findViewById(R.id.lineWeek);
        monthsLine = rootView.findViewById(R.id.lineMonths);
        todayLabel = (TextView) rootView.findViewById(R.id.lblToday);
        thisWeekLabel = (TextView) rootView.findViewById(R.id.lblThisWeek);

        pieChart = (PieChart) rootView.findViewById(R.id.pieChart);
        pieChart.setNoDataText("No chart data available.");

        // An anti-aliased, centred, 12dp text paint in the primary dark colour, passed to the pie
        // chart's setPaint.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(dashboardActivity, R.color.colorPrimaryDark));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Utils.convertDpToPixel(12f));
        pieChart.setPaint(paint, 7);
        // Touch is turned off on both charts, so they serve as display only.
        pieChart.setTouchEnabled(false);

        barChart = (BarChart) rootView.findViewById(R.id.barChart);
        barChart.setNoDataText("No chart data available.");
        barChart.setTouchEnabled(false);

        // Starts empty, so a chart drawn before any response has no records to bucket.
        entries = new ArrayList<ProgressRecord>();
    }

    /**
     * Builds the eight-week bar chart from entries. It lists eight Sunday week starts from newest
     * to oldest and puts each record into the newest week whose start is not after the record's
     * date. Records older than the oldest start fall into no week. Distance values are divided by
     * 1000, and bars are laid out oldest to newest from left to right.
     */
    public void drawMonthBarChart() {
        List<String> weekStartDates = new ArrayList<>();

        SimpleDateFormat dfm = new SimpleDateFormat("MM/dd/yyyy");
        Calendar calendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);

        // 8 weeks starting from latest
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String weekStartDate1 = dfm.format(calendar.getTime());
        weekStartDates.add(weekStartDate1); // add week 1 as latest week

        // Each step moves back seven days and then snaps to Sunday, so the starts stay exactly one
        // week apart.
        calendar.add(Calendar.DATE, -7);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String weekStartDate2 = dfm.format(calendar.getTime());
        weekStartDates.add(weekStartDate2); // add week 2

        calendar.add(Calendar.DATE, -7);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String weekStartDate3 = dfm.format(calendar.getTime());
        weekStartDates.add(weekStartDate3); // add week 3

        calendar.add(Calendar.DATE, -7);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String weekStartDate4 = dfm.format(calendar.getTime());
        weekStartDates.add(weekStartDate4); // add week 4

        calendar.add(Calendar.DATE, -7);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String weekStartDate5 = dfm.format(calendar.getTime());
        weekStartDates.add(weekStartDate5); // add week 5

        calendar.add(Calendar.DATE, -7);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String weekStartDate6 = dfm.format(calendar.getTime());
        weekStartDates.add(weekStartDate6); // add week 6

        calendar.add(Calendar.DATE, -7);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String weekStartDate7 = dfm.format(calendar.getTime());
        weekStartDates.add(weekStartDate7); // add week 7

        calendar.add(Calendar.DATE, -7);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String weekStartDate8 = dfm.format(calendar.getTime());
        weekStartDates.add(weekStartDate8);  // add week 8 as oldest week

        List<BarEntry> barEntry = new ArrayList<>();

        float week1 = 0;
        float week2 = 0;
        float week3 = 0;
        float week4 = 0;
        float week5 = 0;
        float week6 = 0;
        float week7 = 0;
        float week8 = 0;

        // In distance mode, each record is divided by 1000 as it is added, so bar heights and axis
        // labels are in km.
        if (getArguments().getString("metric").equalsIgnoreCase("distance")) {
            for (int i = 0; i < entries.size(); i++) {
                // The loop scans from newest to oldest and skips any start date that is after the
                // record. For example, a record on Tuesday of last week is skipped for this Sunday
                // (j = 0) and lands in week2 (j = 1).
                for (int j = 0; j < weekStartDates.size(); j++) {
                    Logger.log("print", DateUtils.isoToShortDate(entries.get(i).getProgressDate()) +" = "+ weekStartDates.get(j));
                    if (DateUtils.parseShortDateAlt(DateUtils.isoToShortDate(entries.get(i).getProgressDate())).compareTo(DateUtils.parseShortDateAlt(weekStartDates.get(j))) < 0) {
                        continue;
                    }
                    if (j == 0) {
                        week1 += entries.get(i).getValue() / 1000f;
                    } else if (j == 1) {
                        week2 += entries.get(i).getValue() / 1000f;
                    } else if (j == 2) {
                        week3 += entries.get(i).getValue() / 1000f;
                    } else if (j == 3) {
                        week4 += entries.get(i).getValue() / 1000f;
                    } else if (j == 4) {
                        week5 += entries.get(i).getValue() / 1000f;
                    } else if (j == 5) {
                        week6 += entries.get(i).getValue() / 1000f;
                    } else if (j == 6) {
                        week7 += entries.get(i).getValue() / 1000f;
                    } else if (j == 7) {
                        week8 += entries.get(i).getValue() / 1000f;
                    }

                    // Stopping at the first matching week puts each record into exactly one bar.
                    break;
                }
            }
        }
        else {
            // The same bucketing without scaling, for steps and durations.
            for (int i = 0; i < entries.size(); i++) {
                for (int j = 0; j < weekStartDates.size(); j++) {
                    Logger.log("print", DateUtils.isoToShortDate(entries.get(i).getProgressDate()) +" = "+ weekStartDates.get(j));
                    if (DateUtils.parseShortDateAlt(DateUtils.isoToShortDate(entries.get(i).getProgressDate())).compareTo(DateUtils.parseShortDateAlt(weekStartDates.get(j))) < 0) {
                        continue;
                    }
                    if (j == 0) {
                        week1 += entries.get(i).getValue();
                    } else if (j == 1) {
                        week2 += entries.get(i).getValue();
                    } else if (j == 2) {
                        week3 += entries.get(i).getValue();
                    } else if (j == 3) {
                        week4 += entries.get(i).getValue();
                    } else if (j == 4) {
                        week5 += entries.get(i).getValue();
                    } else if (j == 5) {
                        week6 += entries.get(i).getValue();
                    } else if (j == 6) {
                        week7 += entries.get(i).getValue();
                    } else if (j == 7) {
                        week8 += entries.get(i).getValue();
                    }

                    break;
                }
            }
        }

        // Added in reverse, so x index 0 is the oldest week and index 7 is the current one, lining
        // up with the labels "-7w" to "w".
        barEntry.add(new BarEntry(week8, 0));
        barEntry.add(new BarEntry(week7, 1));
        barEntry.add(new BarEntry(week6, 2));
        barEntry.add(new BarEntry(week5, 3));
        barEntry.add(new BarEntry(week4, 4));
        barEntry.add(new BarEntry(week3, 5));
        barEntry.add(new BarEntry(week2, 6));
        barEntry.add(new BarEntry(week1, 7));

        Logger.log("print", "week1: " + week1);
        Logger.log("print", "week2: " + week2);
        Logger.log("print", "week3: " + week3);
        Logger.log("print", "week4: " + week4);
        Logger.log("print", "week5: " + week5);
        Logger.log("print", "week6: " + week6);
        Logger.log("print", "week7: " + week7);
        Logger.log("print", "week8: " + week8);

        // A two-second vertical animation. The description and legend are removed because only one
        // unnamed data set is drawn.
        barChart.animateY(2000);
        barChart.animate().start();
        barChart.setClipToPadding(true);
        barChart.setDescription(null);
        barChart.getLegend().setEnabled(false);

        // One x label per bar index. Index 7, labelled "w", is the current week.
        ArrayList<String> xAxisLabels = new ArrayList<>();
        xAxisLabels.add("-7w");
        xAxisLabels.add("-6w");
        xAxisLabels.add("-5w");
        xAxisLabels.add("-4w");
        xAxisLabels.add("-3w");
        xAxisLabels.add("-2w");
        xAxisLabels.add("-1w");
        xAxisLabels.add("w");

        // The data set has an empty label, since the legend is disabled.
        BarDataSet barDataSet = new BarDataSet(barEntry, "");
        barDataSet.setBarSpacePercent(65f);

        barDataSet.setColor(Color.rgb(193, 36, 34));
        // The value-label formatter is chosen with the same precedence as the text views: duration
        // first, then a steps activity, then distance.
        ChartData<IBarDataSet> data = new BarData(xAxisLabels, barDataSet);

        if (getArguments().getString("metric").equalsIgnoreCase("duration")) {
            data.setValueFormatter(new DurationLabelFormatter());
        }
        else if (getArguments().getString("activity").equalsIgnoreCase("steps")) {
            data.setValueFormatter(new StepsLabelFormatter());
        }
        else {
            data.setValueFormatter(new DistanceLabelFormatter());
        }

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        // Units are put on the right axis. The left axis's labels are hidden below, so units
        // appear on one side only.
        YAxis yAxis = barChart.getAxisRight();
        if (getArguments().getString("metric").equalsIgnoreCase("duration")) {
            yAxis.setValueFormatter(new DurationAxisFormatter());
        }
        else if (getArguments().getString("activity").equalsIgnoreCase("steps")) {
            yAxis.setValueFormatter(new StepsAxisFormatter());
        }
        else {
            yAxis.setValueFormatter(new DistanceAxisFormatter());
        }

        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisLeft().setDrawLabels(false);

        // New data replaces whatever the previous tab drew, and invalidate forces the redraw.
        barChart.setData(data);
        barChart.invalidate();
    }

    /**
     * Builds the daily bar chart for the current Sunday-to-Saturday week from entries. Each record
     * is matched by exact text against the seven MM/dd/yyyy dates and summed into that day.
     * Records with no matching date are not counted. Distance values are divided by 1000.
     */
    public void drawWeekBarChart() {
        List<String> weekDates = new ArrayList<>();

        SimpleDateFormat dfm = new SimpleDateFormat("MM/dd/yyyy");
        Calendar calendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);

        // week range dates
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String dateFrom1 = dfm.format(calendar.getTime());
        weekDates.add(dateFrom1);

        // Setting each weekday in turn on the same calendar keeps it within the Sunday-started
        // week found above. For example, MONDAY gives the day after that Sunday.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String dateFrom2 = dfm.format(calendar.getTime());
        weekDates.add(dateFrom2);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        String dateFrom3 = dfm.format(calendar.getTime());
        weekDates.add(dateFrom3);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
        String dateFrom4 = dfm.format(calendar.getTime());
        weekDates.add(dateFrom4);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
        String dateFrom5 = dfm.format(calendar.getTime());
        weekDates.add(dateFrom5);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        String dateFrom6 = dfm.format(calendar.getTime());
        weekDates.add(dateFrom6);

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        String dateFrom7 = dfm.format(calendar.getTime());
        weekDates.add(dateFrom7);

        List<BarEntry> barEntry = new ArrayList<>();

        float day1 = 0;
        float day2 = 0;
        float day3 = 0;
        float day4 = 0;
        float day5 = 0;
        float day6 = 0;
        float day7 = 0;

        if (getArguments().getString("metric").equalsIgnoreCase("distance")) {
            for (int i = 0; i < entries.size(); i++) {
                for (int j = 0; j < weekDates.size(); j++) {
                    // The text match needs DateUtils.isoToShortDate to produce the same MM/dd/yyyy
                    // form as the week dates.
                    if (DateUtils.isoToShortDate(entries.get(i).getProgressDate()).equalsIgnoreCase(weekDates.get(j))) {
                        if (j == 0) {
                            day1 += entries.get(i).getValue() / 1000f;
                        }
                        else if (j == 1) {
                            day2 += entries.get(i).getValue() / 1000f;
                        }
                        else if (j == 2) {
                            day3 += entries.get(i).getValue() / 1000f;
                        }
                        else if (j == 3) {
                            day4 += entries.get(i).getValue() / 1000f;
                        }
                        else if (j == 4) {
                            day5 += entries.get(i).getValue() / 1000f;
                        }
                        else if (j == 5) {
                            day6 += entries.get(i).getValue() / 1000f;
                        }
                        else if (j == 6) {
                            day7 += entries.get(i).getValue() / 1000f;
                        }

                        // Once a day matches, the loop stops, so each record adds to at most one
                        // bar.
                        break;
                    }
                }
            }
        }
        else {
            // The same matching without scaling, for steps and durations.
            for (int i = 0; i < entries.size(); i++) {
                for (int j = 0; j < weekDates.size(); j++) {
                    if (DateUtils.isoToShortDate(entries.get(i).getProgressDate()).equalsIgnoreCase(weekDates.get(j))) {
                        if (j == 0) {
                            day1 += entries.get(i).getValue();
                        }
                        else if (j == 1) {
                            day2 += entries.get(i).getValue();
                        }
                        else if (j == 2) {
                            day3 += entries.get(i).getValue();
                        }
                        else if (j == 3) {
                            day4 += entries.get(i).getValue();
                        }
                        else if (j == 4) {
                            day5 += entries.get(i).getValue();
                        }
                        else if (j == 5) {
                            day6 += entries.get(i).getValue();
                        }
                        else if (j == 6) {
                            day7 += entries.get(i).getValue();
                        }

                        break;
                    }
                }
            }
        }

        Logger.log("print", "distance: " + day1);
        Logger.log("print", "distance: " + day2);
        Logger.log("print", "distance: " + day3);
        Logger.log("print", "distance: " + day4);
        Logger.log("print", "distance: " + day5);
        Logger.log("print", "distance: " + day6);
        Logger.log("print", "distance: " + day7);

        // X indices 0 to 6 line up with the labels Sun to Sat added below.
        barEntry.add(new BarEntry(day1, 0));
        barEntry.add(new BarEntry(day2, 1));
        barEntry.add(new BarEntry(day3, 2));
        barEntry.add(new BarEntry(day4, 3));
        barEntry.add(new BarEntry(day5, 4));
        barEntry.add(new BarEntry(day6, 5));
        barEntry.add(new BarEntry(day7, 6));

        barChart.animateY(2000);
        barChart.animate().start();
        barChart.setClipToPadding(true);
        barChart.setDescription(null);
        barChart.getLegend().setEnabled(false);

        // The label order must match the order of weekDates, since both are indexed 0 to 6.
        ArrayList<String> xAxisLabels = new ArrayList<>();
        xAxisLabels.add("Sun");
        xAxisLabels.add("Mon");
        xAxisLabels.add("Tue");
        xAxisLabels.add("Wed");
        xAxisLabels.add("Thu");
        xAxisLabels.add("Fri");
        xAxisLabels.add("Sat");

        BarDataSet barDataSet = new BarDataSet(barEntry, "");
        barDataSet.setBarSpacePercent(65f);

        barDataSet.setColor(Color.rgb(193, 36, 34));
        ChartData<IBarDataSet> data = new BarData(xAxisLabels, barDataSet);

        // The formatter precedence matches drawMonthBarChart: duration, then steps, then distance.
        if (getArguments().getString("metric").equalsIgnoreCase("duration")) {
            data.setValueFormatter(new DurationLabelFormatter());
        }
        else if (getArguments().getString("activity").equalsIgnoreCase("steps")) {
            data.setValueFormatter(new StepsLabelFormatter());
        }
        else {
            data.setValueFormatter(new DistanceLabelFormatter());
        }

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        YAxis yAxis = barChart.getAxisRight();
        if (getArguments().getString("metric").equalsIgnoreCase("duration")) {
            yAxis.setValueFormatter(new DurationAxisFormatter());
        }
        else if (getArguments().getString("activity").equalsIgnoreCase("steps")) {
            yAxis.setValueFormatter(new StepsAxisFormatter());
        }
        else {
            yAxis.setValueFormatter(new DistanceAxisFormatter());
        }

        barChart.getAxisLeft().setDrawAxisLine(false);
        barChart.getAxisRight().setDrawAxisLine(false);
        barChart.getAxisLeft().setDrawLabels(false);

        barChart.setData(data);
        barChart.invalidate();
    }

    /**
     * Draws the ring from the two values given, done and remaining, and then builds the daily bar
     * chart. Percent mode makes the slices proportional to the values whatever the units, so 6200
     * and 0 fill the whole ring with the first colour.
     */
    public void drawPieChart(float[] yData) {
        pieChart.animateY(2000);
        pieChart.animate().start();

        // Percent mode plus a PercentFormatter would label slices as shares, but the value text
        // size is set to 0 below, so no labels are shown.
        pieChart.setUsePercentValues(true);
        pieChart.setDrawSliceText(false);
        pieChart.setDrawHoleEnabled(true);
        // An 85% hole leaves a thin ring.
        pieChart.setHoleRadius(85f);
        // A transparent hole with no transparent circle lets the layout behind show through the
        // centre.
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleRadius(0f);
        pieChart.setRotationEnabled(true);
        pieChart.setRotationAngle(0f);
        pieChart.setClipToPadding(true);
        pieChart.setDescription(null);
        pieChart.getLegend().setEnabled(false);

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        // Each slice's x index is its position in yData.
        for (int i = 0; i < yData.length; i++) {
            yVals1.add(new Entry(yData[i], i));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        // The colours are applied in slice order: the first to the done slice and the second to
        // the remaining slice.
        dataSet.setColors(new int[] {Color.rgb(193, 36, 34), Color.rgb(242, 182, 181)});

        // One empty x label per slice, so no slice names are drawn.
        String str[] = new String[]{"",""};
        ChartData<IPieDataSet> data = new PieData(str, dataSet);
        // Text size 0 hides the value labels while keeping the formatter and colour settings.
        data.setValueTextSize(0f);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextColor(Color.WHITE);

        pieChart.setData(data);
        pieChart.getLegend().setTextColor(Color.WHITE);
        // Clears any highlighted slice from an earlier draw.
        pieChart.highlightValues(null);
        pieChart.invalidate();

        // This call is why the daily bars appear only after the target request succeeds.
        drawWeekBarChart();
    }

    /**
     * Inflates the layout, then binds the views, registers the listeners and loads the data, in
     * that order. initData starts a request whose callback writes to views that bindViews must
     * already have found.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout._2fragment_progress_weekly, container, false);

        bindViews();
        setClickListeners();
        initData();

        return rootView;
    }

    /**
     * Formats right-axis values already converted to km. The "#.#" pattern keeps at most one
     * decimal, so 2.0 shows as "2 km" and 2.5 as "2.5 km".
     */
    public class DistanceAxisFormatter implements YAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, YAxis axis) {
            DecimalFormat mFormat = new DecimalFormat("#.#");
            return mFormat.format(value) + " km";
        }
    }

    /**
     * Rounds each axis value to a whole step count. For example, 1234.6 shows as "1235 steps".
     */
    public class StepsAxisFormatter implements YAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, YAxis axis) {
            return Math.round(value) + " steps";
        }
    }

    /**
     * Treats axis values as minutes. Values of 60 or more are split with int casts, so 135 shows
     * as "2 h 15 m". Below 60, the cast truncates, so 59.9 shows as "59 m".
     */
    public class DurationAxisFormatter implements YAxisValueFormatter {
        @Override
        public String getFormattedValue(float value, YAxis axis) {
            if (value >= 60) {
                return ((int)(value / 60)) + " h " + ((int)(value % 60)) + " m";
            }
            else {
                return ((int)(value)) +" m";
            }
        }
    }

    /**
     * Labels each bar with its km value to at most one decimal and no unit, for example 3.0 as "3"
     * and 3.4 as "3.4".
     */
    public class DistanceLabelFormatter implements ValueFormatter {

        /**
         * Called when a value (from labels inside the chart) is formatted
         * before being drawn.
         *
         * @param value           The value to be formatted
         * @param entry           The entry the value belongs to - in e.g. BarChart, this is of class BarEntry
         * @param dataSetIndex    The data set index the entry belongs to
         * @param viewPortHandler provides information about the current chart state (scale, translation, ...)
         * @return The formatted label ready for being drawn
         */
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            DecimalFormat mFormat = new DecimalFormat("#.#");
            return "" + mFormat.format(value);
        }
    }

    /**
     * Labels each bar with its value rounded to a whole number and no unit.
     */
    public class StepsLabelFormatter implements ValueFormatter {

        /**
         * Called when a value (from labels inside the chart) is formatted
         * before being drawn.
         *
         * @param value           The value to be formatted
         * @param entry           The entry the value belongs to - in e.g. BarChart, this is of class BarEntry
         * @param dataSetIndex    The data set index the entry belongs to
         * @param viewPortHandler provides information about the current chart state (scale, translation, ...)
         * @return The formatted label ready for being drawn
         */
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return "" + Math.round(value);
        }
    }

    /**
     * Labels each bar as minutes, using the same splitting as DurationAxisFormatter. For example,
     * 90.5 shows as "1 h 30 m".
     */
    public class DurationLabelFormatter implements ValueFormatter {

        /**
         * Called when a value (from labels inside the chart) is formatted
         * before being drawn.
         *
         * @param value           The value to be formatted
         * @param entry           The entry the value belongs to - in e.g. BarChart, this is of class BarEntry
         * @param dataSetIndex    The data set index the entry belongs to
         * @param viewPortHandler provides information about the current chart state (scale, translation, ...)
         * @return The formatted label ready for being drawn
         */
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            if (value >= 60) {
                return ((int) (value / 60)) + " h " + ((int) (value % 60)) + " m";
            }
            else {
                return ((int) (value)) + " m";
            }
        }
    }
}
