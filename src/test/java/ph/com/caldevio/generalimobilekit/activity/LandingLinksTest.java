package ph.com.caldevio.generalimobilekit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ph.com.caldevio.generalimobilekit.AppDriver;
import ph.com.caldevio.generalimobilekit.R;

/** The launcher's FAQ and privacy policy links. */
@RunWith(RobolectricTestRunner.class)
public class LandingLinksTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Test
    public void faqListsEntriesAndExpandsOne() {
        AppDriver app = new AppDriver().launch().click("txtFaq").waitForScreen("LandingFAQActivity", 5000);
        RecyclerView list = (RecyclerView) app.view("recyclerView");
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        assertEquals(14, list.getAdapter().getItemCount());
        assertTrue(app.screenText().contains("I forgot my password. What do I do?"));
        ExpandableLayout first = list.getChildAt(0).findViewById(R.id.expandableLayout);
        assertTrue(!first.isExpanded());

        list.getChildAt(0).findViewById(R.id.txtQuestion).performClick();
        assertTrue(first.isExpanded());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.txtAnswer)).getText().toString().startsWith("Not to worry"));
    }

    @Test
    public void privacyPolicyLoadsThePolicyPage() {
        AppDriver app = new AppDriver().launch().click("txtPrivacyPolicy").waitForScreen("PrivacyPolicy", 5000);
        assertEquals("https://www.insurer.example/privacy-policy/", shadowOf((WebView) app.view("webviewServices")).getLastLoadedUrl());
    }
}
