package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import static org.junit.Assert.assertTrue;

import android.view.View;

import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/** "Create an account" on the launcher: the taken-address check, then registering, confirming and signing in. */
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
        new AppDriver().signIn("carla.santos@example.com", "Carla@2025");
    }

    private static void leave(View field) {
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }
}
