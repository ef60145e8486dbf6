package app.health.ui;

import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/** Wellness tips: the diagnosis (ICD) search and the resources on the web. */
@RunWith(RobolectricTestRunner.class)
public class WellnessTipsJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    @Test
    public void diagnosisSearchListsMatchesAndResourcesOpenTheSite() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("txtWellnessTips").click("containerDiagnosis").type("txtSearch", "pharyngitis");
        ((TextView) app.view("txtSearch")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitFor(500).waitForText("(J02.9)", 5000);
        app.back().click("containerHealthAndWellness").click("imgNIH").waitForScreen("WellnessWebActivity", 5000);
    }
}
