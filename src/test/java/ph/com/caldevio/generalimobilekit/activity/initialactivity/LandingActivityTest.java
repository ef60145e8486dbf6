package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppState;
import app.config.Paging;
import app.hospital.HospitalListFragment;
import app.hospital.LookForHospitalFragment;
import app.hospital.ProviderDetailsFragment;
import ph.com.caldevio.generalimobilekit.R;
import server.LocalServer;

/**
 * The launcher against the server replacement: sign-in with the texted one-time PIN, a refused
 * password, forgot password by e-mail and by mobile, the push extras, and the provider search.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {

    static final String MEMBER = "juan.delacruz@example.com";
    static final String MOBILE_USER = "09190001111";

    LandingActivity activity;

    @BeforeClass
    public static void startServer() {
        System.setProperty("app.server.url", LocalServer.start(0));
    }

    @Before
    public void launch() {
        LocalServer.reset();
        AppState.authToken = null;
        AppState.profile = null;
        AppState.memberInfo = null;
        activity = Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    @Test
    public void signInWithPinOpensDashboardWithProfileAndMember() {
        type(R.id.txtUsername, MEMBER);
        type(R.id.txtPassword, "Member@2024");
        click(R.id.btnSignIn);
        waitFor(() -> visible(R.id.containerOtp));
        assertTrue(dialogMessage().contains("one-time PIN"));
        closeDialog();

        type(R.id.txtOtp, LocalServer.lastOtp(MEMBER));
        click(R.id.btnVerifyOtp);
        waitFor(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(AppState.authToken.token);
        assertEquals(501, AppState.profile.userNo);
        assertEquals(1001, AppState.memberInfo.memberCode);
        assertEquals("ACTIVE", AppState.memberInfo.status);
    }

    @Test
    public void wrongPinIsRefusedAndStaysOnLanding() {
        type(R.id.txtUsername, MEMBER);
        type(R.id.txtPassword, "Member@2024");
        click(R.id.btnSignIn);
        waitFor(() -> visible(R.id.containerOtp));
        closeDialog();
        String pin = LocalServer.lastOtp(MEMBER);
        type(R.id.txtOtp, pin.equals("000000") ? "111111" : "000000");
        click(R.id.btnVerifyOtp);
        waitFor(() -> !visible(R.id.containerLoading));

        assertTrue(dialogMessage().contains("PIN is incorrect"));
        assertTrue(!activity.isFinishing());
        assertEquals(null, AppState.profile);
    }

    @Test
    public void wrongPasswordShowsTheReason() {
        type(R.id.txtUsername, MEMBER);
        type(R.id.txtPassword, "wrong");
        click(R.id.btnSignIn);
        waitFor(() -> !visible(R.id.containerLoading));

        assertEquals("The username or password is incorrect.", dialogMessage());
        assertTrue(!visible(R.id.containerOtp));
    }

    @Test
    public void forgotPasswordByEmailSendsALink() {
        click(R.id.lblForgotPassword);
        assertTrue(visible(R.id.containerForgotPassword));
        type(R.id.txtForgotPassword, MEMBER);
        click(R.id.btnSendResetPassword);
        waitFor(() -> !visible(R.id.containerLoading));

        assertEquals("The reset password link has been sent to your email address.", dialogMessage());
        closeDialog();
        assertTrue(!visible(R.id.containerForgotPassword));
        assertTrue(LocalServer.outbox().get(LocalServer.outbox().size() - 1).contains("resetpasswordlink"));
    }

    @Test
    public void forgotPasswordByMobileResetsWithThePin() {
        click(R.id.lblForgotPassword);
        type(R.id.txtForgotPassword, MOBILE_USER);
        click(R.id.btnSendResetPassword);
        waitFor(() -> !visible(R.id.containerLoading));
        assertEquals(MOBILE_USER, activity.lastUsername);
        closeDialog();
        assertTrue(visible(R.id.containerResetPassword));

        type(R.id.txtResetOtp, LocalServer.lastOtp(MOBILE_USER));
        type(R.id.txtNewPassword, "Newpass@2025");
        type(R.id.txtConfirmNewPassword, "Newpass@2025");
        click(R.id.btnResetPassword);
        waitFor(() -> !visible(R.id.containerLoading));
        assertTrue(dialogMessage().contains("password has been changed"));
        closeDialog();

        // the new password signs in (the PIN step follows)
        type(R.id.txtPassword, "Newpass@2025");
        click(R.id.btnSignIn);
        waitFor(() -> visible(R.id.containerOtp));
    }

    @Test
    public void pushExtrasAreKeptForTheDashboard() {
        Intent intent = new Intent().putExtra("notificationType", 3).putExtra("category_no", 77);
        Robolectric.buildActivity(LandingActivity.class, intent).setup();
        assertEquals(3, Paging.getNotificationType());
        assertEquals(77, Paging.getNotificationCode());
    }

    @Test
    public void providerSearchListsCitiesProvidersAndDetails() {
        click(R.id.txtLookForHospital);
        assertTrue(visible(R.id.fragmentContainer));
        assertTrue(currentFragment() instanceof LookForHospitalFragment);
        waitFor(() -> cities() != null && cities().getAdapter() != null && !visible(R.id.containerLoading));
        assertTrue(cities().getAdapter().getItemCount() > 0);

        tapFirstRow(cities());
        assertTrue(currentFragment() instanceof HospitalListFragment);
        waitFor(() -> !visible(R.id.containerLoading));
        assertTrue(cities().getAdapter().getItemCount() > 0);

        tapFirstRow(cities());
        assertTrue(currentFragment() instanceof ProviderDetailsFragment);
        waitFor(() -> text(R.id.txtContactDetails).length() > 0);
        assertEquals("St. Rafael Medical Center\n123 Ayala Avenue, Makati City\nTelephone: (02) 8555 2001",
                text(R.id.txtProviderName) + "\n" + text(R.id.txtAddress) + "\n" + text(R.id.txtContactDetails));
        activity.onBackPressed();
        idle();
        assertTrue(currentFragment() instanceof HospitalListFragment);
        waitFor(() -> !visible(R.id.containerLoading));

        activity.onBackPressed();
        idle();
        assertTrue(currentFragment() instanceof LookForHospitalFragment);
        activity.onBackPressed();
        idle();
        assertTrue(!visible(R.id.fragmentContainer));
    }

    // ---- helpers ----

    Fragment currentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static void tapFirstRow(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        idle();
    }

    RecyclerView cities() {
        Fragment f = currentFragment();
        return f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.recyclerView);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void closeDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
