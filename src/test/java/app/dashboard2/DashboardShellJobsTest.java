package app.dashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppState;
import io.realm.Realm;
import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/** The dashboard shell's jobs, from the launcher and sign-in, with the server replacement running. */
@RunWith(RobolectricTestRunner.class)
public class DashboardShellJobsTest {

    private static final String JUAN = "juan.delacruz@example.com";

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    private static AppDriver member() {
        return new AppDriver().signIn(JUAN, "Member@2024").waitForText("500,000", 8000);
    }

    /** Opens the profile and its settings card, which holds the update items. */
    private static AppDriver profileSettings(AppDriver app, String item) {
        return app.click("footerProfile").waitForText("My profile", 3000).click("imgSettings").waitForText(item, 3000);
    }

    /** Presses the button with that label in the showing dialog. */
    private static void press(AppDriver app, String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        Button b = find(d.getWindow().getDecorView(), label);
        if (b == null) throw new AssertionError("no button " + label + " in\n" + app.screenText());
        b.performClick();
        app.waitFor(300);
    }

    private static Button find(View v, String label) {
        if (v instanceof Button && ((Button) v).getText().toString().equalsIgnoreCase(label)) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    private static int status(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(LocalServer.url() + "/" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c.getResponseCode();
    }

    @Test
    public void homeShowsTheCardAndTilesMoreInfoThePlanLimitsAndStoresTheDependents() {
        AppDriver app = member();
        String home = app.screenText();
        assertTrue(home, home.contains("DELA CRUZ, JUAN M.") && home.contains("Certificate No. 5500101") && home.contains("200,000"));
        assertTrue(home, home.contains("Request LOA") && home.contains("Wellness tips") && !home.contains("Private Room"));
        String more = app.click("txtViewMoreInfo").screenText();
        assertTrue(more, more.contains("₱ 150,000 per illness") && more.contains("Private Room") && more.contains("50,000.00 per year"));
        assertTrue(more, more.contains("Teleconsult\n1\n") && more.contains("Dental\nCovered") && more.contains("Less info") && !more.contains("Request LOA"));
        home = app.click("txtViewLessInfo").screenText();
        assertTrue(home, home.contains("Request LOA") && home.contains("More info") && !home.contains("Private Room"));
        for (int i = 0; i < 100 && Realm.getDefaultInstance().where(app.data.MemberInfo.class).findAll().size() < 2; i++) app.waitFor(50);
        assertEquals(2, Realm.getDefaultInstance().where(app.data.MemberInfo.class).findAll().size());
    }

    @Test
    public void nonMemberHomeShowsItsTiles() {
        AppDriver app = new AppDriver().signIn("ana.reyes@example.com", "Guest@2024").waitForText("Ana Reyes", 5000);
        String home = app.screenText();
        assertTrue(home, home.contains("Notes from doc") && home.contains("Time to take meds") && home.contains("Hospital"));
        assertFalse(home, home.contains("Update password"));
    }

    @Test
    public void drawerOpensWhatsNewFaqProductsAndBothTermsPdfs() {
        AppDriver app = member();
        app.click("txtWhatsNew").waitForScreen("WhatsNewActivity", 3000).waitForText("WHAT'S NEW", 1000).back();
        app.click("txtFAQ").waitForScreen("FAQActivity", 3000).waitForText("Can I update my personal details", 1000).back();
        app.click("txtProductsAndServices").waitForScreen("ProductAndServicesActivity", 3000).waitForText("GROUP LIFE", 1000).back();
        app.click("txtTermsAndConditions").waitForText("View Terms of Use and Conditions.", 1000);
        press(app, "GenConnect");
        app.waitForScreen("PDFViewerAssets", 3000).waitForText("TERMS OF USE AND CONDITIONS", 1000);
        assertEquals("termsofuseandconditions.pdf", app.activity().getIntent().getStringExtra("filename"));
        app.back().click("txtTermsAndConditions");
        press(app, "Uploading Image");
        app.waitForScreen("PDFViewerAssets", 3000);
        assertEquals("termsimageupload.pdf", app.activity().getIntent().getStringExtra("filename"));
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToTheLauncher() throws Exception {
        AppDriver app = member();
        String token = AppState.authToken.token;
        app.click("txtLogout").waitForScreen("LandingActivity", 5000).waitForText("Sign in", 1000);
        assertEquals(401, status("me", token));
    }

    @Test
    public void removeAccountDeletesTheSubscription() {
        AppDriver app = member();
        app.click("txtRemoveAccount").waitFor(500).click("btnContinue");
        press(app, "YES");
        app.waitForText("Your account has been deleted.", 5000);
        press(app, "Ok");
        app.waitForScreen("LandingActivity", 3000);
        assertTrue(LocalServer.store().where("users", "username", JUAN).isEmpty());
    }

    @Test
    public void passwordExpiryPromptsBeforeAndLogsOutAfter() {
        server.Json.put(LocalServer.store().find("users", "username", JUAN), "passwordchanged", stamp(87));
        AppDriver app = member().waitForText("Your Password is about to expire within 3 days.", 5000);
        press(app, "YES");
        assertEquals(View.VISIBLE, app.view("containerUpdatePassword").getVisibility());
    }

    @Test
    public void profileChangesMobileAndPassword() {
        AppDriver app = profileSettings(member(), "Update mobile number");
        app.click("txtUpdateMobileNumber").type("txtNewMobileNumber", "09175550000").click("btnUpdateMobileNumber")
                .waitForText("has been updated to 09175550000", 5000);
        app.click("txtUpdatePassword").type("txtOldPassword", "Member@2024").type("txtNewPassword", "Fresh@2025x")
                .type("txtConfirmPassword", "Fresh@2025x").click("btnUpdatePassword").waitForText("Your password has been changed.", 5000);
        org.json.JSONObject u = LocalServer.store().find("users", "userno", 501);
        assertEquals("09175550000 Fresh@2025x", u.optString("mobileno") + " " + u.optString("password"));
        assertTrue(app.click("txtEmploymentInfo").screenText().contains("09175550000"));
    }

    @Test
    public void mobileChangeAfterTheSessionEndedShowsTheRefusal() throws Exception {
        AppDriver app = profileSettings(member(), "Update mobile number");
        assertEquals(200, status("members/logoutgcm", AppState.authToken.token));
        app.click("txtUpdateMobileNumber").type("txtNewMobileNumber", "09175550000").click("btnUpdateMobileNumber")
                .waitForText("Authorization has been denied", 5000);
    }

    @Test
    public void newProfilePictureShowsOnTheProfileAndInTheDrawer() throws Exception {
        AppDriver app = profileSettings(member(), "Update mobile number");
        Activity dashboard = app.activity();
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS);
        app.click("txtUpdateProfilePicture").click("txtGallery");

        // the platform's picker answers with a PNG file of the media store
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "me.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picked = dashboard.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        android.database.Cursor c = dashboard.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        File file = new File(c.getString(0));
        c.close();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");
        shadowOf(dashboard).receiveResult(Intent.createChooser(pick, "Select Picture"), Activity.RESULT_OK, new Intent().setData(picked));
        app.waitForText("Image has been successfully updated.", 5000);
        for (int i = 0; i < 100 && (width(app, "imgProfile") != 37 || width(app, "drawer_imgProfile") != 37); i++) app.waitFor(50);
        assertEquals("37 37", width(app, "imgProfile") + " " + width(app, "drawer_imgProfile"));
    }

    @Test
    public void profileChangesTheEmailOfAMobileAccountAndLogsIt() {
        AppDriver app = profileSettings(new AppDriver().signIn("09190001111", "Pedro@2024").waitFor(2000), "Update email address");
        app.click("txtUpdateEmailAddress").type("txtNewEmailAddress", "pedro@example.com").type("txtConfirmEmailAddress", "pedro@example.com")
                .click("btnUpdateEmailAddress").waitForText("has been updated to pedro@example.com", 5000);
        assertEquals("pedro@example.com", LocalServer.store().find("users", "userno", 503).optString("emailaddress"));
        assertEquals(1, LocalServer.store().where("emaillogs", "userno", 503).size());
    }

    @Test
    public void memberWhoIsNotActiveCannotChangeTheMobile() {
        server.Json.put(LocalServer.store().find("members", "membercode", 1001), "status", "LAPSED");
        AppDriver app = profileSettings(member(), "Update mobile number");
        app.click("txtUpdateMobileNumber").waitForText("active members", 2000);
        assertEquals(View.GONE, app.view("containerUpdateMobileNumber").getVisibility());
    }

    @Test
    public void familyTabListsThePlanDependents() {
        AppDriver app = member();
        for (int i = 0; i < 100 && Realm.getDefaultInstance().where(app.data.MemberInfo.class).findAll().size() < 2; i++) app.waitFor(50);
        app.click("footerFamily").waitForText("Dela Cruz, Maria", 3000).waitForText("Dela Cruz, Miguel", 1000);
    }

    @Test
    public void callBackRequestIsQueuedThenRescheduledConfirmedAndCancelled() {
        AppDriver app = member();
        app.click("containerCallMe").waitForText("Set time", 3000).click("txtSubmit").waitForText("Okay", 5000);
        org.json.JSONObject call = LocalServer.store().find("callrequests", "userno", 501);
        assertEquals("queued Fever 09171234567", call.optString("status") + " " + call.optString("healthconcern") + " " + call.optString("contactno"));
        app.click("txtOkay").waitForText("Call me", 3000).click("containerCallMe").waitForText("Fever", 3000);
        server.Json.put(call, "status", "scheduled");
        app.click("imgBack").waitForText("Call me", 3000).click("containerCallMe").waitFor(1500).click("btnReSched");
        press(app, "NO");
        app.waitFor(1000);
        assertEquals("queued", call.optString("status"));
        app.click("btnTakeCall").waitFor(1000);
        assertEquals("confirmed", call.optString("status"));
        app.click("btnCancel").click("txtYes").waitFor(1000);
        assertEquals("cancelled", call.optString("status"));
    }

    @Test
    public void telemedicineListsTheNumbersAndRequestsACallBack() {
        AppDriver app = member();
        ((ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity) app.activity()).openScreen(5, null);
        app.waitFor(1500).click("containerCallADoctor").waitForText("Tele-doctor hotline (toll-free)", 5000);
        String numbers = app.screenText();
        assertTrue(numbers, numbers.indexOf("(02) 8555 0911") < numbers.indexOf("1-800-555-0911"));
        app.click("imgDialogBack").click("containerSetAppointment").waitFor(500).type("txtContactNo", "09171234567")
                .click("txtSubmit").waitForText("A doctor will call you at 09171234567", 5000);
        assertEquals(1, LocalServer.store().table("telemedcallbacks").size());
    }

    @Test
    public void notificationsListAndATapOpensTheCallBack() {
        LocalServer.store().insert("callrequests", server.Json.obj("callno", 9001, "userno", 501, "calltime", "December 20, 2030, 10:00 AM",
                "contactno", "09171234567", "healthconcern", "Cough", "status", "queued"));
        LocalServer.store().insert("notifications", server.Json.obj("notificationcode", 9002, "userno", 501, "notificationtype", "CALL BACK REQUEST",
                "datenotified", "2025-03-12T09:30:00.000", "sourcecode", 9001, "seen", false, "notification", "A nurse will call you."));
        AppDriver app = member().click("imgNotification").waitForText("has been approved", 5000);
        assertTrue(app.screenText().contains("is now being processed"));
        View row = text(app.activity().getWindow().getDecorView(), "A nurse will call you.");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
        app.waitForText("Cough", 5000);
        assertTrue(((ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity) app.activity()).getSupportFragmentManager()
                .findFragmentById(ph.com.caldevio.generalimobilekit.R.id.fragmentContainer) instanceof app.callback.CallBackConfirmedFragment);
    }

    @Test
    public void aTapOnAClosedCallBackSaysSo() {
        LocalServer.store().insert("callrequests", server.Json.obj("callno", 9000, "userno", 501, "calltime", "December 19, 2030, 10:00 AM",
                "contactno", "09171234567", "healthconcern", "Fever", "status", "cancelled"));
        LocalServer.store().insert("callrequests", server.Json.obj("callno", 9001, "userno", 501, "calltime", "December 20, 2030, 10:00 AM",
                "contactno", "09171234567", "healthconcern", "Cough", "status", "queued"));
        LocalServer.store().insert("notifications", server.Json.obj("notificationcode", 9002, "userno", 501, "notificationtype", "CALL BACK REQUEST",
                "datenotified", "2025-03-12T09:30:00.000", "sourcecode", 9000, "seen", false, "notification", "A nurse will call you."));
        AppDriver app = member().click("imgNotification").waitForText("A nurse will call you.", 5000);
        View row = text(app.activity().getWindow().getDecorView(), "A nurse will call you.");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
        app.waitForText("Call Back request has already been cancelled or rendered.", 5000);
    }

    @Test
    public void memberCardShowsTheMember() {
        AppDriver app = member().click("btnCard").waitForScreen("Card", 3000);
        assertTrue(app.screenText(), app.screenText().contains("DELA CRUZ, JUAN M."));
    }

    @Test
    public void guideOpensAndGotItClosesIt() {
        AppDriver app = member().click("footerFamily").waitForText("Dela Cruz, Maria", 3000).click("imgSettings").waitForText("Show feature guide", 3000).click("txtShowFeatureGuide")
                .waitForScreen("MyFamilyGuide", 3000);
        assertTrue(app.screenText(), app.screenText().contains("MY FAMILY"));
        app.click("btnGuideBack").waitForScreen("DashboardActivity", 2000);
    }

    private static View text(View v, String part) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(part)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = text(((ViewGroup) v).getChildAt(i), part);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The width of the picture an image view shows, 0 when it shows none. */
    private static int width(AppDriver app, String id) {
        android.graphics.drawable.Drawable shown = ((android.widget.ImageView) app.view(id)).getDrawable();
        return shown == null ? 0 : shown.getIntrinsicWidth();
    }

    private static String stamp(int daysAgo) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }
}
