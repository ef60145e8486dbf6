/*
 * Shows a plan's benefit-limit screen: a list of claims charged against the plan and a ring-shaped
 * pie chart of how much of the limit is consumed versus remaining. onCreateView binds the views,
 * wires the back button and reads the plan's name, code and limit type from the arguments, then
 * starts loadClaimable. Each success path of that request goes on to loadConsumption, which fills
 * the amount texts and calls drawChart. Both requests run on OkHttp background threads and post
 * all view work to the activity's UI thread. The loading message shown at the start is normally
 * hidden only by whichever response handler finishes the chain.
 */
package app.benefits;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.Entry;

import androidx.core.content.ContextCompat;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.formatter.PercentFormatter;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;

import java.io.IOException;
import java.util.ArrayList;

import app.util.ApiRequestBuilder;
import app.util.AppUtils;
import app.util.Checkable;
import app.config.AppState;
import app.config2.AppConfig;
import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.LandingActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import model.BenefitClaim;

import ui.benefit.BenefitClaimAblAdapter;

/**
 * Besides being the back button's click listener, the fragment implements Checkable. Every view
 * field is filled by bindViews, so none of them may be touched before onCreateView has run it.
 */
public class BenefitLimitFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity dashboardActivity;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsContainer;
    private TextView titleText;
    private PieChart pieChart;
    /**
     * Set by readArguments from the "plancode" int argument and appended to both request URLs;
     * Bundle.getInt yields 0 when the key is absent.
     */
    private int planCode;
    private TextView mblText;
    private TextView consumptionText;
    private TextView remainingText;
    private TextView titleRemainingText;
    private LinearLayout detailsContainer;
    private LinearLayout remainingContainer;
    private TextView remainingLabel;
    private TextView consumptionLabel;
    private TextView limitTypeText;
    /**
     * Starts true; loadClaimable shows its parse-failure chart text and alert only while this flag
     * is true.
     */
    private boolean firstLoad = true;

    @Override
    public boolean isChecked() {
        Bundle args = new Bundle();
        args.putBoolean("isFromDashboard", false);
        dashboardActivity.showMainFragment(1, args);
        return true;
    }

    /**
     * Shows the loading message and asks the server for the member's claims under planCode. It
     * must run after bindViews and readArguments, because it uses dashboardActivity, pieChart and
     * planCode, and it returns before any result arrives because the call is enqueued.
     */
    public void loadClaimable() {
        dashboardActivity.showLoadingMessage();
        // The query values come from the shared AppState member info plus planCode, and the stored
        // auth token replaces the request's auth header before it is enqueued.
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/getclaimabl" + "?membercode=" + AppState.memberInfo.memberCode + "&principalcode=" + AppState.memberInfo.principalCode + "&plancode=" + planCode)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // OkHttp calls onFailure off the main thread, so the loading is hidden,
                        // the connection alert is shown and the chart switches to its failure text
                        // on the UI thread.
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                pieChart.setNoDataText("Failed to connect to the Server.");
                                pieChart.setNoDataTextDescription("No chart data available.");
                                pieChart.notifyDataSetChanged();
                                pieChart.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read once into a string, since an OkHttp response body can
                        // be consumed only once. That same string then serves the log, the parse
                        // and the substring tests. Parsing happens here on the background thread,
                        // so a malformed body goes to the catch below before anything is posted.
                        final String body = response.body().string();
                        Logger.log("print", "members/getclaimabl: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This tests the raw text, not a field. A body containing
                                    // "success" anywhere, for example {"message":"success"}, takes
                                    // this branch before "message" is ever checked.
                                    if (body.contains("success")) {

                                        // Only an empty or missing array counts as no records.
                                        // Consumption is still loaded, so the chart appears even
                                        // when there are no claims.
                                        if (json.optJSONArray("data") == null || json.optJSONArray("data").toString().equalsIgnoreCase("[]")) {
                                            noRecordsContainer.setVisibility(View.VISIBLE);
                                            loadConsumption();
                                            return;
                                        }
                                        // A non-empty array becomes the list's claims. The loading
                                        // message stays up here, because the consumption handler
                                        // that runs next is the one that hides it.
                                        ArrayList<BenefitClaim> claims = BenefitClaim.fromJsonArray(json.optJSONArray("data"));
                                        BenefitClaimAblAdapter adapter = new BenefitClaimAblAdapter(claims, dashboardActivity);
                                        // The layout manager and adapter are rebuilt on every
                                        // successful load, and the no-records view is hidden in
                                        // case an earlier state showed it.
                                        recyclerView.setHasFixedSize(true);
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
                                        recyclerView.setLayoutManager(layoutManager);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        recyclerView.setAdapter(adapter);
                                        noRecordsContainer.setVisibility(View.GONE);
                                        loadConsumption();


                                    } else if (body.contains("message")) {
                                        // The message checks run in order. A message containing
                                        // both "error" and "Authorization" therefore gets the
                                        // plain alert rather than the navigation, and any other
                                        // message only hides the loading, with no alert.
                                        if (json.optString("message").contains("error")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboardActivity);
                                        } else if (json.optString("message").contains("Authorization")) {
                                            dashboardActivity.hideLoading();
                                            // An authorization denial shows the resource message
                                            // and then navigates to LandingActivity.
                                            AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                        } else {
                                            dashboardActivity.hideLoading();
                                        }
                                    } else {
                                        // A body with neither "success" nor "message" in it only
                                        // hides the loading, and nothing else on the screen
                                        // changes.
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException e) {

                            // A body that is not valid JSON gets the failure chart text and
                            // connection alert, but only while firstLoad is true. Otherwise
                            // nothing is posted, and the loading message stays visible.
                            if (firstLoad) {
                                dashboardActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pieChart.setNoDataText("Failed to connect to the Server.");
                                        pieChart.setNoDataTextDescription("No chart data available.");
                                        pieChart.notifyDataSetChanged();
                                        pieChart.setVisibility(View.VISIBLE);
                                        dashboardActivity.hideLoading();
                                        AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Called only from loadClaimable's success paths, this fetches the member's consumption totals
     * for the same plan. It does not show a loading message of its own; it relies on the one
     * loadClaimable started and hides it on every path.
     */
    public void loadConsumption() {
        // Logs the request path and query before the call is sent.
        Logger.log("print", "members/getablconsumption" + "?membercode=" + AppState.memberInfo.memberCode + "&principalcode=" + AppState.memberInfo.principalCode + "&plancode=" + planCode);
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/getablconsumption" + "?membercode=" + AppState.memberInfo.memberCode + "&principalcode=" + AppState.memberInfo.principalCode + "&plancode=" + planCode)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A network failure here leaves the claims list as it was and
                                // replaces only the chart with its failure text, then shows the
                                // connection alert.
                                pieChart.setNoDataText("Failed to connect to the Server.");
                                pieChart.setNoDataTextDescription("No chart data available.");
                                pieChart.notifyDataSetChanged();
                                pieChart.setVisibility(View.VISIBLE);
                                dashboardActivity.hideLoading();
                                AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String body = response.body().string();
                        Logger.log("print", "getablconsumption: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The same raw-text test as in loadClaimable: "success"
                                    // anywhere in the body selects this branch.
                                    if (body.contains("success")) {

                                        JSONObject data = json.optJSONObject("data");
                                        // optDouble returns NaN for a missing or non-numeric key,
                                        // and NaN > 1 is false. So a missing limit, like a limit
                                        // of 1 or less, falls to the as-charged branch. The
                                        // threshold also keeps the divisions below from dividing
                                        // by zero.
                                        if (data != null && data.optDouble("basiclimitamount") > 1) {
                                            // The slice order is consumed first, remaining second,
                                            // which matches the order of the colors in drawChart.
                                            float[] chartData = {(float) data.optDouble("totalbasic"), (float) data.optDouble("remainingbasic")};
                                            pieChart.setVisibility(View.VISIBLE);

                                            String mbl = "";
                                            String consumption = "";
                                            String remaining = "";
                                            double totalbasic = data.optDouble("totalbasic");
                                            double remainingbasic = data.optDouble("remainingbasic");
                                            // Each amount goes through String.valueOf(double)
                                            // before formatting, so 10000 arrives as "10000.0" and
                                            // is then handled by formatMoneyString.
                                            mbl = mbl + AppUtils.formatMoneyString(String.valueOf(data.optDouble("basiclimitamount")));
                                            consumption = consumption + AppUtils.formatMoneyString(String.valueOf(data.optDouble("totalbasic")));
                                            remaining = remaining + AppUtils.formatMoneyString(String.valueOf(data.optDouble("remainingbasic")));

                                            mblText.setText(mbl);
                                            consumptionText.setText(consumption);
                                            remainingText.setText(remaining);
                                            titleRemainingText.setText(remaining);

                                            // Both percentages are taken against the limit. A
                                            // limit of 10000 with totalbasic 2500 and
                                            // remainingbasic 7500 gives 75 remaining and 25
                                            // consumed. The chart, which uses percent values,
                                            // splits by the two slices' own sum instead.
                                            double remainingPercentage = ((remainingbasic / data.optDouble("basiclimitamount")) * 100);
                                            double consumedPercentage = ((totalbasic / data.optDouble("basiclimitamount")) * 100);

                                            remainingLabel.setText("Remaining (" + AppUtils.formatMoney(remainingPercentage) + "%" + ")");
                                            consumptionLabel.setText("Consumption (" + AppUtils.formatMoney(consumedPercentage) + "%" + ")");
                                            remainingContainer.setVisibility(View.VISIBLE);
                                            // The loading is hidden before drawChart starts its
                                            // animation, so the chart animates in plain view.
                                            dashboardActivity.hideLoading();
                                            drawChart(chartData);
                                        } else {
                                            // No data set is given to the chart here, so it draws
                                            // the as-charged no-data text, and the remaining
                                            // section is hidden.
                                            pieChart.setNoDataText("Benefit Limit is As Charged.");
                                            pieChart.setNoDataTextDescription("No chart data available.");
                                            pieChart.notifyDataSetChanged();
                                            pieChart.setVisibility(View.VISIBLE);
                                            remainingContainer.setVisibility(View.GONE);
                                            dashboardActivity.hideLoading();
                                        }

                                    } else if (body.contains("message")) {
                                        // The message handling mirrors loadClaimable: "error"
                                        // takes precedence over "Authorization", and any other
                                        // message only hides the loading.
                                        if (json.optString("message").contains("error")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboardActivity);
                                        } else if (json.optString("message").contains("Authorization")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                        } else {
                                            dashboardActivity.hideLoading();
                                        }
                                    } else {
                                        dashboardActivity.hideLoading();
                                    }
                                }
                            });
                        } catch (JSONException e) {

                            // Unlike loadClaimable, a parse failure here always shows the failure
                            // chart text and the connection alert, with no firstLoad check.
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pieChart.setNoDataText("Failed to connect to the Server.");
                                    pieChart.setNoDataTextDescription("No chart data available.");
                                    pieChart.notifyDataSetChanged();
                                    pieChart.setVisibility(View.VISIBLE);
                                    dashboardActivity.hideLoading();
                                    AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Only the back button is wired, with the fragment itself as listener; onClick dispatches on
     * the view id.
     */
    protected void setupListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * This needs an arguments bundle. The plan name and limit type go straight into their texts,
     * so it must run after bindViews has found those views.
     */
    protected void readArguments() {
        titleText.setText(getArguments().getString("planname"));
        planCode = getArguments().getInt("plancode");
        limitTypeText.setText(getArguments().getString("limittype"));
    }

    protected void bindViews() {
        // The host must be a DashboardActivity, or this cast throws. It is set first because every
        // later step and both requests use it.
        dashboardActivity = (DashboardActivity) getActivity();
        // The activity is registered with ApiRequestBuilder before any request is created in
        // loadClaimable.
        ApiRequestBuilder.setAppContext(dashboardActivity);
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        mblText = (TextView) rootView.findViewById(R.id.txtMBL);
        consumptionText = (TextView) rootView.findViewById(R.id.txtConsumption);
        remainingText = (TextView) rootView.findViewById(R.id.txtRemaining);
        detailsContainer = (LinearLayout) rootView.findViewById(R.id.containerDetails);
        titleRemainingText = (TextView) rootView.findViewById(R.id.txtTitleRemaining);
        remainingContainer = (LinearLayout) rootView.findViewById(R.id.containerRemaining);
        remainingLabel = (TextView) rootView.findViewById(R.id.lblRemaining);
        consumptionLabel = (TextView) rootView.findViewById(R.id.lblConsumption);
        limitTypeText = (TextView) rootView.findViewById(R.id.txtLimitType);

        pieChart = (PieChart) rootView.findViewById(R.id.chart);
        // The as-charged text is the chart's default state, shown until a response either draws
        // data or replaces the text.
        pieChart.setNoDataText("Benefit Limit is As Charged.");
        pieChart.setNoDataTextDescription("No chart data available.");
        // The PAINT_INFO paint draws the no-data texts: anti-aliased, centered, 12dp converted to
        // pixels, and in the primary dark color.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(ContextCompat.getColor(dashboardActivity, R.color.colorPrimaryDark));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(Utils.convertDpToPixel(12f));
        pieChart.setPaint(p, Chart.PAINT_INFO);
        // With touch disabled, the chart does not react to taps or gestures.
        pieChart.setTouchEnabled(false);
    }

    @Override
    public void onClick(View v) {
        // Only imgBack is handled, and clicks from any other view fall through the switch and do
        // nothing.
        switch (v.getId()) {

            case R.id.imgBack: {
                Bundle args = new Bundle();
                args.putBoolean("isFromDashboard", false);
                // Opens main fragment 1 with isFromDashboard false, the same navigation isChecked
                // performs.
                dashboardActivity.showMainFragment(1, args);
                break;
            }
        }
    }

    /**
     * Configures the ring chart and shows the values in order. It expects two values, because the
     * label array and the color list each hold two entries.
     */
    public void drawChart(float[] data) {

        // The chart animates along Y over 2000 ms.
        pieChart.animateY(2000);
        pieChart.animate().start();
        // With percent values, each slice is scaled to its share of the sum; {2500, 7500} becomes
        // 25% and 75%.
        pieChart.setUsePercentValues(true);

        pieChart.setDrawSliceText(false);

        pieChart.setDrawHoleEnabled(true);
        // A hole of 85 percent of the radius, transparent and with no transparent circle, leaves a
        // thin ring.
        pieChart.setHoleRadius(85);

        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleRadius(0f);

        pieChart.setRotationEnabled(true);

        pieChart.setRotationAngle(0);

        pieChart.setClipToPadding(true);

        // With the description removed and the legend disabled, only the ring is drawn.
        pieChart.setDescription(null);

        pieChart.getLegend().setEnabled(false);

        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            // Each value's x index is its position, i, which ties it to the matching entry of the
            // two-element label array below.
            values.add(new Entry(data[i], i));
        }

        PieDataSet dataSet = new PieDataSet(values, "");

        // The colors are assigned in entry order, so the first goes to the consumed slice and the
        // second to the remaining slice.
        int[] colors = {Color.rgb(241, 99, 73), Color.rgb(109, 215, 151)};
        dataSet.setColors(colors);

        PieData pieData = new PieData(new String[]{"", ""}, dataSet);
        // Setting the value text size to zero keeps slice values from being drawn as readable text
        // on the ring.
        pieData.setValueTextSize(0.0f);

        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);

        pieChart.getLegend().setTextColor(Color.WHITE);
        // Any highlight is cleared, and invalidate redraws the chart with the new data.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_benefit_abl, container, false);
        bindViews();
        setupListeners();
        readArguments();
        loadClaimable();
        return rootView;
    }
}
