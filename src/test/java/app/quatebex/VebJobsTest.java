package app.quatebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/**
 * Voluntary enrolment of dependents (VEB): from the home tile, a regular package for a dependent through the cart,
 * the enrolled members with their coverage, and a prepaid (sachet) enrolment up to its payment form.
 */
@RunWith(RobolectricTestRunner.class)
public class VebJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    private static AppDriver choose(AppDriver app, String spinnerId, String item) {
        Spinner spinner = (Spinner) app.view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(item)) {
                spinner.setSelection(i, true);
                return app.waitFor(1500);
            }
        }
        throw new AssertionError("no " + item + " in " + spinnerId);
    }

    private static JSONObject enrollee(String firstName) {
        for (JSONObject e : LocalServer.store().where("vebenrollees", "principalcode", 1001)) {
            if (e.optString("firstname").equalsIgnoreCase(firstName)) return e;
        }
        return null;
    }

    /**
     * Home tile, product, benefits, then the insured, the first package and any riders (pairs of a rider and a plan its
     * summary shows), added to the cart and confirmed.
     */
    private static AppDriver enrol(AppDriver app, String product, String insured, String spinnerId, String choice, String... riders) {
        app.click("containerVEB").click(product).waitForText(product.equals("containerRegular") ? "Who can be enrolled" : "Purchase now", 5000);
        app.click("btnPurchaseNow").waitFor(2500);
        assertEquals(View.GONE, app.view("btnNext").getVisibility());
        choose(app, "spinnerInsured", insured);
        choose(app, spinnerId, choice);
        app.click("btnAddToCart");
        for (int i = 0; i < riders.length; i += 2) {
            choose(app, "spinnerRider" + (i / 2 + 1), riders[i]).waitForText(riders[i + 1], 5000).click("btnAddToCart");
        }
        app.click("btnNext").waitFor(2500);
        app.click("btnProceed").waitFor(2500);
        assertEquals("CONFIRM ENROLLMENT", ((Button) app.view("btnConfirmEnrollment")).getText().toString());
        assertEquals(View.GONE, app.view("containerPaymentDetails").getVisibility());
        return app.click("btnConfirmEnrollment").click("txtDisclaimerOk").click("txtConfirmOk").waitFor(2500);
    }

    @Test
    public void regularPackageForADependentIsEnrolledAndListedWithItsCoverage() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        enrol(app, "containerRegular", "Dela Cruz, Maria S.", "spinnerBenefitPackage", "Family Health Package A");
        JSONObject maria = enrollee("Maria");
        assertNotNull("Maria is enrolled", maria);
        assertEquals(1, maria.optInt("accounttype"));
        assertEquals(501, maria.optInt("product"));
        assertEquals(1002, maria.optInt("membercode"));
        app.click("txtOk").waitForText("Submit reimbursement", 5000);
        app.click("containerVEB").click("txtRegularEnrollees").waitForText("Dela Cruz, Maria", 5000);
        app.click("btnManageQuatebex").waitFor(2500);
        app.list("recyclerView").findViewHolderForAdapterPosition(1).itemView.performClick();
        app.waitFor(2500);
        app.list("recyclerViewSummary");
        app.waitForText("Family Health Package A", 5000).waitForText("In-Patient Care", 5000);
    }

    @Test
    public void secondRiderIsPricedAsTheOneChosenInItsOwnRow() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        enrol(app, "containerRegular", "Dela Cruz, Maria S.", "spinnerBenefitPackage", "Family Health Package A",
                "Optical Rider", "Eyeglasses Allowance", "Telemedicine Rider", "Telemedicine Consultations");
        JSONObject maria = enrollee("Maria");
        assertNotNull("Maria is enrolled", maria);
        // both riders are stored, in the order their plan replies came back
        int first = maria.optInt("rider1"), second = maria.optInt("rider2");
        assertEquals("512 513", Math.min(first, second) + " " + Math.max(first, second));
        // package 6,000 + 9,000, Optical 900, Telemedicine 600
        assertEquals(16500, maria.optDouble("totalpremium"), 0.001);
    }

    /** From the launcher to the regular products' choice of the insured. */
    private static AppDriver regularPurchase() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("containerVEB").click("containerRegular").waitForText("Who can be enrolled", 5000);
        return app.click("btnPurchaseNow").waitFor(2500);
    }

    /** The insured and package chosen, added and taken to the cart, then to its list of enrollees. */
    private static AppDriver addToCart(AppDriver app, String insured, String choice) {
        choose(app, "spinnerInsured", insured);
        choose(app, "spinnerBenefitPackage", choice);
        app.click("btnAddToCart").click("btnNext").waitFor(2500);
        return app.click("btnProceed").waitFor(2500).click("btnManageQuatebex").waitFor(2500);
    }

    /** A finger drawing the cart's first row off to the left, which opens that entry for editing. */
    private static AppDriver swipeFirstRow(AppDriver app) {
        RecyclerView cart = app.list("recyclerView");
        long t = SystemClock.uptimeMillis();
        for (int x = 1000, i = 0; x >= 0; x -= 100, i++) {
            cart.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : x == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, 30, 0));
        }
        return app.waitFor(2500);
    }

    @Test
    public void editingADependentFromTheFormKeepsItsOwnRelationship() {
        AppDriver app = regularPurchase();
        choose(app, "spinnerInsured", "Other Dependents");
        choose(app, "spinnerRelationship", "Parent");
        choose(app, "spinnerCivilStatus", "Widower");
        choose(app, "spinnerGender", "Male");
        app.type("txtFirstName", "Ramon").type("txtMiddleName", "Santos").type("txtLastName", "Dela Cruz").type("txtBirthDate", "04/12/1956");
        app.click("btnAddDependent");
        addToCart(app, "Dela Cruz, Ramon", "Family Health Package A").click("containerAdd").waitFor(2500);
        addToCart(app, "Dela Cruz, Maria S.", "Family Health Package B");
        swipeFirstRow(app);
        choose(app, "spinnerBenefitPackage", "Family Health Package A");
        app.click("btnAddToCart").click("btnNext").waitFor(2500);
        app.click("btnProceed").waitFor(2500).click("btnManageQuatebex").waitFor(2500);
        assertEquals("Parent", ((TextView) app.row("recyclerView", "Ramon", "txtRelation")).getText().toString());
    }

    @Test
    public void editingTheFirstOfTwoInsuredShowsItsOwnPlansAndTotal() {
        AppDriver app = regularPurchase();
        addToCart(app, "Dela Cruz, Maria S.", "Family Health Package A").click("containerAdd").waitFor(2500);
        addToCart(app, "Dela Cruz, Miguel S.", "Family Health Package B");
        swipeFirstRow(app);
        choose(app, "spinnerInsured", "Dela Cruz, Maria S.");
        choose(app, "spinnerBenefitPackage", "Family Health Package A");
        app.click("btnAddToCart").click("btnNext").waitFor(2500);
        assertEquals("\u20b115,000.00", ((TextView) app.view("txtTotal")).getText().toString());
    }

    @Test
    public void prepaidEnrolmentLeadsToThePaymentForm() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        int payments = LocalServer.store().table("vebpayments").size();
        enrol(app, "containerSachet", "Dela Cruz, Miguel S.", "spinnerCoverage", "3 months");
        JSONObject miguel = enrollee("Miguel");
        assertNotNull("Miguel is enrolled", miguel);
        assertEquals(3, miguel.optInt("accounttype"));
        assertEquals(2, miguel.optInt("coverage"));
        app.click("txtOk").click("txtOkPaymentGateway");
        assertEquals("UPLOAD PAYMENT DETAILS", ((Button) app.view("btnConfirmEnrollment")).getText().toString());
        app.click("btnConfirmEnrollment");
        assertEquals(View.VISIBLE, app.view("containerPaymentDetails").getVisibility());
        app.click("btnSave").waitForText("Please specify payment facility.", 5000);
        assertEquals(payments, LocalServer.store().table("vebpayments").size());
    }

    @Test
    public void sachetMembersShowThePremiumTheCartCharged() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        enrol(app, "containerSachet", "Dela Cruz, Miguel S.", "spinnerCoverage", "6 months");
        app.click("txtOk").click("txtOkPaymentGateway").back().waitFor(1500);
        app.click("txtSachetEnrollees").waitForText("Dela Cruz, Miguel", 5000).waitForText("₱2,000.00", 5000);
    }
}
