/*
 * Lists rewards the user can still earn in a RecyclerView; each row shows the reward's text, its
 * required points and its expiry date next to a ring chart. Binding a row reads the user's current
 * points from the shared AppState profile, so that profile must be loaded before any row binds.
 * The points are compared with the reward's cost, and the two numbers go to drawPieChart, which
 * styles the chart and sets its data. Each holder clears its chart when it is built, so the chart
 * shows no data until a bind fills it.
 */
package app.rewards;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import com.github.mikephil.charting.formatter.PercentFormatter;

import com.github.mikephil.charting.charts.PieChart;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;

import app.model.RewardItem;
import app.util.DateUtils;
import app.util.AppUtils;
import app.config.AppState;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import com.github.mikephil.charting.utils.Utils;

public class EarnRewardsAdapter extends RecyclerView.Adapter<EarnRewardsAdapter.EarnHolder> {
    private ArrayList<RewardItem> items;
    private DashboardActivity activity;

    public EarnRewardsAdapter(ArrayList<RewardItem> items, DashboardActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * Styles the chart as a thin ring, with the hole at 85 percent of the radius, and adds one
     * slice for each element of chartData. It runs a 2000 ms animation on every call, so every
     * rebind replays the animation.
     */
    public void drawPieChart(float[] chartData, PieChart chart) {
        chart.animateY(2000);
        chart.animate().start();
        chart.setUsePercentValues(true);
        chart.setDrawSliceText(false);
        chart.setDrawHoleEnabled(true);
        chart.setHoleRadius(85f);
        chart.setHoleColor(androidx.core.content.ContextCompat.getColor(activity, R.color.green_center_chart));
        chart.setTransparentCircleRadius(0f);
        chart.setRotationEnabled(true);
        chart.setRotationAngle(0);
        chart.setClipToPadding(true);
        chart.setDescription(null);

        chart.getLegend().setEnabled(false);

        ArrayList<Entry> yValues = new ArrayList<>();
        // Each value becomes an Entry whose x index is its position in the array, which keeps it
        // in the same order as the colors and labels below.
        for (int x = 0; x < chartData.length; x++) {
            yValues.add(new Entry(chartData[x], x));
        }

        PieDataSet dataSet = new PieDataSet(yValues, "");
        // Colors are given out by slice order: the first element gets the darker red and the
        // second gets the lighter shade.
        dataSet.setColors(new int[]{Color.rgb(193, 36, 34), Color.rgb(242, 182, 181)});

        ChartData<IPieDataSet> d = new PieData(new String[]{"", ""}, dataSet);
        // A text size of zero hides the percent labels on the slices, so the formatter and the
        // text color only show if this size is changed.
        d.setValueTextSize(0f);
        d.setValueFormatter(new PercentFormatter());
        d.setValueTextColor(Color.WHITE);
        chart.setData(d);

        chart.getLegend().setTextColor(Color.WHITE);
        chart.highlightValues(null);
        chart.invalidate();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(EarnHolder holder, int position) {
        RewardItem item = items.get(position);
        holder.description.setText(item.getDescription());
        holder.pointsDesc.setText("Earn " + AppUtils.formatWholeNumber(item.getPoints()) + " Reward points for you to  claim this reward.");
        holder.points.setText(AppUtils.formatWholeNumber(item.getPoints()));
        holder.validDate.setText("Valid Until " + DateUtils.isoToAbbrevDate(item.getValidUntil()));

        // first slice: the user's current points, second slice: points still missing
        int point1 = AppState.profile.points;
        // Example: with 300 points and a reward that costs 500, point2 is 200 and the ring shows
        // 300 against 200. With 700 points, point2 would be -200; it is clamped to 0, so the first
        // slice fills the whole ring.
        int point2 = item.getPoints() - point1;
        float[] chartData = new float[]{point1, point2 < 0 ? 0 : point2};
        drawPieChart(chartData, holder.chart);
    }

    @Override
    public EarnHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout._1adapter_rewards_earn, parent, false);
        return new EarnHolder(v);
    }

    class EarnHolder extends RecyclerView.ViewHolder {
        TextView points, description, pointsDesc, validDate;
        PieChart chart;

        /**
         * The holder is an inner class, so it reads the adapter's activity to resolve the paint
         * color; the adapter therefore needs a non-null activity before any holder is created.
         */
        EarnHolder(View itemView) {
            super(itemView);
            points = itemView.findViewById(R.id.txtPoints);
            description = itemView.findViewById(R.id.txtDescription);
            pointsDesc = itemView.findViewById(R.id.txtPointsDesc);
            validDate = itemView.findViewById(R.id.txtValidDate);
            chart = itemView.findViewById(R.id.chart);

            //define custom 'no data available' text
            chart.setNoDataText("No chart data available.");

            //set custom message paint
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(androidx.core.content.ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            p.setTextAlign(Paint.Align.CENTER);

            p.setTextSize(Utils.convertDpToPixel(12f));
            chart.setPaint(p, 7);
            chart.setTouchEnabled(false);
            chart.invalidate();

            chart.clear();
        }
    }
}
