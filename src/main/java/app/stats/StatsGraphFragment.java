/*
 * Draws a line chart of one kind of health reading for the current profile, read from Realm and
 * picked by AppConstants.healthRecordType. onCreateView binds the views, wires the spinner and
 * buttons, then calls loadChart, which queries the matching records and passes them to one of four
 * builders. Each builder turns the records either into single readings inside a week window or
 * into four weekly averages. Each builder also writes the startDate and endDate fields and updates
 * the range label and chart visibility. The previous and next buttons read those fields to compute
 * the next window, so a builder must run before they are used.
 */
package app.stats;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import app.data.Booking;
import app.data.Contact;
import app.data.Event;
import app.data.ScheduleRecord;

import app.config.AppConstants;
import app.config.AppState;

import androidx.core.content.ContextCompat;

import app.util.Checkable;
import app.util.DateUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import logging.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;

/**
 * This chart screen shows one measurement chosen by AppConstants.healthRecordType: 0 glucose,
 * 1 blood pressure, 2 cholesterol, 3 weight. Any other value leaves the chart without data. The
 * view shows either single readings over a week or four weekly averages.
 */
public class StatsGraphFragment extends Fragment implements View.OnClickListener, Checkable {

    /**
     * Inflated in onCreateView before bindViews runs, because every findViewById in bindViews goes
     * through it.
     */
    private View rootView;

    /**
     * Selects the range: position 0 sets rangeType to WEEK and any other position sets MONTH, as
     * handled in setupControls.
     */
    private Spinner typeSpinner;
    /**
     * rangeText shows the current window as two full dates built from startDate and endDate after
     * each build. titleText is set once in onCreateView from healthRecordType.
     */
    private TextView rangeText, titleText;
    /**
     * onClick dispatches on the ids of these three images. Back leaves the screen, while previous
     * and next rebuild the chart for a shifted window.
     */
    private ImageView previousButton, nextButton, backButton;

    /**
     * Receives the LineData each builder returns. In WEEK mode the builders also switch it between
     * VISIBLE and GONE.
     */
    private LineChart lineChart;
    /**
     * Shown in place of the chart when a WEEK window holds no reading. The MONTH branches hide it.
     */
    private TextView noDataText;

    /**
     * Holds the creation time until the first build. After that, each builder overwrites it with
     * the first instant of the window it drew, and WEEK mode previous derives the new window from
     * it.
     */
    private Date startDate = Calendar.getInstance().getTime();
    /**
     * Stays null until a builder runs. Next and MONTH previous pass it to Calendar.setTime or
     * DateUtils. Calendar.setTime(null) throws NullPointerException, so those buttons depend on an
     * earlier successful build.
     */
    private Date endDate = null;

    /**
     * The builders switch on the exact uppercase strings WEEK and MONTH. Any other value falls to
     * default and yields empty data sets, while onClick compares it ignoring case.
     */
    private String rangeType = "WEEK";

    /**
     * Opened in bindViews with the default configuration. loadChart runs its queries on it, and
     * the RealmResults it returns stay tied to this instance.
     */
    private Realm realm;
    /**
     * Only the list matching AppConstants.healthRecordType is loaded in loadChart, and the others
     * stay null. Each builder reads only its own list.
     */
    private RealmResults<ScheduleRecord> weightRecords;

    /**
     * Booking rows whose nights field equals the profile memberCode and that are not cancelled,
     * sorted ascending by checkOutAt. getCheckOutAt gives the reading time and getRooms the
     * plotted value.
     */
    private RealmResults<Booking> glucoseRecords;
    /**
     * Event rows matched on sequence with active false, sorted by startDate. getPriority feeds the
     * Systolic set and getLevel feeds the Diastolic set.
     */
    private RealmResults<Event> bloodPressureRecords;
    /**
     * Contact rows matched on rank with archived false, sorted by createdAt. getScore, getWeight
     * and getLimit feed the LDL, HDL and TG sets.
     */
    private RealmResults<Contact> cholesterolRecords;

