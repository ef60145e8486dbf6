package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/**
 * "Create an account" on the launcher: the taken-address check, then registering, confirming, signing in and verifying the
 * membership on the first access.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    @Test
    public void registerConfirmAndSignIn() throws Exception {
        AppDriver app = new AppDriver().launch().click("txtRegister").waitForScreen("PDFViewerAssets", 5000).back()
                .waitForScreen("RegisterActivity", 5000);
        app.type("txtEmailAddresOrMobile", "ana.reyes@example.com");
        leave(app.view("txtEmailAddresOrMobile"));
        app.waitForText("Email already exists.", 5000);

        app.type("txtLastname", "Santos").type("txtFirstname", "Carla").type("txtEmailAddresOrMobile", "carla.santos@example.com")
                .type("txtPassword", "Carla@2025").type("txtConfirmPassword", "Carla@2025").click("containerContinue")
                .waitForText("Great, we're getting you all setup.", 5000);
        assertTrue(LocalServer.store().find("users", "username", "carla.santos@example.com") != null);
        app.click("btnOk").waitForScreen("LandingActivity", 5000);

        // the mailed link confirms the address; then the new user signs in
        String mail = LocalServer.outbox().get(LocalServer.outbox().size() - 1);
        new URL(mail.substring(mail.indexOf("http"))).openStream().close();
        AppDriver first = new AppDriver().launch().type("txtUsername", "carla.santos@example.com").type("txtPassword", "Carla@2025")
                .click("btnSignIn").waitForText("one-time PIN", 5000);
        first.type("txtOtp", LocalServer.lastOtp("carla.santos@example.com")).click("btnVerifyOtp").waitForScreen("UpdateProfile", 10000);

        // the first access opens membership verification over the home screen; verifying links the membership
        assertEquals("carla.santos@example.com", first.activity().getIntent().getStringExtra("email"));
        first.type("txtCertificateNo", "5500301").type("txtBirthdate", "02101992").click("containerContinue")
                .waitForText("Your Account was successfully verified.", 5000);
        first.click("btnOk").waitForScreen("DashboardActivity", 5000);
        JSONObject carla = LocalServer.store().find("users", "username", "carla.santos@example.com");
        assertEquals("1201 false", carla.optInt("membercode") + " " + carla.optBoolean("firstaccess"));
    }

    private static void leave(View field) {
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }
}
