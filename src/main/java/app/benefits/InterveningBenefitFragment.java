/*
 * Shows one intervening group under a plan: a list of claims fetched from the server and a ring
 * chart of consumed and remaining amounts that come from the fragment's arguments, not from the
 * response. onCreateView binds the views, wires the back button and reads the arguments, then
 * calls loadInterveningDetails. That method fills the list and, only after a successful response,
 * the chart and amount texts. The back navigation returns to main fragment 7, carrying the plan
 * code and name. Requests run on OkHttp threads, and every view update is posted to the UI thread.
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

import model.AblClaim;

import ui.benefit.ClaimAblAdapter;

public class InterveningBenefitFragment extends Fragment implements View.OnClickListener, Checkable {

    private View rootView;
    private DashboardActivity dashboardActivity;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private LinearLayout noRecordsContainer;
    private TextView titleText;
    private PieChart pieChart;
    private int planCode;
    private TextView mblText;
    private TextView consumptionText;
    private TextView remainingText;
    private TextView titleRemainingText;
    private LinearLayout remainingContainer;
    private TextView remainingLabel;
    private TextView consumptionLabel;
    /**
     * Sent as the intervininggroup query value; it comes from the "interviningno" argument.
     */
    private String interveningNo;

    /**
     * These hold the consumed amount from "basicmmount", the remaining amount from
     * "remainingamount", and their sum. Bundle.getDouble yields 0.0 for an absent key, so with
     * both keys missing the total is 0.
     */
    private double basicAmount;
    private double remainingAmount;
    private double totalAmount;
    /**
     * Kept only so it can be passed back when navigating to fragment 7.
     */
    private String planName;

    @Override
    public boolean isChecked() {
        Bundle args = new Bundle();
        args.putInt("plancode", planCode);
        args.putString("planname", planName);
        dashboardActivity.showMainFragment(7, args);
        return true;
    }

    /**
     * Shows the loading message and requests the group's claims for the member and plan. It needs
     * interveningNo and planCode from readArguments, and it returns before the enqueued call
     * completes.
     */
    public void loadInterveningDetails() {
        dashboardActivity.showLoadingMessage();
        ApiRequestBuilder.create(AppConfig.mobilePortalUrl + "members/getintervingdetails?intervininggroup=" + interveningNo + "&membercode=" + AppState.memberInfo.memberCode + "&principalcode=" + AppState.memberInfo.principalCode + "&plancode=" + planCode)
                .startRequest()
                .replaceAuthHeader(AppState.authToken.token)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        dashboardActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a network failure, the loading is hidden, the connection
                                // alert is shown and the chart switches to its failure text. No
                                // amounts are filled in.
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
                        // The body is read once, since an OkHttp response body can be consumed
                        // only once. It is parsed here, so invalid JSON reaches the catch before
                        // anything is posted.
                        final String body = response.body().string();
                        Logger.log("print", "members/getintervingdetails: " + body);
                        try {
                            final JSONObject json = new JSONObject(body);
                            dashboardActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A body containing "success" anywhere takes this branch
                                    // before "message" is tested.
                                    if (body.contains("success")) {

                                        // For a missing or empty array, the no-record view and
                                        // chart are shown, and the amounts below are still drawn
                                        // from the arguments.
                                        if (json.optJSONArray("data") == null || json.optJSONArray("data").toString().equalsIgnoreCase("[]")) {
                                            // The loading is hidden in both list branches, because
                                            // no further request follows this one.
                                            dashboardActivity.hideLoading();
                                            noRecordsContainer.setVisibility(View.VISIBLE);
                                            pieChart.setVisibility(View.VISIBLE);
                                        } else {
                                            // A non-empty array becomes the list's claims,
                                            // replacing any earlier adapter and hiding the
                                            // no-records view.
                                            ArrayList<AblClaim> claims = AblClaim.fromJsonArray(json.optJSONArray("data"));
                                            noRecordsContainer.setVisibility(View.GONE);
                                            ClaimAblAdapter adapter = new ClaimAblAdapter(claims, dashboardActivity);
                                            recyclerView.setHasFixedSize(true);
                                            LinearLayoutManager layoutManager = new LinearLayoutManager(dashboardActivity);
                                            recyclerView.setLayoutManager(layoutManager);
                                            recyclerView.setVisibility(View.VISIBLE);
                                            recyclerView.setAdapter(adapter);
                                            dashboardActivity.hideLoading();
                                        }

                                        // The chart decision is independent of the list and uses
                                        // only the arguments. For example, 3000 + 1000 = 4000
                                        // draws the chart, while an absent pair gives 0 and the
                                        // as-charged text. Since the sum is above 1, the divisions
                                        // below never divide by zero.
                                        if (totalAmount > 1) {
                                            // Consumed comes first and remaining second, the same
                                            // slice order drawChart colors.
                                            float[] chartData = {(float) basicAmount, (float) remainingAmount};
                                            pieChart.setVisibility(View.VISIBLE);

                                            String mbl = "";
                                            String consumption = "";
                                            String remaining = "";
                                            // The limit shown is the sum of the two amounts: 3000
                                            // + 1000 is formatted from "4000.0".
                                            mbl = mbl + AppUtils.formatMoneyString(String.valueOf(basicAmount + remainingAmount));
                                            consumption = consumption + AppUtils.formatMoneyString(String.valueOf(basicAmount));
                                            remaining = remaining + AppUtils.formatMoneyString(String.valueOf(remainingAmount));

                                            mblText.setText(mbl);
                                            consumptionText.setText(consumption);
                                            remainingText.setText(remaining);
                                            titleRemainingText.setText(remaining);

                                            // With 3000 consumed and 1000 remaining, remaining is
                                            // 1000 / 4000 * 100 = 25 and consumed is 75. Both
                                            // share the same denominator, so they add up to 100
                                            // and match the chart's split.
                                            double remainingPercentage = ((remainingAmount / (basicAmount + remainingAmount)) * 100);
                                            double consumedPercentage = ((basicAmount / (basicAmount + remainingAmount)) * 100);

                                            remainingLabel.setText("Remaining (" + AppUtils.formatMoney(remainingPercentage) + "%" + ")");
                                            consumptionLabel.setText("Consumption (" + AppUtils.formatMoney(consumedPercentage) + "%" + ")");
                                            remainingContainer.setVisibility(View.VISIBLE);
                                            drawChart(chartData);
                                        } else {
                                            // The chart keeps no data and draws the as-charged
                                            // text in place of the ring.
                                            pieChart.setNoDataText("Benefit Limit is As Charged.");
                                            pieChart.setNoDataTextDescription("No chart data available.");
                                            pieChart.notifyDataSetChanged();
                                            pieChart.setVisibility(View.VISIBLE);
                                        }

                                    } else if (body.contains("message")) {
                                        // The checks run in order, so "error" is tested before
                                        // "Authorization". Unlike the benefit-limit screen, any
                                        // other message is also shown in an alert.
                                        if (json.optString("message").contains("error")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboardActivity);
                                        } else if (json.optString("message").contains("Authorization")) {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlertAndNavigate(dashboardActivity.getResources().getString(R.string.authorization_denied_message), dashboardActivity, LandingActivity.class);
                                        } else {
                                            dashboardActivity.hideLoading();
                                            AppUtils.showAlert(json.optString("message"), dashboardActivity);
                                        }
                                    } else {
                                        dashboardActivity.hideLoading();
                                        // A body with neither "success" nor "message" is treated
                                        // as a connection problem and gets the connection alert.
                                        AppUtils.showAlertRes(R.string.internet_connection, dashboardActivity);
                                    }
                                }
                            });
                        } catch (JSONException e) {

                            // A parse failure always shows the failure chart text and the
                            // connection alert, with no first-load check.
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
                    }
                });
    }

    protected void setupListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * Needs an arguments bundle. The title shown comes from "title", while "planname" is only
     * stored for navigation. The total is computed here, once, from the two amounts.
     */
    protected void readArguments() {
        planName = getArguments().getString("planname");
        titleText.setText(getArguments().getString("title"));
        planCode = getArguments().getInt("plancode");
        interveningNo = getArguments().getString("interviningno");
        basicAmount = getArguments().getDouble("basicmmount");
        remainingAmount = getArguments().getDouble("remainingamount");
        totalAmount = basicAmount + remainingAmount;
    }

    @Override
    public void onClick(View v) {
        // Only imgBack is handled, and clicks from other views do nothing.
        switch (v.getId()) {

            case R.id.imgBack: {
                Bundle args = new Bundle();
                args.putInt("plancode", planCode);
                args.putString("planname", planName);
                dashboardActivity.showMainFragment(7, args);
                break;
            }
        }
    }

    protected void bindViews() {
        // The host must be a DashboardActivity for this cast. It is assigned first because the
        // other steps and the request use it.
        dashboardActivity = (DashboardActivity) getActivity();
        // The activity is registered with ApiRequestBuilder before loadInterveningDetails creates
        // its request.
        ApiRequestBuilder.setAppContext(dashboardActivity);
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        noRecordsContainer = (LinearLayout) rootView.findViewById(R.id.containerNoRecords);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        mblText = (TextView) rootView.findViewById(R.id.txtMBL);
        consumptionText = (TextView) rootView.findViewById(R.id.txtConsumption);
        remainingText = (TextView) rootView.findViewById(R.id.txtRemaining);
        titleRemainingText = (TextView) rootView.findViewById(R.id.txtTitleRemaining);
        remainingContainer = (LinearLayout) rootView.findViewById(R.id.containerRemaining);
        remainingLabel = (TextView) rootView.findViewById(R.id.lblRemaining);
        consumptionLabel = (TextView) rootView.findViewById(R.id.lblConsumption);

        pieChart = (PieChart) rootView.findViewById(R.id.chart);
        // The as-charged text is the default no-data state until the response handler decides
        // otherwise.
        pieChart.setNoDataText("Benefit Limit is As Charged.");
        pieChart.setNoDataTextDescription("No chart data available.");
        // Styles the no-data text: anti-aliased, centered, 12dp and in the primary dark color;
        // touch is then disabled.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(ContextCompat.getColor(dashboardActivity, R.color.colorPrimaryDark));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(Utils.convertDpToPixel(12f));
        pieChart.setPaint(p, Chart.PAINT_INFO);
        pieChart.setTouchEnabled(false);
    }

    /**
     * Builds the same thin-ring chart, with value text of size zero, a hidden legend and no
     * description. It expects exactly two values, in consumed-then-remaining order, to match the
     * two labels and two colors.
     */
    public void drawChart(float[] data) {

        pieChart.animateY(2000);
        pieChart.animate().start();
        pieChart.setUsePercentValues(true);

        pieChart.setDrawSliceText(false);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleRadius(85);

        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setTransparentCircleRadius(0f);

        pieChart.setRotationEnabled(true);

        pieChart.setRotationAngle(0);

        pieChart.setClipToPadding(true);

        pieChart.setDescription(null);

        pieChart.getLegend().setEnabled(false);

        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < data.length; i++) {
            // Each value's x index is its position, which pairs it with the two-element label
            // array.
            values.add(new Entry(data[i], i));
        }

        PieDataSet dataSet = new PieDataSet(values, "");

        int[] colors = {Color.rgb(241, 99, 73), Color.rgb(109, 215, 151)};
        dataSet.setColors(colors);

        PieData pieData = new PieData(new String[]{"", ""}, dataSet);
        pieData.setValueTextSize(0.0f);

        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextColor(Color.WHITE);
        pieChart.setData(pieData);

        pieChart.getLegend().setTextColor(Color.WHITE);
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._1fragment_benefit_abl, container, false);
        bindViews();
        setupListeners();
        readArguments();
        loadInterveningDetails();
        return rootView;
    }
}