    /**
     * Builds the single Glucose line from glucoseRecords, which loadChart must have filled, since
     * calling size on a null field throws NullPointerException. start is counted back from to find
     * the window's first day, and end gives its last day. Besides returning the data, it rewrites
     * startDate, endDate, rangeText and the chart visibility.
     */
    private LineData buildGlucoseData(String type, Date start, Date end){
        // One label per x index. Entry index i in yValsD refers to position i here, so the two
        // lists must grow together.
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yValsD = new ArrayList<>();

        // Collects the readings that fall inside the window. In WEEK mode each of them becomes one
        // plotted point.
        ArrayList<Booking> records = new ArrayList<>();
        switch (type){
            case "WEEK":
                // Both branches put the x labels under the chart.
                lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

                // The window starts six days before start at 00:00:00. With end on the same day at
                // 23:59:59, the window spans seven calendar days. Example: start = end = Wed 10,
                // 14:30 gives Thu 4 00:00:00 to Wed 10 23:59:59.
                Calendar sdw = Calendar.getInstance();
                sdw.setTime(start);
                sdw.add(Calendar.DATE, -6);
                sdw.set(Calendar.HOUR_OF_DAY, 0);
                sdw.set(Calendar.MINUTE, 0);
                sdw.set(Calendar.SECOND, 0);

                // The window ends at 23:59:59 on end's day, so readings from any time that day
                // fall inside it.
                Calendar ldw = Calendar.getInstance();
                ldw.setTime(end);
                ldw.set(Calendar.HOUR_OF_DAY, 23);
                ldw.set(Calendar.MINUTE, 59);
                ldw.set(Calendar.SECOND, 59);

                // Storing the bounds in the fields is what lets onClick step forward or back from
                // this window.
                startDate = sdw.getTime();
                endDate = ldw.getTime();


                rangeText.setVisibility(View.VISIBLE);
                // Both dates pass through DateUtils.formatFullDate, so the label follows that
                // format.
                rangeText.setText(DateUtils.formatFullDate(startDate) + " - " + DateUtils.formatFullDate(endDate));
                Logger.debug("print", "End date: " + endDate);

                // Both comparisons are strict, so a reading stamped exactly on a bound is left
                // out. glucoseRecords is sorted ascending, so records stays in time order.
                for(int i = 0; i < glucoseRecords.size(); i++){
                    if(glucoseRecords.get(i).getCheckOutAt().before(endDate) && glucoseRecords.get(i).getCheckOutAt().after(startDate))
                        records.add(glucoseRecords.get(i));
                }

                // Each kept reading becomes one point, and its label joins month-day and time. Two
                // readings in the same minute get identical labels but remain separate points.
                for(int i = 0; i < records.size(); i++){

                    String date = DateUtils.formatMonthDay(records.get(i).getCheckOutAt()) + " " + DateUtils.formatTime(records.get(i).getCheckOutAt());


                    xVals.add(date);
                    // The value goes through String.valueOf and then Float.parseFloat, so a value
                    // whose text is not a number throws NumberFormatException.
                    yValsD.add(new Entry(Float.parseFloat(String.valueOf(records.get(i).getRooms())), i));
                }

                // The WEEK branch hides the chart when no reading falls in the week. MONTH always
                // shows it.
                if(records.size() == 0){
                    lineChart.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    lineChart.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                }
                break;
            // MONTH plots four weekly averages instead of single readings.
            case "MONTH":
                lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

                // The window starts 21 days before start at 00:00:00. Example: start = end = Wed
                // 31 gives startDate Wed 10 00:00:00 and endDate Wed 31 23:59:59.
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(start);

                startCal.add(Calendar.DATE, -21);
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);

                Calendar endCal = Calendar.getInstance();
                endCal.setTime(end);
                endCal.set(Calendar.HOUR_OF_DAY, 23);
                endCal.set(Calendar.MINUTE, 59);
                endCal.set(Calendar.SECOND, 59);

                // The last day of the window. The four week labels are counted back from it.
                Date monthEnd = endCal.getTime();

                startDate = startCal.getTime();
                endDate = endCal.getTime();
                lineChart.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                rangeText.setVisibility(View.VISIBLE);
                rangeText.setText(DateUtils.formatFullDate(startDate) + " - " + DateUtils.formatFullDate(endDate));

                Logger.info("INFO", "End Date: " + endDate);
                Logger.info("INFO", "Start Date: " + startDate);


                // The first label is the end day. The loop then adds three more, each being
                // weekAgoStart of the one before, which gives four labels from newest to oldest.
                ArrayList<String> dates = new ArrayList<>();
                dates.add(DateUtils.formatShortDate(monthEnd));

                for(int i = 0; i < 3; i++){
                    monthEnd = DateUtils.weekAgoStart(monthEnd);
                    dates.add(DateUtils.formatShortDate(monthEnd));

                    Calendar c = Calendar.getInstance();
                    startCal.setTime(monthEnd);

                    startCal.set(Calendar.HOUR, 0);
                    startCal.set(Calendar.MINUTE, 0);
                    startCal.set(Calendar.SECOND, 0);

                    startDate = c.getTime();
                }

                // The labels are copied in reverse, so x index 0 is the oldest week and the chart
                // reads from left to right.
                for(int i = dates.size() - 1; i >= 0; i--){
                    xVals.add(dates.get(i));
                }

                for(int i = 0; i < glucoseRecords.size(); i++){
                    if(glucoseRecords.get(i).getCheckOutAt().before(endDate) && glucoseRecords.get(i).getCheckOutAt().after(startDate))
                        records.add(glucoseRecords.get(i));
                }


                // one averaged point per week, each labelled by its last day
                for(int i = 0; i < xVals.size(); i++){

                    // total sums the values and counter counts the matches. Both are Double, so
                    // the division below stays in floating point.
                    Double total = 0.0;
                    Double counter = 0.0;

                    for(int k = 0; k < glucoseRecords.size(); k++){
                        // As in the other three builders, the lower bound is
                        // tomorrowStart(weekAgoStart(label)). Both bounds are
                        // strict, and the scan covers every loaded record, not only the filtered
                        // list.
                        if(glucoseRecords.get(k).getCheckOutAt().before(DateUtils.endOfDay(DateUtils.parseShortDate(xVals.get(i)))) && glucoseRecords.get(k).getCheckOutAt().after(DateUtils.tomorrowStart(DateUtils.weekAgoStart(DateUtils.parseShortDate(xVals.get(i)))))) {

                            Double val = Double.parseDouble(String.valueOf(glucoseRecords.get(k).getRooms()));

                            total += val;
                            counter++;
                        }
                    }

                    // Example: readings of 90 and 110 give 200 / 2 = 100. With no match, 0.0 / 0.0
                    // is NaN, and because total is still 0.0 the next line replaces it with 0, so
                    // an empty week plots at zero. A week whose readings sum to exactly 0 also
                    // plots 0.
                    Double weightValue = total / counter;

                    if(total == 0.0) weightValue = 0.0;

                    // The Double passes through toString and Float.parseFloat to become a float.
                    // Index i matches the label at the same position in xVals.
                    yValsD.add(new Entry(Float.parseFloat(weightValue.toString()), i));
                }

                break;

            default:
                break;
        }

        // Styled in one red throughout, with a smoothed cubic line and a fade fill. The fill
        // drawable comes from activity, so bindViews must have set it.
        LineDataSet line = new LineDataSet(yValsD, "Glucose");
        line.setDrawValues(true);
        line.setCircleColor(getResources().getColor(R.color._1peachy_red));
        line.setFillColor(getResources().getColor(R.color._1peachy_red));

