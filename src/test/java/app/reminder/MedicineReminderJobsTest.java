package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import ph.com.caldevio.generalimobilekit.AppDriver;
import ph.com.caldevio.generalimobilekit.service.NewAlarmReceiver;
import server.LocalServer;

/** Medicines (screens 39, 40), reminders (41, 38) and the alarm that fires them, from the dashboard's tile. */
@RunWith(RobolectricTestRunner.class)
public class MedicineReminderJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    @Test
    public void newMedicineIsListedAndAnUnusedOneIsDeleted() {
        AppDriver app = medicines();
        addMedicine(app, "Cetirizine", "10mg");
        search(app, "Cetirizine");
        assertTrue(app.screenText(), app.screenText().contains("Cetirizine"));

        app.row("recyclerView", "Cetirizine", "btnDelete").performClick();
        app.waitFor(50);
        assertFalse(app.screenText().contains("Cetirizine"));
    }

    @Test
    public void reminderSchedulesDailyAlarmAndSwitchCancelsAndReschedules() {
        AppDriver app = reminderFor("Amlodipine");
        assertTrue(app.screenText(), app.screenText().contains("Take every once a day; 2 Tablet"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(24 * 3600 * 1000L, alarm.getIntervalMs());

        press(app, app.row("recyclerViewReminders", "Amlodipine", "alarmSwitch"));
        assertEquals(0, alarms().getScheduledAlarms().size());
        press(app, app.row("recyclerViewReminders", "Amlodipine", "alarmSwitch"));
        assertEquals(24 * 3600 * 1000L, alarms().getNextScheduledAlarm().getIntervalMs());

        // the medicine a reminder uses can't be deleted
        app.click("containerMedicine");
        search(app, "Amlodipine");
        app.row("recyclerView", "Amlodipine", "btnDelete").performClick();
        app.waitFor(50);
        assertTrue(app.screenText().contains("Selected Medicine is currently in use."));
    }

    @Test
    public void firedAlarmPostsMedicineReminder() {
        reminderFor("Metformin");
        Context context = RuntimeEnvironment.getApplication();
        new NewAlarmReceiver().onReceive(context, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Medicine Reminder", posted.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Metformin"));
    }

    @Test
    public void secondIdenticalReminderForMeIsRefused() {
        remind(reminderFor("Losartan"), "Losartan").waitForText("This reminder already exist.", 2000);
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void reminderWithNoDatesAsksForTheStartDate() {
        AppDriver app = medicines();
        addMedicine(app, "Losartan", "50mg");
        reminderForm(app.click("imgBack"), "Losartan").click("btnSubmit");
        assertTrue(app.screenText(), app.screenText().contains("Kindly specify start date."));
    }

    @Test
    public void questionShowsTheTwoHelpBubblesInTurn() {
        AppDriver app = medicines();
        assertFalse(app.screenText().contains("add a medicine to your list"));
        app.click("imgQuestion");
        assertTrue(app.screenText(), app.screenText().contains("Tap the add button to add a medicine to your list."));
        app.click("containerBubble");
        assertTrue(app.screenText().contains("Tap Filter to sort your medicines"));
        assertFalse(app.screenText().contains("add a medicine to your list"));
        app.click("containerBubble");
        assertFalse(app.screenText().contains("Tap Filter to sort your medicines"));
    }

    @Test
    public void asNeededReminderSavesUnchangedWhenEdited() {
        AppDriver app = reminderFor("Ibuprofen");
        tap(app, app.row("recyclerViewReminders", "Ibuprofen", null));
        ((Spinner) app.view("spinnerMeasurement")).setSelection(6);
        app.waitFor(50).click("btnSubmit");
        tap(app, app.row("recyclerViewReminders", "Ibuprofen", null));
        app.click("btnSubmit");
        assertTrue(app.screenText(), app.screenText().contains("Take every once a day; 2 As needed"));
        // deleted again: the stored reminders outlive the case, and the others expect theirs first
        app.row("recyclerViewReminders", "Ibuprofen", "btnDelete").performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        app.waitFor(50);
    }

    /** Signs in, opens the reminders (38), then the medicine list (39). */
    private static AppDriver medicines() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("containerTimeToTakeMeds");
        dismissPrompt(app);
        app.click("containerMedicine");
        dismissPrompt(app);
        return app;
    }

    private static void addMedicine(AppDriver app, String name, String strength) {
        app.click("txtAddARecord").type("txtMedicineName", name).type("txtMedicineStrength", strength).click("txtSubmit");
    }

    /** A new medicine, then a reminder for it: 2 Tablet once a day from a date ahead; back on 38. */
    private static AppDriver reminderFor(String name) {
        AppDriver app = medicines();
        addMedicine(app, name, "5mg");
        return remind(app.click("imgBack"), name);
    }

    /** From the reminders (38), the new reminder's form for the medicine picked from the list. */
    private static AppDriver reminderForm(AppDriver app, String name) {
        app.click("txtAddARecord");
        search(app, name);
        View row = app.row("recyclerView", name, "layoutDetails");
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        return app.waitFor(50);
    }

    /** From the reminders (38), a reminder for the medicine for "Me" (the member picker left closed). */
    private static AppDriver remind(AppDriver app, String name) {
        reminderForm(app, name).click("txtStartDate");
        pickDate(app, 2030, 0, 10);
        ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 0);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        app.click("txtStopDate");
        pickDate(app, 2030, 0, 20);
        ((Spinner) app.view("spinnerDosage")).setSelection(3);
        ((Spinner) app.view("spinnerMeasurement")).setSelection(2);
        ((Spinner) app.view("spinnerIntake")).setSelection(1);
        return app.waitFor(50).click("btnSubmit");
    }

    /** Submits the text in the list's search box, as a user finds a row among many. */
    private static void search(AppDriver app, String text) {
        ((android.widget.SearchView) app.view("searchView")).setQuery(text, true);
        app.waitFor(50);
    }

    private static void pickDate(AppDriver app, int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.findViewById(android.R.id.button1).performClick();
        app.waitFor(50);
    }

    /** Answers NO to the "no medicine yet, add one?" prompt when it shows. */
    private static void dismissPrompt(AppDriver app) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(android.R.id.button2).performClick();
            app.waitFor(50);
        }
    }

    /** A finger tapping a row (its swipe listener opens the row on a single tap). */
    private static void tap(AppDriver app, View row) {
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        app.waitFor(50);
    }

    /** A finger on the switch: pressed, then clicked (the adapter acts only on pressed changes). */
    private static void press(AppDriver app, View toggle) {
        toggle.setPressed(true);
        toggle.performClick();
        app.waitFor(50);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

}
