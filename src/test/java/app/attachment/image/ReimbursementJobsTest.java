package app.attachment.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowContentResolver;

import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/**
 * Reimbursement claims: the claim list, a claim's chat, files and receipts, the provider search and city list that
 * fill the claim form, and a new claim with a supporting file and an official receipt.
 */
@RunWith(RobolectricTestRunner.class)
public class ReimbursementJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    private static AppDriver tapRow(AppDriver app, String id, int n) {
        app.list(id).findViewHolderForAdapterPosition(n).itemView.performClick();
        return app.waitFor(500);
    }

    private static AppDriver choose(AppDriver app, String spinnerId, String item) {
        Spinner spinner = (Spinner) app.view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(item)) {
                spinner.setSelection(i, true);
                return app.waitFor(500);
            }
        }
        throw new AssertionError("no " + item + " in " + spinnerId);
    }

    /** Lets the screen's delayed steps (it works 500 ms after it shows its loading message) run, then the network. */
    private static AppDriver settle(AppDriver app) {
        return app.waitFor(2100);
    }

    /** The document picker's answer: a small file the user picked, handed to the screen that asked for it. */
    private static AppDriver pickFile(AppDriver app, String name) throws IOException {
        File file = new File(app.activity().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4 receipt".getBytes("UTF-8"));
        }
        List<Fragment> fragments = ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments();
        fragments.get(fragments.size() - 1).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return settle(app);
    }

    private static AppDriver openClaims(AppDriver app) {
        return app.click("containerSubmitReimbursement").waitForText("RC-2025-4101", 5000);
    }

    @Test
    public void claimShowsChatFilesAndReceipts() {
        AppDriver app = openClaims(new AppDriver().signIn("juan.delacruz@example.com", "Member@2024"));
        app.click("txtViewRecord").waitForText("Mabuhay Diagnostics Clinic", 5000).waitForText("Your documents are complete", 5000);
        // the message box shows on the chat tab: the post is awaited once the box is cleared, in the discussion
        settle(app.click("txtChat").type("txtMessageBox", "Sent the originals by courier").click("imgSend"))
                .waitForText("Sent the originals by courier", 5000);
        assertEquals("", ((android.widget.TextView) app.view("txtMessageBox")).getText().toString());
        List<JSONObject> posts = LocalServer.store().where("claimdiscussions", "sendimagecode", 4101);
        assertEquals("Sent the originals by courier", posts.get(posts.size() - 1).optString("discussion"));
        app.click("txtUploadedFiles").waitForText("Medical Certificate", 5000);
        app.click("txtOR").waitForText("OR-778812", 5000);
    }

    @Test
    public void providerSearchAndCityListFillTheClaimForm() {
        AppDriver app = openClaims(new AppDriver().signIn("juan.delacruz@example.com", "Member@2024"));
        app.click("imgAdd").waitFor(2000).click("txtHospitalClinic");
        ((SearchView) app.view("searchView")).setQuery("Mabuhay", true);
        app.waitFor(1500);
        tapRow(app, "recyclerView", 0).waitFor(1000);
        assertEquals("Mabuhay Diagnostics Clinic", ((android.widget.TextView) app.view("txtHospitalClinic")).getText().toString());
        app.click("txtHospitalClinic").click("imgSearch").waitForText("Makati City", 5000);
        tapRow(app, "recyclerView", 0).waitForText("St. Rafael Medical Center", 5000);
        tapRow(app, "recyclerView", 0).waitFor(1000);
        assertEquals("St. Rafael Medical Center", ((android.widget.TextView) app.view("txtHospitalClinic")).getText().toString());
    }

    @Test
    public void newClaimWithAFileAndAReceiptIsSavedAndOpened() throws IOException {
        AppDriver app = openClaims(new AppDriver().signIn("juan.delacruz@example.com", "Member@2024"));
        int before = LocalServer.store().table("reimbursements").size();
        app.click("imgAdd").waitFor(2000).click("btnDisclaimerOk").click("txtHospitalClinic");
        ((SearchView) app.view("searchView")).setQuery("Kalinga", true);
        app.waitFor(1500);
        tapRow(app, "recyclerView", 0).waitFor(1000);
        app.type("txtDateTransacted", new java.text.SimpleDateFormat("MMMM dd, yyyy", java.util.Locale.US).format(new java.util.Date()));
        settle(app.type("txtSearchComplaint", "Fev"));
        ((ListView) app.view("listView")).performItemClick(null, 0, 0);
        settle(app).click("txtGoToImage").waitForText("Please specify Benefit.", 3000);
        assertEquals(View.GONE, app.view("scrollViewAddImage").getVisibility());
        settle(choose(app, "spinnerBenefit", "Out-Patient"));
        app.click("txtGoToImage").waitFor(600);
        assertEquals(View.GONE, app.view("scrollViewDashboard").getVisibility());
        app.click("containerUploadAFile");
        choose(app, "spinnerTag", "Medical Certificate");
        pickFile(app, "certificate.pdf").click("txtSubmitImage").waitFor(600);
        app.click("txtGoToOR").waitFor(600);
        app.type("txtORNumber", "OR-5521").type("txtORDate", "March 10, 2025").click("txtAddORAmount");
        Spinner description = (Spinner) app.view("spinnerDescription");
        description.setSelection(1, true);
        app.waitFor(300).type("txtORAmount", "1200").click("txtSaveBreakdownOR").click("btnDisclaimerOk");
        app.click("txtUploadAFile");
        pickFile(app, "receipt.pdf").click("txtSubmitOR").waitFor(600);
        app.click("txtGoToSummary").waitFor(600).waitForText("1,200.00", 5000);
        ((CheckBox) app.view("checkbox")).setChecked(true);
        settle(settle(app.click("txtSubmit")));
        assertEquals(before + 1, LocalServer.store().table("reimbursements").size());
        JSONObject made = LocalServer.store().table("reimbursements").get(before);
        assertEquals(1001, made.optInt("membercode"));
        assertEquals(2004, made.optInt("providercode"));
        settle(app.click("btnSuccessOk")).waitForText("Kalinga Family Clinic", 5000).waitForText("1,200.00", 5000);
        assertTrue(app.screenText().contains("Uploaded files"));
    }

    /** A member with no payout account, through the gate's Yes; between the two banks the first account is forgotten. */
    @Test
    public void newPayoutAccountIsSavedWithTheDefaultMethodAndTheBanksCode() throws IOException {
        String[][] banks = {{"BANCO DE ORO", "BDO", "001122334455"}, {"BANK OF THE PHIL. ISLANDS", "BPI", "0099887766"}};
        AppDriver app = new AppDriver().signIn("09190001111", "Pedro@2024");
        for (String[] bank : banks) {
            if (bank != banks[0]) {
                app.click("txtLogout").waitForScreen("LandingActivity", 5000);
                LocalServer.reset();
                app.type("txtUsername", "09190001111").type("txtPassword", "Pedro@2024").click("btnSignIn")
                        .waitFor(2000).type("txtOtp", LocalServer.lastOtp("09190001111")).click("btnVerifyOtp").waitForScreen("DashboardActivity", 10000);
            }
            settle(app.click("containerSubmitReimbursement").waitFor(2000).click("imgAdd").waitForText("add your payout details now?", 3000).click("btnYes"));
            choose(app, "spinnerPaymentDetails", bank[0]);
            app.type("txtAccountNumber", bank[2]).type("txtAccountName", "PEDRO L SANTOS").type("txtPrincipalEmail", "pedro.santos@example.com");
            pickFile(app.click("containerUploadAFile"), "passbook.pdf");
            ((CheckBox) app.view("checkbox")).setChecked(true);
            settle(settle(app.waitFor(500).waitForScreen("PDFViewerAssets", 3000).back().click("txtSubmit")));
            JSONObject saved = LocalServer.store().find("paymentinfo", "owner_code", "MEM-5500201");
            assertEquals("ACA", saved.optString("payment_method_code"));
            assertEquals(bank[1], saved.optString("payment_detail_code"));
        }
    }

    /** A photo wider than 1280 pixels, picked for a receipt from the document picker, keeps its shape. */
    @Test
    public void wideReceiptPhotoKeepsItsAspectRatio() {
        AppDriver app = openClaims(new AppDriver().signIn("juan.delacruz@example.com", "Member@2024"));
        app.click("txtViewRecord").waitForText("Mabuhay Diagnostics Clinic", 5000);
        tapRow(app.click("txtOR").waitForText("OR-778812", 5000), "recyclerViewOR", 0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
        ShadowContentResolver resolver = Shadows.shadowOf(app.activity().getContentResolver());
        resolver.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        resolver.setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return "receipt.png"; }
        });
        List<Fragment> fragments = ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments();
        fragments.get(fragments.size() - 1).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
        settle(app);
        List<JSONObject> files = LocalServer.store().table("files");
        byte[] sent = java.util.Base64.getDecoder().decode(files.get(files.size() - 1).optString("base64"));
        Bitmap stored = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(1280, stored.getWidth());
        assertEquals(640, stored.getHeight());
    }
}