        line.setColor(getResources().getColor(R.color._1peachy_red));
        line.setValueTextSize(10.f);
        line.setCircleRadius(6f);
        line.setCircleHoleRadius(4f);
        line.setLineWidth(2f);
        line.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        line.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.fade_peachy_red));
        line.setDrawFilled(true);

        // Pairs the labels with the entries by index.
        LineData lineData = new LineData(xVals, line);
        // This call acts on whatever data the chart holds before the caller's setData. Each caller
        // calls notifyDataSetChanged and invalidate again after setData, and that is what redraws
        // with this result.
        lineChart.notifyDataSetChanged();

        return lineData;
    }

    /**
     * Same window rules as the glucose builder, but it reads bloodPressureRecords by getStartDate
     * and returns two sets, Systolic and Diastolic, that share the same x indices.
     */
    private LineData buildBloodPressureData(String type, Date start, Date end){
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yValsS = new ArrayList<>();
        ArrayList<Entry> yValsD = new ArrayList<>();

        ArrayList<Event> records = new ArrayList<>();
        switch (type){
            case "WEEK":
                lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

                // Six days back, as in the glucose builder. Equal start and end give a seven-day
                // window.
                Calendar sdw = Calendar.getInstance();
                sdw.setTime(start);
                sdw.add(Calendar.DATE, -6);
                sdw.set(Calendar.HOUR_OF_DAY, 0);
                sdw.set(Calendar.MINUTE, 0);
                sdw.set(Calendar.SECOND, 0);

                Calendar ldw = Calendar.getInstance();
                ldw.setTime(end);
                ldw.set(Calendar.HOUR_OF_DAY, 23);
                ldw.set(Calendar.MINUTE, 59);
                ldw.set(Calendar.SECOND, 59);

                startDate = sdw.getTime();
                endDate = ldw.getTime();

                rangeText.setVisibility(View.VISIBLE);
                rangeText.setText(DateUtils.formatFullDate(startDate) + " - " + DateUtils.formatFullDate(endDate));


                for(int i = 0; i < bloodPressureRecords.size(); i++){
                    if(bloodPressureRecords.get(i).getStartDate().before(endDate) && bloodPressureRecords.get(i).getStartDate().after(startDate))
                        records.add(bloodPressureRecords.get(i));
                }

                // Here visibility is decided before the points are built. The rule is the same as
                // for glucose: no reading in the window hides the chart.
                if(records.size() == 0){
                    lineChart.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    lineChart.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                }


                // Each reading adds one entry to each series at the same index i, so the two lines
                // stay aligned under a single label.
                for(int i = 0; i < records.size(); i++){

                    String date = DateUtils.formatMonthDay(records.get(i).getStartDate()) + " " + DateUtils.formatTime(records.get(i).getStartDate());

                    xVals.add(date);

                    yValsS.add(new Entry(Float.parseFloat(String.valueOf(records.get(i).getPriority())), i));
                    yValsD.add(new Entry(Float.parseFloat(String.valueOf(records.get(i).getLevel())), i));
                }
                break;
            case "MONTH":
                lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

                Calendar startCal = Calendar.getInstance();
                startCal.setTime(start);

                // This builder counts back 22 days. Example: start = end = Wed 31 gives startDate
                // Tue 9 00:00:00.
                startCal.add(Calendar.DATE, -22);
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);

                Calendar endCal = Calendar.getInstance();
                endCal.setTime(end);
                endCal.set(Calendar.HOUR_OF_DAY, 23);
                endCal.set(Calendar.MINUTE, 59);
                endCal.set(Calendar.SECOND, 59);

                Date monthEnd = endCal.getTime();

                startDate = startCal.getTime();
                endDate = endCal.getTime();
                lineChart.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                // This branch sets the text but leaves rangeText's visibility as it was.
                rangeText.setText(DateUtils.formatFullDate(startDate) + " - " + DateUtils.formatFullDate(endDate));

                Logger.info("INFO", "End Date: " + endDate);
                Logger.info("INFO", "Start Date: " + startDate);

                // The four labels are built the same way as in the glucose builder, from the end
                // day backwards.
                ArrayList<String> dates = new ArrayList<>();
                dates.add(DateUtils.formatShortDate(monthEnd));

                for(int i = 0; i < 3; i++){
                    monthEnd = DateUtils.weekAgoStart(monthEnd);
                    dates.add(DateUtils.formatShortDate(monthEnd));

                    Calendar c = Calendar.getInstance();
                    startCal.setTime(monthEnd);

                    startCal.set(Calendar.HOUR, 0);
                    startCal.set(Calendar.MINUTE, 0);
                    startCal.set(Calendar.SECOND, 0);

                    startDate = c.getTime();
                }

                for(int i = dates.size() - 1; i >= 0; i--){
                    xVals.add(dates.get(i));
                }

                for(int i = 0; i < bloodPressureRecords.size(); i++){
                    if(bloodPressureRecords.get(i).getStartDate().before(endDate) && bloodPressureRecords.get(i).getStartDate().after(startDate))
                        records.add(bloodPressureRecords.get(i));
                }


                // one averaged point per week, each labelled by its last day
                for(int i = 0; i < xVals.size(); i++){

                    // Each series gets its own total, and one counter divides both.
                    Double totalS = 0.0;
                    Double totalD = 0.0;
                    Double counter = 0.0;

                    for(int k = 0; k < bloodPressureRecords.size(); k++){
                        if(bloodPressureRecords.get(k).getStartDate().before(DateUtils.endOfDay(DateUtils.parseShortDate(xVals.get(i)))) && bloodPressureRecords.get(k).getStartDate().after(DateUtils.tomorrowStart(DateUtils.weekAgoStart(DateUtils.parseShortDate(xVals.get(i)))))) {
                            Double valS = Double.parseDouble(String.valueOf(bloodPressureRecords.get(k).getPriority()));
                            Double valD = Double.parseDouble(String.valueOf(bloodPressureRecords.get(k).getLevel()));

                            totalS += valS;
                            totalD += valD;
                            counter++;

                        }
                    }

                    // Each series goes through the same NaN-to-zero step on its own total, so one
                    // series can read 0 while the other shows an average.
                    Double sysValue = totalS / counter;
                    Double diaValue = totalD / counter;

                    if(totalS == 0.0) sysValue = 0.0;
                    if(totalD == 0.0) diaValue = 0.0;

                    yValsS.add(new Entry(Float.parseFloat(sysValue.toString()), i));
                    yValsD.add(new Entry(Float.parseFloat(diaValue.toString()), i));
                }
                break;

            default:
                break;
        }

        // Systolic uses the lighter red and diastolic the darker one. Otherwise they share sizes,
        // line width and the cubic mode.
        LineDataSet systolic = new LineDataSet(yValsS, "Systolic");
        systolic.setDrawValues(true);
        systolic.setCircleColor(getResources().getColor(R.color._1less_peachy_red));
        systolic.setFillColor(getResources().getColor(R.color._1less_peachy_red));
        systolic.setColor(getResources().getColor(R.color._1less_peachy_red));
        systolic.setValueTextSize(10.f);
        systolic.setDrawFilled(true);
        systolic.setLineWidth(1.5f);
        systolic.setCircleRadius(6f);
        systolic.setCircleHoleRadius(4f);
        systolic.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        systolic.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.fade_less_peachy_red));
        systolic.setDrawFilled(true);

        LineDataSet diastolic = new LineDataSet(yValsD, "Diastolic");
        diastolic.setDrawValues(true);
        diastolic.setCircleColor(getResources().getColor(R.color._1peachy_red));
        diastolic.setFillColor(getResources().getColor(R.color._1peachy_red));
        diastolic.setColor(getResources().getColor(R.color._1peachy_red));
        diastolic.setValueTextSize(10.f);
        diastolic.setDrawFilled(true);
        diastolic.setLineWidth(1.5f);
        diastolic.setCircleRadius(6f);
        diastolic.setCircleHoleRadius(4f);
        diastolic.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        diastolic.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.fade_peachy_red));
        diastolic.setDrawFilled(true);

        // Both sets go into one LineData, systolic first and then diastolic.
        LineData data = new LineData();
        data.addDataSet(systolic);
        data.addDataSet(diastolic);

        return data;
    }

    /**
     * Builds three series from cholesterolRecords, using getCreatedAt as the reading time. It uses
     * the same WEEK and MONTH structure as the other builders.
     */
    private LineData buildCholesterolData(String type, Date start, Date end){
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yValsL = new ArrayList<>();
        ArrayList<Entry> yValsH = new ArrayList<>();
        ArrayList<Entry> yValsT = new ArrayList<>();

        ArrayList<Contact> records = new ArrayList<>();
        switch (type){
            case "WEEK":
                lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

                Calendar sdw = Calendar.getInstance();
                sdw.setTime(start);
                // This builder counts back seven days. Equal start and end therefore span eight
                // calendar days. Example: Wed 10 gives Wed 3 00:00:00 through Wed 10 23:59:59.
                sdw.add(Calendar.DATE, -7);
                sdw.set(Calendar.HOUR_OF_DAY, 0);
                sdw.set(Calendar.MINUTE, 0);
                sdw.set(Calendar.SECOND, 0);

                Calendar ldw = Calendar.getInstance();
                ldw.setTime(end);
                ldw.set(Calendar.HOUR_OF_DAY, 23);
                ldw.set(Calendar.MINUTE, 59);
                ldw.set(Calendar.SECOND, 59);

                startDate = sdw.getTime();
                endDate = ldw.getTime();

                rangeText.setVisibility(View.VISIBLE);
                rangeText.setText(DateUtils.formatFullDate(startDate) + " - " + DateUtils.formatFullDate(endDate));


                for(int i = 0; i < cholesterolRecords.size(); i++){
                    if(cholesterolRecords.get(i).getCreatedAt().before(endDate) && cholesterolRecords.get(i).getCreatedAt().after(startDate))
                        records.add(cholesterolRecords.get(i));
                }

                // An empty window hides the chart and shows noDataText, the same as in the other
                // WEEK branches.
                if(records.size() == 0){
                    lineChart.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    lineChart.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                }


                // Each reading adds one entry to each of the three lists at index i.
                for(int i = 0; i < records.size(); i++){

                    String date = DateUtils.formatMonthDay(records.get(i).getCreatedAt()) + " " + DateUtils.formatTime(records.get(i).getCreatedAt());

                    xVals.add(date);

                    yValsL.add(new Entry(Float.parseFloat(String.valueOf(records.get(i).getScore())), i));
                    yValsH.add(new Entry(Float.parseFloat(String.valueOf(records.get(i).getWeight())), i));
                    yValsT.add(new Entry(Float.parseFloat(String.valueOf(records.get(i).getLimit())), i));
                }
                break;
            case "MONTH":
                lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

                Calendar startCal = Calendar.getInstance();
                startCal.setTime(start);

                // Counts back 22 days, as the blood pressure builder does.
                startCal.add(Calendar.DATE, -22);
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);

                Calendar endCal = Calendar.getInstance();
                endCal.setTime(end);
                endCal.set(Calendar.HOUR_OF_DAY, 23);
                endCal.set(Calendar.MINUTE, 59);
                endCal.set(Calendar.SECOND, 59);

                Date monthEnd = endCal.getTime();

                startDate = startCal.getTime();
                endDate = endCal.getTime();
                lineChart.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                rangeText.setText(DateUtils.formatFullDate(startDate) + " - " + DateUtils.formatFullDate(endDate));


                ArrayList<String> dates = new ArrayList<>();
                dates.add(DateUtils.formatShortDate(monthEnd));

                for(int i = 0; i < 3; i++){
                    monthEnd = DateUtils.weekAgoStart(monthEnd);
                    dates.add(DateUtils.formatShortDate(monthEnd));

                    Calendar c = Calendar.getInstance();
                    startCal.setTime(monthEnd);

                    startCal.set(Calendar.HOUR, 0);
                    startCal.set(Calendar.MINUTE, 0);
                    startCal.set(Calendar.SECOND, 0);

                    startDate = c.getTime();
                }

                for(int i = dates.size() - 1; i >= 0; i--){
                    xVals.add(dates.get(i));
                }


                for(int i = 0; i < cholesterolRecords.size(); i++){
                    if(cholesterolRecords.get(i).getCreatedAt().before(endDate) && cholesterolRecords.get(i).getCreatedAt().after(startDate))
                        records.add(cholesterolRecords.get(i));
                }

                // one averaged point per week, each labelled by its last day
                for(int i = 0; i < xVals.size(); i++){

                    // Here total is the match count, not a sum. The three value totals are kept
                    // apart.
                    Double total = 0.0;
                    Double totalScore = 0.0;
                    Double totalWeight = 0.0;
                    Double totalLimit = 0.0;

                    for(int k = 0; k < cholesterolRecords.size(); k++){
                        if(cholesterolRecords.get(k).getCreatedAt().before(DateUtils.endOfDay(DateUtils.parseShortDate(xVals.get(i)))) && cholesterolRecords.get(k).getCreatedAt().after(DateUtils.tomorrowStart(DateUtils.weekAgoStart(DateUtils.parseShortDate(xVals.get(i)))))) {

                            Double score = Double.parseDouble(String.valueOf(cholesterolRecords.get(k).getScore()));
                            Double weight = Double.parseDouble(String.valueOf(cholesterolRecords.get(k).getWeight()));
                            Double limit = Double.parseDouble(String.valueOf(cholesterolRecords.get(k).getLimit()));

                            totalScore += score;
                            totalWeight += weight;
                            totalLimit += limit;
                            total++;
                        }
                    }

                    // Each average divides by the shared count. The zero substitution below works
                    // per series. Example: scores of 120 and 140 give 130.
                    Double scoreValue = totalScore / total;
                    Double weightValue = totalWeight / total;
                    Double limitValue = totalLimit / total;

                    if(totalScore == 0.0) scoreValue = 0.0;
                    if(totalWeight == 0.0) weightValue = 0.0;
                    if(totalLimit == 0.0) limitValue = 0.0;

                    yValsL.add(new Entry(Float.parseFloat(scoreValue.toString()), i));
                    yValsH.add(new Entry(Float.parseFloat(weightValue.toString()), i));
                    yValsT.add(new Entry(Float.parseFloat(limitValue.toString()), i));
                }

                break;

            default:
                break;
        }

        // LDL, HDL and TG use three shades of red and otherwise share one style.
        LineDataSet ldl = new LineDataSet(yValsL, "LDL");
        ldl.setDrawValues(true);
        ldl.setCircleColor(getResources().getColor(R.color._1more_peachy_red));
        ldl.setFillColor(getResources().getColor(R.color._1more_peachy_red));
        ldl.setColor(getResources().getColor(R.color._1more_peachy_red));
        ldl.setValueTextSize(10.f);
        ldl.setDrawFilled(true);
        ldl.setLineWidth(1.5f);
        ldl.setCircleRadius(6f);
        ldl.setCircleHoleRadius(4f);
        ldl.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        ldl.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.fade_more_peachy_red));
        ldl.setDrawFilled(true);

        LineDataSet hdl = new LineDataSet(yValsH, "HDL");
        hdl.setDrawValues(true);
        hdl.setCircleColor(getResources().getColor(R.color._1less_peachy_red));
        hdl.setFillColor(getResources().getColor(R.color._1less_peachy_red));
        hdl.setColor(getResources().getColor(R.color._1less_peachy_red));
        hdl.setValueTextSize(10.f);
        hdl.setDrawFilled(true);
        hdl.setLineWidth(1.5f);
        hdl.setCircleRadius(6f);
        hdl.setCircleHoleRadius(4f);
        hdl.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        hdl.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.fade_less_peachy_red));
        hdl.setDrawFilled(true);

        LineDataSet trig = new LineDataSet(yValsT, "TG");
        trig.setDrawValues(true);
        trig.setCircleColor(getResources().getColor(R.color._1peachy_red));
        trig.setFillColor(getResources().getColor(R.color._1peachy_red));
        trig.setColor(getResources().getColor(R.color._1peachy_red));
        trig.setValueTextSize(10.f);
        trig.setDrawFilled(true);
        trig.setLineWidth(1.5f);
        trig.setCircleRadius(6f);
        trig.setCircleHoleRadius(4f);
        trig.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        trig.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.fade_peachy_red));
        trig.setDrawFilled(true);

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(ldl);
        dataSets.add(hdl);
        dataSets.add(trig);

        // The sets are added in LDL, HDL, TG order.
        LineData data = new LineData();
        data.addDataSet(ldl);
        data.addDataSet(hdl);
        data.addDataSet(trig);
        return data;
    }

    /**
     * Builds the Weight line from weightRecords, using getStartDate as the time and getRoom as the
     * value. It uses the same WEEK and MONTH structure as the glucose builder.
     */
    private LineData buildWeightData(String type, Date start, Date end){
        ArrayList<String> xVals = new ArrayList<>();
        ArrayList<Entry> yValsD = new ArrayList<>();

        ArrayList<ScheduleRecord> records = new ArrayList<>();
        switch (type){
            case "WEEK":
                lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

                Calendar sdw = Calendar.getInstance();
                sdw.setTime(start);
                // Seven days back, as in the cholesterol builder, so equal start and end span
                // eight calendar days.
                sdw.add(Calendar.DATE, -7);
                sdw.set(Calendar.HOUR_OF_DAY, 0);
                sdw.set(Calendar.MINUTE, 0);
                sdw.set(Calendar.SECOND, 0);

                Calendar ldw = Calendar.getInstance();
                ldw.setTime(end);
                ldw.set(Calendar.HOUR_OF_DAY, 23);
                ldw.set(Calendar.MINUTE, 59);
                ldw.set(Calendar.SECOND, 59);

                startDate = sdw.getTime();
                endDate = ldw.getTime();

                rangeText.setVisibility(View.VISIBLE);
                rangeText.setText(DateUtils.formatFullDate(startDate) + " - " + DateUtils.formatFullDate(endDate));


                for(int i = 0; i < weightRecords.size(); i++){
                    if(weightRecords.get(i).getStartDate().before(endDate) && weightRecords.get(i).getStartDate().after(startDate))
                        records.add(weightRecords.get(i));
                }

                if(records.size() == 0){
                    lineChart.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    lineChart.setVisibility(View.VISIBLE);
                    noDataText.setVisibility(View.GONE);
                }


                for(int i = 0; i < records.size(); i++){

                    String date = DateUtils.formatMonthDay(records.get(i).getStartDate()) + " " + DateUtils.formatTime(records.get(i).getStartDate());

                    xVals.add(date);
                    // getRoom is passed straight to Float.parseFloat. Text that is not a number
                    // throws NumberFormatException, and null throws NullPointerException.
                    yValsD.add(new Entry(Float.parseFloat((records.get(i).getRoom())), i));
                }
                break;
            case "MONTH":
                lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

                Calendar startCal = Calendar.getInstance();
                startCal.setTime(start);

                // Counts back 21 days, as the glucose builder does.
                startCal.add(Calendar.DATE, -21);
                startCal.set(Calendar.HOUR_OF_DAY, 0);
                startCal.set(Calendar.MINUTE, 0);
                startCal.set(Calendar.SECOND, 0);

                Calendar endCal = Calendar.getInstance();
                endCal.setTime(end);
                endCal.set(Calendar.HOUR_OF_DAY, 23);
                endCal.set(Calendar.MINUTE, 59);
                endCal.set(Calendar.SECOND, 59);

                Date monthEnd = endCal.getTime();

                startDate = startCal.getTime();
                endDate = endCal.getTime();
                lineChart.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                rangeText.setText(DateUtils.formatFullDate(startDate) + " - " + DateUtils.formatFullDate(endDate));


                ArrayList<String> dates = new ArrayList<>();
                dates.add(DateUtils.formatShortDate(monthEnd));

                for(int i = 0; i < 3; i++){
                    monthEnd = DateUtils.weekAgoStart(monthEnd);
                    dates.add(DateUtils.formatShortDate(monthEnd));

                    Calendar c = Calendar.getInstance();
                    startCal.setTime(monthEnd);

                    startCal.set(Calendar.HOUR, 0);
                    startCal.set(Calendar.MINUTE, 0);
                    startCal.set(Calendar.SECOND, 0);

                    startDate = c.getTime();
                }

                for(int i = dates.size() - 1; i >= 0; i--){
                    xVals.add(dates.get(i));
                }

                for(int i = 0; i < weightRecords.size(); i++){
                    if(weightRecords.get(i).getStartDate().before(endDate) && weightRecords.get(i).getStartDate().after(startDate))
                        records.add(weightRecords.get(i));
                }


                // one averaged point per week, each labelled by its last day
                for(int i = 0; i < xVals.size(); i++){

                    Double total = 0.0;
                    Double counter = 0.0;

                    for(int k = 0; k < weightRecords.size(); k++){
                        if(weightRecords.get(k).getStartDate().before(DateUtils.endOfDay(DateUtils.parseShortDate(xVals.get(i)))) && weightRecords.get(k).getStartDate().after(DateUtils.tomorrowStart(DateUtils.weekAgoStart(DateUtils.parseShortDate(xVals.get(i)))))) {

                            // The stored text is parsed directly as a double, so it must hold a
                            // number.
                            Double val = Double.parseDouble((weightRecords.get(k).getRoom()));

                            total += val;
                            counter++;

                            // Logs the bucket bounds together with the running sum and count for
                            // each matched record.
                            Logger.debug("print", "Date: " + DateUtils.tomorrowStart(DateUtils.weekAgoStart(DateUtils.parseShortDate(xVals.get(i)))) + " - " + DateUtils.parseShortDate(xVals.get(i)) + " = " + total + " = " + counter);
                        }
                    }

                    // Same NaN-to-zero handling as the glucose builder: a week with no matching
                    // record plots 0.
                    Double weightValue = total / counter;

                    if(total == 0.0) weightValue = 0.0;

                    yValsD.add(new Entry(Float.parseFloat(weightValue.toString()), i));
                }

                break;

            default:
                break;
        }

        // The only styling difference from the glucose line is the label and the 1.5 line width.
        LineDataSet line = new LineDataSet(yValsD, "Weight (lbs)");
        line.setDrawValues(true);
        line.setCircleColor(getResources().getColor(R.color._1peachy_red));
        line.setFillColor(getResources().getColor(R.color._1peachy_red));

        line.setColor(getResources().getColor(R.color._1peachy_red));
        line.setValueTextSize(10.f);
        line.setDrawFilled(true);
        line.setLineWidth(1.5f);
        line.setCircleRadius(6f);
        line.setCircleHoleRadius(4f);
        line.setFillDrawable(ContextCompat.getDrawable(activity, R.drawable.fade_peachy_red));
        line.setDrawFilled(true);
        line.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        LineData lineData = new LineData(xVals, line);
        lineChart.notifyDataSetChanged();

        return lineData;
    }

    /**
     * Set in bindViews by casting getActivity(). The builders use it for fill drawables,
     * setupControls for the spinner adapter, and onClick and isChecked for orientation and
     * navigation.
     */
    private DashboardActivity activity;

    /**
     * Must run after bindViews because it uses the bound views and activity. It registers this
     * fragment as the click listener for the three images and fills the range spinner.
     */
    private void setupControls(){
        backButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // The order of these entries matches the position check in onItemSelected: index 0 is
        // Weekly and maps to WEEK.
        String[] types = { "Weekly", "Monthly" };

        // The selected item uses spinner_simple_item_plum and the open list uses
        // spinner_dropdown_chooser.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_simple_item_plum, types);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_chooser);
        typeSpinner.setAdapter(adapter);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long l) {
                // Each selection rebuilds the chart anchored on the current time, passed as both
                // dates. Any window reached with previous or next is discarded.
                if(pos == 0){
                    rangeType = "WEEK";

                    // healthRecordType picks the builder. A value outside 0 to 3 skips setData,
                    // and the chart keeps its current data.
                    if(AppConstants.healthRecordType == 0)
                        lineChart.setData(buildGlucoseData(rangeType, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));
                    else if(AppConstants.healthRecordType == 1)
                        lineChart.setData(buildBloodPressureData(rangeType, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));
                    else if(AppConstants.healthRecordType == 2)
                        lineChart.setData(buildCholesterolData(rangeType, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));
                    else if(AppConstants.healthRecordType == 3)
                        lineChart.setData(buildWeightData(rangeType, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));

                    // setData is followed by notifyDataSetChanged and then invalidate, so the
                    // chart recalculates and redraws.
                    lineChart.notifyDataSetChanged();
                    lineChart.invalidate();
                } else {
                    rangeType = "MONTH";

                    if(AppConstants.healthRecordType == 0)
                        lineChart.setData(buildGlucoseData(rangeType, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));
                    else if(AppConstants.healthRecordType == 1)
                        lineChart.setData(buildBloodPressureData(rangeType, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));
                    else if(AppConstants.healthRecordType == 2)
                        lineChart.setData(buildCholesterolData(rangeType, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));
                    else if(AppConstants.healthRecordType == 3)
                        lineChart.setData(buildWeightData(rangeType, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));

                    lineChart.notifyDataSetChanged();
                    lineChart.invalidate();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Does the same as the back button: it locks portrait orientation, calls openScreen(27, null)
     * and reports true.
     */
    @Override
    public boolean isChecked() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.openScreen(27, null);

        return true;
    }

    /**
     * Configures the axes and touch handling, then loads the one record list selected by
     * healthRecordType. It builds the chart only when that list is not empty.
     */
    public void loadChart(String type){
        // Hides the right axis, so values are read off the left axis alone.
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setEnabled(false);

        AxisBase leftAxis = lineChart.getAxisLeft();
        // Draws dashed grid lines with segments of 10, gaps of 10 and a phase of 2, without the
        // axis line itself.
        leftAxis.enableGridDashedLine(10f, 10f, 2f);
        leftAxis.setDrawAxisLine(false);

        AxisBase xAxis = lineChart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);

        // Touch is off, so there is no zoom or pan. The only way to move the window is the
        // previous and next buttons.
        lineChart.setTouchEnabled(false);

        if(AppConstants.healthRecordType == 0){

            // Only this list is queried for type 0. Sorting ascending by checkOutAt puts WEEK
            // points in time order from left to right.
            glucoseRecords = realm.where(Booking.class).equalTo("nights", AppState.profile.memberCode).equalTo("cancelled", false).sort("checkOutAt", Sort.ASCENDING).findAll();

            // On API 19 and below the chart renders without hardware acceleration. The same check
            // repeats in each branch.
            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                lineChart.setHardwareAccelerationEnabled(false);
            }

            // With no records the builder does not run, so the chart gets no data and endDate
            // stays null.
            if(glucoseRecords.size() > 0) {
                lineChart.setData(buildGlucoseData(type, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }

        } else if(AppConstants.healthRecordType == 1){

            // Matches on sequence and active false. The result is sorted by startDate, the field
            // the blood pressure builder filters on.
            bloodPressureRecords = realm.where(Event.class).equalTo("sequence", AppState.profile.memberCode).equalTo("active", false).sort("startDate", Sort.ASCENDING).findAll();

            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                lineChart.setHardwareAccelerationEnabled(false);
            }

            if(bloodPressureRecords.size() > 0) {
                lineChart.setData(buildBloodPressureData(type, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }
        } else if(AppConstants.healthRecordType == 2){
            // Matches on rank and archived false. The result is sorted by createdAt, the time
            // field the cholesterol builder reads.
            cholesterolRecords = realm.where(Contact.class).equalTo("rank", AppState.profile.memberCode).equalTo("archived", false).sort("createdAt", Sort.ASCENDING).findAll();

            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                lineChart.setHardwareAccelerationEnabled(false);
            }

            if(cholesterolRecords.size() > 0) {
                lineChart.setData(buildCholesterolData(type, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }
        } else if(AppConstants.healthRecordType == 3){

            // Matches on endHour and cancelled false. The result is sorted by startDate, which the
            // weight builder compares against the window.
            weightRecords = realm.where(ScheduleRecord.class).equalTo("endHour", AppState.profile.memberCode).equalTo("cancelled", false).sort("startDate", Sort.ASCENDING).findAll();

            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                lineChart.setHardwareAccelerationEnabled(false);
            }

            if(weightRecords.size() > 0) {
                lineChart.setData(buildWeightData(type, Calendar.getInstance().getTime(), Calendar.getInstance().getTime()));
                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }

        }

    }

    /**
     * Requires rootView to be inflated first. It looks up every view, sets the chart defaults and
     * opens the Realm instance used by loadChart.
     */
    protected void bindViews() {
        // The cast throws ClassCastException unless getActivity() returns a DashboardActivity. The builders
        // need activity for their drawables.
        activity = (DashboardActivity) getActivity();

        typeSpinner = (Spinner) rootView.findViewById(R.id.spinnerType);
        rangeText = (TextView) rootView.findViewById(R.id.txtRange);

        previousButton = (ImageView) rootView.findViewById(R.id.imgPrevious);
        nextButton = (ImageView) rootView.findViewById(R.id.imgNext);
        backButton = (ImageView) rootView.findViewById(R.id.imgBack);

        lineChart = (LineChart) rootView.findViewById(R.id.lineChart);
        noDataText = (TextView) rootView.findViewById(R.id.txtNoData);
        titleText = (TextView) rootView.findViewById(R.id.txtTitle);

        // An empty description removes the chart's description text, and animateY plays a 1500 ms
        // vertical animation.
        lineChart.setDescription("");
        lineChart.animateY(1500);

        // Opens the default Realm. loadChart's queries depend on this running first.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public void onClick(View v) {
        // Back, next and previous are told apart by view id.
        int id = v.getId();

        if (id == R.id.imgBack) {
            // Locks portrait orientation and then calls openScreen(27, null), the same calls
            // isChecked makes.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.openScreen(27, null);

        } else if (id == R.id.imgNext) {
            // WEEK next passes plusOneWeekStart(endDate) as both bounds. The builder takes that
            // day as the last day and counts back six or seven days to find the new first day.
            if(rangeType.equalsIgnoreCase("WEEK")){

                if(AppConstants.healthRecordType == 0){
                    lineChart.setData(buildGlucoseData(rangeType, DateUtils.plusOneWeekStart(endDate), DateUtils.plusOneWeekStart(endDate)));
                } else if(AppConstants.healthRecordType == 1){
                    lineChart.setData(buildBloodPressureData(rangeType, DateUtils.plusOneWeekStart(endDate), DateUtils.plusOneWeekStart(endDate)));
                } else if(AppConstants.healthRecordType == 2){
                    lineChart.setData(buildCholesterolData(rangeType, DateUtils.plusOneWeekStart(endDate), DateUtils.plusOneWeekStart(endDate)));
                } else if(AppConstants.healthRecordType == 3){
                    lineChart.setData(buildWeightData(rangeType, DateUtils.plusOneWeekStart(endDate), DateUtils.plusOneWeekStart(endDate)));
                }

                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            } else {
                // MONTH next moves the end eight days past endDate to 23:59:59. Example: endDate
                // Mar 31 23:59:59 gives Apr 8 23:59:59. The builder subtracts 21 or 22 days from
                // plusOneWeekStart(endDate) for the start.
                Calendar shiftedEnd = Calendar.getInstance();
                shiftedEnd.setTime(endDate);
                shiftedEnd.add(Calendar.DAY_OF_YEAR, 8);
                shiftedEnd.set(Calendar.HOUR_OF_DAY, 23);
                shiftedEnd.set(Calendar.MINUTE, 59);
                shiftedEnd.set(Calendar.SECOND, 59);

                Date lastDay = shiftedEnd.getTime();

                if(AppConstants.healthRecordType == 0){
                    lineChart.setData(buildGlucoseData(rangeType, DateUtils.plusOneWeekStart(endDate), lastDay));
                } else if(AppConstants.healthRecordType == 1){
                    lineChart.setData(buildBloodPressureData(rangeType, DateUtils.plusOneWeekStart(endDate), lastDay));
                } else if(AppConstants.healthRecordType == 2){
                    lineChart.setData(buildCholesterolData(rangeType, DateUtils.plusOneWeekStart(endDate), lastDay));
                } else if(AppConstants.healthRecordType == 3){
                    lineChart.setData(buildWeightData(rangeType, DateUtils.plusOneWeekStart(endDate), lastDay));
                }

                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }


        } else if (id == R.id.imgPrevious) {

            // WEEK previous passes yesterdayStart(startDate) as both bounds, so the new window
            // ends on the day that date falls on.
            if(rangeType.equalsIgnoreCase("WEEK")){

                if(AppConstants.healthRecordType == 0){
                    lineChart.setData(buildGlucoseData(rangeType, DateUtils.yesterdayStart(startDate), DateUtils.yesterdayStart(startDate)));
                } else if(AppConstants.healthRecordType == 1){
                    lineChart.setData(buildBloodPressureData(rangeType, DateUtils.yesterdayStart(startDate), DateUtils.yesterdayStart(startDate)));
                } else if(AppConstants.healthRecordType == 2){
                    lineChart.setData(buildCholesterolData(rangeType, DateUtils.yesterdayStart(startDate), DateUtils.yesterdayStart(startDate)));
                } else if(AppConstants.healthRecordType == 3){
                    lineChart.setData(buildWeightData(rangeType, DateUtils.yesterdayStart(startDate), DateUtils.yesterdayStart(startDate)));
                }

                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            } else {
                // MONTH previous moves the end eight days before endDate. Example: Mar 31 23:59:59
                // gives Mar 23 23:59:59. The start argument comes from weekAgoStart(endDate).
                Calendar shiftedEnd = Calendar.getInstance();
                shiftedEnd.setTime(endDate);
                shiftedEnd.add(Calendar.DAY_OF_YEAR, -8);
                shiftedEnd.set(Calendar.HOUR_OF_DAY, 23);
                shiftedEnd.set(Calendar.MINUTE, 59);
                shiftedEnd.set(Calendar.SECOND, 59);

                Date lastDay = shiftedEnd.getTime();

                if(AppConstants.healthRecordType == 0){
                    lineChart.setData(buildGlucoseData(rangeType, DateUtils.weekAgoStart(endDate), lastDay));
                } else if(AppConstants.healthRecordType == 1){
                    lineChart.setData(buildBloodPressureData(rangeType, DateUtils.weekAgoStart(endDate), lastDay));
                } else if(AppConstants.healthRecordType == 2){
                    lineChart.setData(buildCholesterolData(rangeType, DateUtils.weekAgoStart(endDate), lastDay));
                } else if(AppConstants.healthRecordType == 3){
                    lineChart.setData(buildWeightData(rangeType, DateUtils.weekAgoStart(endDate), lastDay));
                }

                lineChart.notifyDataSetChanged();
                lineChart.invalidate();
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching to container, because the fragment manager
        // attaches the returned view.
        rootView = inflater.inflate(R.layout._1fragment_stats_graph, container, false);
        // The order matters: bindViews fills the fields that setupControls, the title code and
        // loadChart all read.
        bindViews();
        setupControls();

        // The title follows the same 0 to 3 mapping as the builders. Any other value leaves the
        // layout's own title text.
        if(AppConstants.healthRecordType == 0)
            titleText.setText("GLUCOSE");
        else if(AppConstants.healthRecordType == 1)
            titleText.setText("BLOOD PRESSURE");
        else if(AppConstants.healthRecordType == 2)
            titleText.setText("CHOLESTEROL");
        else if(AppConstants.healthRecordType == 3)
            titleText.setText("WEIGHT");

        // The first load uses the range held in rangeType, which is WEEK unless it was changed
        // earlier.
        loadChart(rangeType);

        return rootView;
    }
}
