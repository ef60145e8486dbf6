package ph.com.caldevio.generalimobilekit.activity.initialactivity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import ph.com.caldevio.generalimobilekit.AppDriver;
import ph.com.caldevio.generalimobilekit.R;
import server.Json;
import server.LocalServer;

/** A non-member's settings: linking a membership ("existing member"), then signing in again; a new password. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    @Test
    public void certificateAndBirthDateLinkTheMembershipAndLogOut() {
        AppDriver app = new AppDriver().signIn("ana.reyes@example.com", "Guest@2024").click("imgSettings");
        tapMenuItem(app, "I am an existing member");
        app.waitFor(50).waitForScreen("UpdateProfile", 5000);

        app.type("txtCertificateNo", "5500301").type("txtBirthdate", "01101992").click("containerContinue")
                .waitForText("do not match our records", 5000);
        app.type("txtBirthdate", "02101992").click("containerContinue")
                .waitForText("Your Account was successfully verified.", 5000);
        app.click("btnOk").waitForScreen("LandingActivity", 5000);
        assertEquals(1201, LocalServer.store().find("users", "username", "ana.reyes@example.com").optInt("membercode"));
    }

    @Test
    public void newPasswordPassesTheNextPasswordExpiryCheck() {
        AppDriver app = new AppDriver().signIn("ana.reyes@example.com", "Guest@2024").click("imgSettings");
        tapMenuItem(app, "Update password");
        View form = ((DashboardActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        ((TextView) form.findViewById(R.id.txtOldPassword)).setText("Guest@2024");
        ((TextView) form.findViewById(R.id.txtNewPassword)).setText("Fresh@2025y");
        ((TextView) form.findViewById(R.id.txtConfirmPassword)).setText("Fresh@2025y");
        form.findViewById(R.id.btnUpdatePassword).performClick();
        app.waitForText("Your password has been changed.", 5000);

        // the home screen opens again (as a reminder's notification opens it) and checks the password, now 87 days old
        Json.put(LocalServer.store().find("users", "username", "ana.reyes@example.com"), "passwordchanged",
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() - 87 * 86400000L)));
        app.activity().startActivity(new Intent(app.activity(), DashboardActivity.class));
        app.waitFor(50).waitForText("Your Password is about to expire within 3 days.", 5000);
    }

    /** Taps the item of the showing pop-up menu (a list in its own window) that has that title. */
    private static void tapMenuItem(AppDriver app, String title) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(app.activity().getWindowManager())).getViews()) {
            ListView list = find(root);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                    list.performItemClick(null, i, 0);
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
