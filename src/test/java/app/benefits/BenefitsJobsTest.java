package app.benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/** The benefit screens a member opens from the dashboard: medical, life, excess, availment history. */
@RunWith(RobolectricTestRunner.class)
public class BenefitsJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    /** Taps row n of the screen's list. */
    private static AppDriver tapRow(AppDriver app, String listId, int n) {
        app.list(listId).findViewHolderForAdapterPosition(n).itemView.performClick();
        return app.waitFor(300);
    }

    @Test
    public void medicalBenefitsLeadToConsumptionGroupsLimitsAndClaimLines() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("containerMedicalBenefit").waitForText("200,000/Php", 5000);
        app.list("recyclerView"); // the rows below the screen's edge, as the list scrolls
        assertTrue(app.screenText().contains("Dental Care"));
        tapRow(app, "recyclerView", 0).waitForText("In-Patient", 5000);   // MBL -> consumption history
        tapRow(app, "recyclerView", 0).waitForText("Our Lady Of Peace", 5000); // -> intervening group
        app.back().back().waitForText("200,000/Php", 5000);
        tapRow(app, "recyclerView", 1).waitForText("Mabuhay Diagnostics", 5000); // ABL -> benefit limit
        tapRow(app, "recyclerView", 0).waitForScreen("ClaimDescription", 5000).waitForText("Tooth filling", 5000);
    }

    @Test
    public void lifeAndExcessBenefitsShowTheirRows() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("containerLifeBenefit").waitForText("Accidental Death", 5000);
        app.back().click("containerExcessOfBenefits").waitForText("CS-2024-1107", 5000);
        assertTrue(app.screenText().contains("5,000.00"));
    }

    @Test
    public void availmentHistorySortsAndFollowsTheChosenDependent() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("containerAvailmentHistory").waitForText("CS-2025-0305", 5000);
        app.list("recyclerView");
        assertTrue(app.screenText().indexOf("CS-2025-0305") < app.screenText().indexOf("CS-2024-1107"));
        app.click("containerSort").click("txtSortDateAvailed").click("txtOldestDateAvailed");
        app.list("recyclerView");
        assertTrue(app.screenText().indexOf("CS-2025-0305") > app.screenText().indexOf("CS-2024-1107"));
        app.click("containerFilter");
        app.list("recyclerViewDependent").findViewHolderForAdapterPosition(1).itemView
                .findViewById(ph.com.caldevio.generalimobilekit.R.id.rbnDependentName).performClick();
        app.waitForText("CS-2025-0211", 5000);
        assertTrue(!app.screenText().contains("CS-2024-1107"));
    }

    /** The platform's PDF writer, native on a device (the host's part): its pages are canvases that note where each image lands. */
    @Implements(PdfDocument.class)
    public static class PdfWriterStandIn {
        static final Map<String, Bitmap> images = new HashMap<>();

        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            Canvas canvas = new Canvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    images.put((int) left + "," + (int) top, bitmap);
                }
            };
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class, ClassParameter.from(Canvas.class, canvas),
                    ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            out.write("%PDF-1.4\n".getBytes());
        }

        @Implementation
        protected void close() {
        }
    }

    @Test
    @Config(shadows = PdfWriterStandIn.class)
    public void loaReportTicksItsItemsAndOpensInAViewer() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("containerAvailmentHistory").waitForText("CS-2025-0305", 5000);
        app.list("recyclerView").findViewHolderForAdapterPosition(2).itemView
                .findViewById(ph.com.caldevio.generalimobilekit.R.id.imgPDF).performClick();
        app.lastOutside = null; // the dashboard's permission request went out before
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && app.lastOutside == null; i++) app.waitFor(100);
        LoaReportFragment report = (LoaReportFragment) ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments().get(0);
        assertTrue(report.pdfFile.getName().equals("LOA-2024-0107 - IP.pdf") && report.pdfFile.length() > 0);
        Intent viewer = app.lastOutside;
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(FileProvider.getUriForFile(app.activity(), app.activity().getPackageName() + ".provider", report.pdfFile), viewer.getData());
        assertSame(report.checkedBox, PdfWriterStandIn.images.get("315,478")); // item 7, the seed's code
        assertSame(report.uncheckedBox, PdfWriterStandIn.images.get("50,478"));
    }

    @Test
    @Config(shadows = PdfWriterStandIn.class)
    public void loaReportTicksEveryMiscellaneousItem() {
        server.Json.put(LocalServer.store().find("loas", "loano", "LOA-2024-0107"), "misc", new org.json.JSONArray().put(
                server.Json.obj("detno", 1, "claimcode", 5100, "exclusioncode", 7, "description", "Toiletries", "exclusions", "7")).put(
                server.Json.obj("detno", 2, "claimcode", 5100, "exclusioncode", 2, "description", "Admission kit", "exclusions", "2")));
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024");
        app.click("containerAvailmentHistory").waitForText("CS-2025-0305", 5000);
        app.list("recyclerView").findViewHolderForAdapterPosition(2).itemView
                .findViewById(ph.com.caldevio.generalimobilekit.R.id.imgPDF).performClick();
        app.lastOutside = null;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && app.lastOutside == null; i++) app.waitFor(100);
        LoaReportFragment report = (LoaReportFragment) ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments().get(0);
        assertSame(report.checkedBox, PdfWriterStandIn.images.get("315,478")); // item 7
        assertSame(report.checkedBox, PdfWriterStandIn.images.get("50,492"));  // item 2
    }
}
