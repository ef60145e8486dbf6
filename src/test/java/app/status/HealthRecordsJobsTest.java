package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.ChartData;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;
import java.lang.reflect.Field;
import java.time.LocalTime;
import java.util.Calendar;
import org.robolectric.shadows.ShadowDialog;

import app.data.Booking;
import io.realm.Realm;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/** Health records from the home tile "Track my status": add a reading, its detail and delete, the chart. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordsJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
        // The store outlives a test: an earlier test's reading would be a duplicate of this one's.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(Booking.class).findAll().deleteAllFromRealm());
    }

    /** Signs in, opens the glucose records and adds a reading of 142 mg/dl before a meal. */
    private AppDriver addGlucose() {
        return addGlucose(openGlucose());
    }

    private static AppDriver openGlucose() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        return app.click("containerTrackMyStatus").click("txtGlucose").waitForText("GLUCOSE", 3000);
    }

    private static AppDriver addGlucose(AppDriver app) {
        app.click("imgAdd").waitFor(300);
        ((SeekBar) app.view("seekbarGlucose")).setProgress(142);
        return app.click("rbnBefore").click("txtSave").waitForText("mg/dl", 3000);
    }

    /** A second reading at the date and time of a saved one (the form's default: now) is refused. */
    @Test
    public void readingAtTheSameTimeIsRefused() {
        AppDriver app = openGlucose();
        while (LocalTime.now().getSecond() > 45) {
            app.waitFor(1000); // both forms open within the same minute
        }
        addGlucose(app).click("imgAdd").waitFor(300);
        ((SeekBar) app.view("seekbarGlucose")).setProgress(150);
        app.click("rbnBefore").click("txtSave").waitForText("The information inputted already exist.", 3000);
    }

    @Test
    public void addedReadingIsListed() {
        String text = addGlucose().screenText();
        assertTrue(text, text.contains("142\n mg/dl"));
    }

    @Test
    public void rowShowsDetailAndDeleteRemovesIt() {
        AppDriver app = addGlucose();
        View row = ((RecyclerView) app.view("recyclerView")).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        app.waitForText("Glucose captured on", 3000).back().waitForText("mg/dl", 3000);

        int before = rows(app);
        app.click("btnDelete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(300);
        assertEquals(before - 1, rows(app));
        app.click("containerCategories").click("txtGlucose").waitFor(300);
        assertEquals(before - 1, rows(app)); // reloaded from the store
    }

    /** A cholesterol reading dated a week back may take any time of that day; only today stops at now. */
    @Test
    public void aWeekBackAnyTimeCanBePicked() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("containerTrackMyStatus").click("txtCholesterol").waitFor(300).click("imgAdd").waitFor(300);
        app.click("containerDateAndTime");
        DatePickerDialog dates = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar weekBack = Calendar.getInstance();
        weekBack.add(Calendar.DAY_OF_MONTH, -7);
        dates.updateDate(weekBack.get(Calendar.YEAR), weekBack.get(Calendar.MONTH), weekBack.get(Calendar.DAY_OF_MONTH));
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitFor(300);
        TimePickerDialog times = (TimePickerDialog) ((FragmentActivity) app.activity())
                .getSupportFragmentManager().findFragmentByTag("TimePickerDialog");
        assertFalse(times.isOutOfRange(new Timepoint(23, 59, 59)));
    }

    private static int rows(AppDriver app) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) app.view("recyclerView")).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount(); // an empty list gets no adapter
    }

    @Test
    public void chartPlotsTheReading() throws Exception {
        AppDriver app = addGlucose().click("txtChartView").waitFor(500);
        LineChart chart = (LineChart) app.view("lineChart");
        assertEquals(View.VISIBLE, chart.getVisibility());
        Field data = Chart.class.getDeclaredField("mData");
        data.setAccessible(true);
        assertEquals(142f, ((ChartData<?>) data.get(chart)).getYMax(), 0.01f);
    }
}
