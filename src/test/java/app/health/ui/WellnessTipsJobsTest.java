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

    /** From the launcher, a diagnosis search for the term, until the match with its ICD code shows. */
    private static AppDriver diagnosisSearch(String term, String code) {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("txtWellnessTips").click("containerDiagnosis").type("txtSearch", term);
        ((TextView) app.view("txtSearch")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return app.waitFor(500).waitForText(code, 5000);
    }

    @Test
    public void diagnosisSearchListsMatchesAndResourcesOpenTheSite() {
        AppDriver app = diagnosisSearch("pharyngitis", "(J02.9)");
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
        AppDriver app = diagnosisSearch("hypertension", "(I10)");
        ((ListView) app.view("listView")).performItemClick(null, 0, 0);
        app.waitForScreen("HealthTipsWebview", 5000);
        assertEquals("https://medlineplus.gov/highbloodpressure.html", app.activity().getIntent().getStringExtra("url"));
    }
}
