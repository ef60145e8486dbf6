package app.loa.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ph.com.caldevio.generalimobilekit.AppDriver;
import ph.com.caldevio.generalimobilekit.R;
import server.LocalServer;

/** LOA requests: the list, a new request for a dependent, cancelling by swipe, and a request's details. */
@RunWith(RobolectricTestRunner.class)
public class LoaRequestJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Row n of a list, laid out first. */
    private static View row(AppDriver app, String listId, int n) {
        return app.list(listId).findViewHolderForAdapterPosition(n).itemView;
    }

    /** A finger moving from x0 to x1 across the view (a tap when they are equal). */
    private static void touch(View v, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 20, 0));
        if (x0 != x1) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, 20, 0));
    }

    private static AppDriver answer(AppDriver app, int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        return app.waitFor(500);
    }

    private static AppDriver chooseDependent(AppDriver app, String listId, int n) {
        row(app, listId, n).findViewById(R.id.rbnDependentName).performClick();
        return app.waitFor(500);
    }

    /** From the launcher to the member's LOA list. */
    private static AppDriver loaList() {
        return new AppDriver().signIn("juan.delacruz@example.com", "Member@2024").click("containerRequestLOA").waitForText("Pasig Valley Hospital", 5000);
    }

    @Test
    public void settingsOfferTipsAndTipsShowTheFirstBubble() {
        AppDriver app = loaList();
        String settings = app.click("imgSettings").screenText();
        assertTrue(settings, settings.contains("Show tips") && !settings.contains("Tap Add to request a new LOA."));
        app.click("txtShowTips").waitForText("Tap Add to request a new LOA.", 5000);
    }

    @Test
    public void newRequestForADependentIsListedAndCancelledBySwipe() {
        AppDriver app = loaList();
        app.click("imgAdd").waitForText("Mabuhay Diagnostics Clinic", 5000);
        row(app, "recyclerView", 0).performClick();
        app.waitFor(500).waitForText("Date of visit", 5000);
        app.click("txtLOAFor");
        chooseDependent(app, "recyclerViewDependent", 1).type("txtSearchComplaint", "Fever").click("txtSubmit").waitFor(1000);
        JSONObject made = LocalServer.store().table("loas").get(LocalServer.store().table("loas").size() - 1);
        assertEquals(1002, made.optInt("membercode"));
        assertEquals("QUEUED", made.optString("status"));
        app.click("txtOk").waitForText("E-3103", 5000).click("containerFilter");
        chooseDependent(app, "recyclerViewDependent", 1).waitForText("E-" + made.optInt("loacode"), 5000);
        View newRow = row(app, "recyclerView", 0);
        touch(newRow, 900, 100);
        newRow.findViewById(R.id.linearCancel).performClick();
        answer(app, DialogInterface.BUTTON_POSITIVE).waitForText("has been cancelled", 5000);
        answer(app, DialogInterface.BUTTON_POSITIVE).waitForText("CANCELLED", 5000);
        assertEquals("CANCELLED", LocalServer.store().find("loas", "loacode", made.optInt("loacode")).optString("status"));
    }

    /** From the launcher to the details of the dependent's queued LOA E-3102. */
    private static AppDriver queuedLoaDetails() {
        AppDriver app = loaList().click("containerFilter");
        chooseDependent(app, "recyclerViewDependent", 1).waitForText("E-3102", 5000);
        touch(row(app, "recyclerView", 0), 300, 300);
        return app.waitForText("April 2, 2025 - QUEUED", 5000);
    }

    @Test
    public void detailsShowInfoChatQrChangeAndCancelWhileQueued() {
        AppDriver app = queuedLoaDetails();
        app.click("imgQR");
        assertEquals(View.VISIBLE, app.view("containerQRCode").getVisibility());
        assertTrue(((android.widget.ImageView) app.view("imgQRCode")).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        app.click("containerQRCode").click("txtChat").waitForText("signed by your doctor", 5000);
        app.type("txtMessageBox", "Uploaded it this morning").click("imgSend").waitForText("Uploaded it this morning", 5000);
        app.click("btnChange").waitForText("Fever", 5000).click("txtHospitalClinic").waitForText("NEARBY PROVIDERS", 5000).waitForText("Kalinga Family Clinic", 5000);
        row(app, "recyclerView", 0).performClick();
        app.waitFor(1000).waitForText("Botica Bayan Pharmacy", 5000).click("imgBack").waitForText("April 2, 2025 - QUEUED", 5000);
        app.click("btnCancel");
        answer(app, DialogInterface.BUTTON_POSITIVE).waitForText("has been cancelled", 5000);
        assertEquals("CANCELLED", LocalServer.store().find("loas", "loacode", 3102).optString("status"));
    }

    @Test
    public void nearbyProvidersAreMeasuredFromTheDeviceNearestFirstWithinTheRadius() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(14.58);
        here.setLongitude(121.06);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppDriver app = loaList();
        app.click("imgAdd").waitForText("Mabuhay Diagnostics Clinic", 5000);
        row(app, "recyclerView", 4);
        String list = app.screenText();
        assertTrue(list, list.contains("Mabuhay Diagnostics Clinic\n8 Shaw Boulevard, Pasig City\n0.25 km away"));
        assertTrue(list, list.indexOf("Mabuhay") < list.indexOf("Pasig Valley") && list.indexOf("Pasig Valley") < list.indexOf("Kalinga"));
        assertTrue(list, !list.contains("Our Lady of Peace")); // 10.8 km away
    }

    @Test
    public void loaValidationLeadsFromTheChangeFormToTelemedicine() {
        AppDriver app = queuedLoaDetails().click("btnChange").waitForText("Fever", 5000);
        ((Spinner) app.view("spinnerReasonForRequest")).setSelection(0);
        assertEquals(View.VISIBLE, app.waitFor(500).view("containerValidation").getVisibility());
        app.click("txtYes").waitFor(1500).click("containerCallADoctor").waitForText("Tele-doctor hotline (toll-free)", 5000);
    }

    @Test
    public void anOthersRequestIsChangedWithItsTypedComplaint() {
        AppDriver app = loaList();
        app.click("imgAdd").waitForText("Mabuhay Diagnostics Clinic", 5000);
        row(app, "recyclerView", 0).performClick();
        app.waitFor(500).waitForText("Date of visit", 5000);
        ((Spinner) app.view("spinnerReasonForRequest")).setSelection(3);
        app.waitFor(500).type("txtChiefComplaint", "Migraine").click("txtSubmit").waitFor(1000);
        JSONObject made = LocalServer.store().table("loas").get(LocalServer.store().table("loas").size() - 1);
        app.click("txtOk").waitForText("E-" + made.optInt("loacode"), 5000);
        touch(row(app, "recyclerView", 0), 300, 300);
        app.waitForText(" - QUEUED", 5000).click("btnChange").waitForText("Migraine", 5000);
        app.type("txtChiefComplaint", "Migraine since Monday").click("txtSubmit").waitFor(1000);
        assertEquals("Migraine since Monday", LocalServer.store().find("loas", "loacode", made.optInt("loacode")).optString("otherdiagnosis"));
    }
}
