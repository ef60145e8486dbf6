package app.notifications;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.attachment.image.ReimbursementDetailsFragment;
import app.loa.request.LoaRequestDetailsFragment;
import ph.com.caldevio.generalimobilekit.AppDriver;
import ph.com.caldevio.generalimobilekit.R;
import ph.com.caldevio.generalimobilekit.activity.initialactivity.DashboardActivity;
import server.LocalServer;

/** Tapping an LOA or a claim notification opens its details, from sign-in with the server replacement running. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    @Test
    public void tappingAnLoaOrAClaimNotificationOpensItsDetails() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024").waitForText("500,000", 8000);
        app.click("imgNotification").waitForText("has been approved", 5000);
        tap(app, "has been approved");
        app.waitForText("LOA-2025-0003", 5000);
        assertTrue(app.screenText(), current(app) instanceof LoaRequestDetailsFragment);
        assertTrue(app.screenText(), app.screenText().contains("April 10, 2025 - APPROVED"));
        app.back().waitForText("is now being processed", 5000);
        tap(app, "is now being processed");
        app.waitForText("March 9, 2025 (FOR PROCESSING)", 6000);
        assertTrue(app.screenText(), current(app) instanceof ReimbursementDetailsFragment);
    }

    private static Fragment current(AppDriver app) {
        return ((DashboardActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static void tap(AppDriver app, String part) {
        View row = text(app.activity().getWindow().getDecorView(), part);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
    }

    private static View text(View v, String part) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = text(((ViewGroup) v).getChildAt(i), part);
                if (f != null) return f;
            }
        }
        return null;
    }
}
