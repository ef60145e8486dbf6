package app.hospitals;

import static org.junit.Assert.assertTrue;

import android.widget.SearchView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/** The provider finder: cities, a city's providers, a provider's details, and a search by name. */
@RunWith(RobolectricTestRunner.class)
public class ProviderFinderJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    /** Waits until the list, laid out, shows the text. */
    private static AppDriver listShows(AppDriver app, String text) {
        for (int i = 0; i < 50 && !app.screenText().contains(text); i++) {
            app.waitFor(100);
            app.list("recyclerView");
        }
        return app.waitForText(text, 100);
    }

    private static AppDriver tapRow(AppDriver app, int n) {
        app.list("recyclerView").findViewHolderForAdapterPosition(n).itemView.performClick();
        return app.waitFor(500);
    }

    @Test
    public void cityListDetailsAndNameSearch() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("containerLookForHospital").waitForText("Makati City", 5000);
        tapRow(app, 0);
        listShows(app, "St. Rafael Medical Center");
        String details = tapRow(app, 0).waitForText("Ms. Carla Bautista", 5000).screenText();
        assertTrue(details, details.contains("St. Rafael Medical Center\n") && details.contains("123 Ayala Avenue, Makati City\nTelephone: (02) 8555 2000"));
        app.back().back().waitForText("Makati City", 5000);
        ((SearchView) app.view("searchView")).setQuery("Kalinga", true);
        listShows(app.waitFor(500), "Kalinga Family Clinic");
    }
}
