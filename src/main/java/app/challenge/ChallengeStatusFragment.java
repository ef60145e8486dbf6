/*
 * Shows a completed challenge: its title, end date, progress against target as text, a rounded
 * percentage capped at 100, and a two-slice ring chart of done versus remaining. bindViews styles
 * the chart and draws a zero placeholder. applyInfoMode then decodes the challenge from the
 * "selectedchallenge" argument and redraws the chart with real values, so it depends on the views
 * bindViews finds. The back image and isChecked route to the goal screen or to screen 56. The
 * question image sends the challenge on to screen 59 in view-only mode.
 */
package app.challenge;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.AppConstants;
import app.util.ApiRequestBuilder;
import app.util.Checkable;
import app.util.DateUtils;

import com.github.mikephil.charting.formatter.PercentFormatter;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

import vh.Challenge;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.Utils;

public class ChallengeStatusFragment extends Fragment implements View.OnClickListener, Checkable {
    private DashboardActivity activity;
    private View rootView;

    private ImageView backImage;
    private ImageView questionImage;
    private TextView titleText;
    private TextView durationText;
    private TextView percentText;
    private TextView progressText;
    private PieChart pieChart;

    /**
     * Decoded by applyInfoMode and re-serialized when the question image is tapped.
     */
    private Challenge challenge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout._2fragment_challenges_status_completed, viewGroup, false);
        bindViews();
        setListeners();
        applyInfoMode();

        return rootView;
    }

    protected void bindViews() {
        // The cast assumes the host is DashboardActivity.
        activity = (DashboardActivity) getActivity();
        ApiRequestBuilder.setAppContext(activity);

        backImage = (ImageView) rootView.findViewById(R.id.imgBack);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);
        durationText = (TextView) rootView.findViewById(R.id.txtDuration);
        percentText = (TextView) rootView.findViewById(R.id.txtPercent);
        progressText = (TextView) rootView.findViewById(R.id.txtProgress);
        questionImage = (ImageView) rootView.findViewById(R.id.imgQuestion);
        pieChart = (PieChart) rootView.findViewById(R.id.pieChart);

        pieChart.setNoDataText("No chart data available.");
        // This paint is installed as the chart's info paint, which draws the no-data text centred
        // in the primary dark colour at 12dp.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(androidx.core.content.ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(Utils.convertDpToPixel(12f));
        pieChart.setPaint(p, Chart.PAINT_INFO);
        // Touch is disabled, so the chart only displays and does not react to taps or highlights.
        pieChart.setTouchEnabled(false);
        pieChart.invalidate();
        // Any data is cleared, then two zero slices are drawn as the starting state. applyInfoMode
        // replaces them right after.
        pieChart.clear();
        drawChart(new float[]{0, 0});
    }

    protected void setListeners() {
        backImage.setOnClickListener(this);
        questionImage.setOnClickListener(this);
    }


    @Override
    public boolean isChecked() {
        // Returns true on every path, including when wellnessGoal matches neither case and
        // nothing opens.
        if (getArguments().getBoolean("fromdashboard")) {

            switch (AppConstants.wellnessGoal) {
                case 1:
                    activity.openScreen(55, null);
                    break;

                case 2:
                    activity.openScreen(60, null);
                    break;
            }

        } else {
            Bundle extras = new Bundle();
            // isChecked always sends fromchallenge as false, while the back image forwards the
            // incoming flag.
            extras.putBoolean("fromchallenge", false);
            activity.openScreen(56, extras);
        }
        return true;

    }


    /**
     * Rebuilds the whole chart from values, one entry per element with its index as the x index,
     * matching the two empty labels passed to PieData. With percent values on, each slice is drawn
     * as its share of the total, so 30 and 70 fill 30% and 70% of the ring. The first slice gets
     * the dark red and the second the light red. A hole radius of 85 leaves a thin ring.
     */
    public void drawChart(float[] values) {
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

        ArrayList<Entry> entries = new ArrayList<>();

        for (int i = 0; i < values.length; i++) {
            entries.add(new Entry(values[i], i));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");

        int[] colors = new int[]{
                Color.rgb(193, 36, 34),
                Color.rgb(242, 182, 181)};
        dataSet.setColors(colors);
        ChartData<IPieDataSet> data = new PieData(new String[]{"", ""}, dataSet);
        // A value text size of 0 keeps numbers off the ring; the percentage is shown in
        // percentText instead.
        data.setValueTextSize(0f);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextColor(Color.WHITE);

        pieChart.setData(data);
        pieChart.getLegend().setTextColor(Color.WHITE);
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    protected void applyInfoMode() {
        Gson jsonHelper = new Gson();
        String gcResult = getArguments().getString("selectedchallenge");
        // Arguments must hold the challenge as JSON. A missing key gives null, and getTitle then
        // throws.
        challenge = jsonHelper.fromJson(gcResult, Challenge.class);

        titleText.setText(challenge.getTitle());
        durationText.setText("Ended: " + DateUtils.isoToLongDate(challenge.getEndDate()));

        String challengeProgress = "";
        String challengeTarget = "";

        int progressInt = challenge.getProgressValue();
        int targetInt = challenge.getTarget();

        // The metric is compared ignoring case. For duration, 135 shows as "2 hr 15 m" and 45
        // shows as "45 m", and progress and target are formatted the same way.
        if (challenge.getMetric().equalsIgnoreCase("duration")) {
            if (progressInt >= 60) {
                int hours = progressInt / 60; //since both are ints, you get an int
                int minutes = progressInt % 60;
                challengeProgress = hours + " hr " + minutes + " m";
            } else
                challengeProgress = progressInt + " m";


            if (targetInt >= 60) {
                int hours = targetInt / 60; //since both are ints, you get an int
                int minutes = targetInt % 60;
                challengeTarget = hours + " hr " + minutes + " m";
            } else
                challengeTarget = targetInt + " m";

        } else if (challenge.getMetric().equalsIgnoreCase("steps")) {
            // The grouping pattern turns 12345 into "12,345". Only the target gets the " steps"
            // suffix.
            DecimalFormat df = new DecimalFormat("#,###,###");
            challengeProgress = "" + df.format(progressInt);
            challengeTarget = df.format(targetInt) + " steps";

        } else {
            // Any other metric is stored in metres and shown as km: 51200 shows as "51.2 km".
            DecimalFormat df = new DecimalFormat("#.#");
            challengeProgress = df.format((float) progressInt / 1000) + " km";
            challengeTarget = df.format((float) targetInt / 1000) + " km";
        }

        progressText.setText(challengeProgress + " / " + challengeTarget);
        // The division uses doubles, so a zero target does not throw: positive progress gives
        // Infinity, which rounds to Long.MAX_VALUE and shows as 100, and zero progress gives NaN,
        // which rounds to 0. For example, 7500 of 10000 gives 75.0, shown as 75.
        double percentVar = (Double.parseDouble(progressInt+""))/(Double.parseDouble(targetInt+""))*100;

        long finalPercentLong = Math.round(percentVar);

        // Progress above target is capped for display: 12000 of 10000 rounds to 120 and shows as
        // 100.
        if(finalPercentLong > 100) {
            percentText.setText("100");
        }else {
            percentText.setText(finalPercentLong + "");
        }

        // Remaining is clamped at 0, so an exceeded target fills the ring: 12000 of 10000 draws
        // slices of 12000 and 0.
        int remaining = targetInt - progressInt;
        drawChart(new float[]{progressInt, remaining < 0 ? 0 : remaining});
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                if (getArguments().getBoolean("fromdashboard")) {

                    switch (AppConstants.wellnessGoal) {
                        case 1:
                            activity.openScreen(55, null);
                            break;

                        case 2:
                            activity.openScreen(60, null);
                            break;
                    }
                } else {
                    Bundle extras = new Bundle();
                    extras.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                    activity.openScreen(56, extras);
                }
                break;

            // Re-serializes the current challenge and sends it to screen 59 with both origin flags
            // and isViewOnly set to true.
            case R.id.imgQuestion:
                Gson jsonHelper = new Gson();
                String result = jsonHelper.toJson(challenge);

                Bundle extras = new Bundle();
                extras.putString("selectedchallenge", result);
                extras.putBoolean("fromdashboard", getArguments().getBoolean("fromdashboard"));
                extras.putBoolean("fromchallenge", getArguments().getBoolean("fromchallenge"));
                extras.putBoolean("isViewOnly", true);
                activity.openScreen(59, extras);
                break;
        }
    }


}
