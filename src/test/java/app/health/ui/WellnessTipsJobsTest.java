package app.health.ui;

import static org.junit.Assert.assertEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/** Wellness tips: the health tips feed, the diagnosis (ICD) search and its topic look-up, and the resources on the web. */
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

    @Test
    public void healthTipsListTheFeedAndATipOpensItsPage() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("txtWellnessTips").click("containerHealthTips").waitForText("Walk a little more every day", 5000);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -9);
        app.waitForText("Sleep better tonight", 1000).waitForText(new SimpleDateFormat("MMMM dd, yyyy").format(day.getTime()), 1000);
        ((RecyclerView) app.view("recyclerView")).findViewHolderForAdapterPosition(1).itemView.performClick();
        app.waitForScreen("HealthTipsWebview", 5000);
        assertEquals("https://www.webmd.com/fitness-exercise/", app.activity().getIntent().getStringExtra("url"));
    }

    @Test
    public void aTappedDiagnosisOpensItsTopicPage() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("txtWellnessTips").click("containerDiagnosis").type("txtSearch", "hypertension");
        ((TextView) app.view("txtSearch")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.waitFor(500).waitForText("(I10)", 5000);
        ((ListView) app.view("listView")).performItemClick(null, 0, 0);
        app.waitForScreen("HealthTipsWebview", 5000);
        assertEquals("https://medlineplus.gov/highbloodpressure.html", app.activity().getIntent().getStringExtra("url"));
    }
}
