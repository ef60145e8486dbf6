package app.doctor.form;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.sangcomz.fishbun.ui.album.AlbumActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import app.config.AppState;
import app.data.ContactRecord;
import app.data.Order;
import app.util.AppUtils;
import io.realm.Realm;
import ph.com.caldevio.generalimobilekit.AppDriver;
import ph.com.caldevio.generalimobilekit.R;
import server.LocalServer;

/** The doctor's journal (42) from the dashboard's tile: doctors (43, 44), a new visit (45), its details (46), images (47), audio (48). */
@RunWith(RobolectricTestRunner.class)
public class DoctorsJournalJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    @Test
    public void doctorIsAddedOnceAndDeletedWhenWithoutVisits() {
        AppDriver app = journal().click("containerDoctors");
        addDoctor(app, "Ana Reyes");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        app.waitFor(50);
        search(app, "Ana Reyes");
        assertTrue(app.screenText(), app.screenText().contains("Ana Reyes"));

        addDoctor(app, "Ana Reyes");
        assertTrue(app.screenText().contains("Doctor information already exist."));
        app.click("imgBack");
        search(app, "Ana Reyes");
        app.row("recyclerView", "Ana Reyes", "btnDelete").performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        app.waitFor(50);
        assertFalse(app.screenText().contains("Ana Reyes"));
    }

    @Test
    public void newVisitIsListedSearchedAndKeepsItsDoctor() {
        AppDriver app = visitWith("Ben Cruz");
        search(app, "Ben Cruz");
        assertTrue(app.screenText(), app.screenText().contains("Ben Cruz") && app.screenText().contains("May 10, 2024"));
        search(app, "no such doctor");
        assertFalse(app.screenText().contains("Ben Cruz"));
        search(app, "Ben Cruz");
        assertTrue(app.screenText().contains("Ben Cruz"));

        app.click("containerDoctors");
        search(app, "Ben Cruz");
        app.row("recyclerView", "Ben Cruz", "btnDelete").performClick();
        assertTrue(app.waitFor(50).screenText().contains("This Doctor is currently in use. Attempt to delete is denied."));
    }

    @Test
    public void noteSentOnVisitDetailsIsListedThereAndInNotesTab() {
        AppDriver app = visitWith("Carla Lim");
        search(app, "Carla Lim");
        tap(app, app.row("recyclerViewVisits", "Carla Lim", null));
        app.type("txtMessageBox", "Drops twice a day").click("imgSend");
        assertTrue(app.screenText(), app.screenText().contains("Drops twice a day"));
        app.click("txtAudio");
        assertFalse(app.screenText().contains("Drops twice a day"));

        app.click("imgBack").click("txtNotes");
        search(app, "Drops twice");
        assertTrue(app.screenText(), app.screenText().contains("Drops twice a day"));
    }

    @Test
    public void galleryImageIsStoredUnderItsTagListedInImagesTabAndDeleted() throws Exception {
        AppDriver app = details("Dina Santos");
        app.click("txtAttachment").click("imgAdd");
        ((Spinner) app.view("spinnerTag")).setSelection(1);
        Activity dashboard = sourceChooser(app);
        app.click("txtGallery");

        // the platform picker answers the album screen with a real PNG, and the album hands it back
        File png = png(dashboard);
        Activity album = app.activity();
        shadowOf(album).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        app.waitFor(50);
        shadowOf(dashboard).receiveResult(new Intent(dashboard, AlbumActivity.class), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertTrue(app.waitFor(50).screenText(), app.screenText().contains("Your image has been successfully uploaded."));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Order order = Realm.getDefaultInstance().where(Order.class).findFirst();
        assertEquals("Lab Result", order.getStatus());
        assertEquals(2, order.getAmount());

        app.waitFor(50).click("imgBack");
        tap(app, app.row("recyclerViewImageCategory", "Lab Result", null));
        assertTrue(app.screenText(), app.screenText().contains("1 file"));
        app.click("imgSettings").click("txtDeleteImage");
        ((RecyclerView) app.view("recyclerViewImages")).getChildAt(0).findViewById(R.id.imgDelete1).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(app.waitFor(50).screenText(), app.screenText().contains("0 files"));
        assertEquals(null, Realm.getDefaultInstance().where(Order.class).findFirst());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PlatformImageMedia.class)
    public void galleryPickEndingInAFileThatIsNoImageIsToldAndTakesTheLoaderDown() throws Exception {
        AppDriver app = details("Fe Lopez");
        app.click("txtAttachment").click("imgAdd");
        Activity dashboard = sourceChooser(app);
        app.click("txtGallery");

        // the platform picker answers the album screen with a real PNG and, last, a text file; both are decoded for real
        File png = png(dashboard);
        File text = new File(dashboard.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        ClipData picked = ClipData.newRawUri("scan", Uri.fromFile(png));
        picked.addItem(new ClipData.Item(Uri.fromFile(text)));
        Intent chosen = new Intent();
        chosen.setClipData(picked);
        Activity album = app.activity();
        shadowOf(album).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE),
                Activity.RESULT_OK, chosen);
        app.waitFor(50);
        shadowOf(dashboard).receiveResult(new Intent(dashboard, AlbumActivity.class), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertTrue(app.waitFor(50).screenText(), app.screenText().contains("Unable to load the selected image."));
        assertEquals(View.GONE, app.view("containerLoading").getVisibility());
        assertEquals(1, Realm.getDefaultInstance().where(Order.class).findAll().size());
    }

    @Test
    public void takePhotoWhereNoCameraAppAnswersLeavesTheUploadScreenUp() {
        AppDriver app = details("Gil Ramos");
        app.click("txtAttachment").click("imgAdd");
        sourceChooser(app);
        app.click("txtTakePhoto");
        assertTrue(app.waitFor(50).screenText(), app.screenText().contains("Upload image"));
    }

    @Test
    public void recordedClipIsSavedUnderItsSessionSubjectAndListedInAudioTab() {
        AppDriver app = details("Eli Tan").click("txtAudio").click("imgAdd");
        shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.RECORD_AUDIO);
        String subject = ((TextView) app.view("txtSubject")).getText().toString();
        assertTrue(subject, subject.matches("Session \\d{1,2}:\\d\\d [AP]M"));
        app.click("txtSubmit");
        assertTrue(app.screenText(), app.screenText().contains("Kindly record an audio."));
        ShadowDialog.getLatestDialog().dismiss();

        app.click("imgRecord");
        // Robolectric's recorder writes no file: the test writes the clip where the app told the recorder to
        MediaRecorder recorder = ReflectionHelpers.getField(((FragmentActivity) app.activity()).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer), "recorder");
        write(new File(shadowOf(recorder).getOutputPath()));
        app.click("imgStop").click("txtSubmit").waitFor(50);
        assertTrue(app.screenText(), app.screenText().contains(subject));
    }

    @Test
    public void editingOnlyAVisitsNotesKeepsWhomItWasFor() {
        AppDriver app = visitForm("Gina Uy").click("txtConsultationFor").click("btnDone").type("txtNotes", "Fever").click("txtSubmit");
        search(app, "Gina Uy");
        app.row("recyclerViewVisits", "Gina Uy", "btnEdit").performClick();
        app.waitFor(50).type("txtNotes", "Follow-up").click("txtSubmit");
        ContactRecord edited = null;
        for (ContactRecord visit : Realm.getDefaultInstance().where(ContactRecord.class).findAll())
            if (AppUtils.decryptWithKey("reasonofvisit", visit.getReason()).equals("Follow-up")) edited = visit;
        assertEquals(String.valueOf(AppState.profile.memberCode), AppUtils.decryptWithKey("familymember", edited.getFamilyMember()));
    }

    /** On the image upload screen: grants the pickers' permissions and opens the gallery-or-camera choice. Returns the dashboard. */
    private static Activity sourceChooser(AppDriver app) {
        Activity dashboard = app.waitFor(50).activity();
        shadowOf(dashboard.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS);
        app.click("containerUploadImage");
        return dashboard;
    }

    /** A real 40x30 PNG, scan.png, in the app's cache folder. */
    private static File png(Activity dashboard) throws IOException {
        File png = new File(dashboard.getCacheDir(), "scan.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /** The platform's MediaStore.Images.Media.getBitmap, which decodes the picked file, in place of Robolectric's blank bitmap for any Uri. */
    @Implements(MediaStore.Images.Media.class)
    public static class PlatformImageMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            return reflector(ImageMedia.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface ImageMedia {
            @Static
            @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
        }
    }

    /** Signs in and opens the journal, answering NO to the "no doctors yet" prompt when it shows. */
    private static AppDriver journal() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024").click("containerNotesFromDoc");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(android.R.id.button2).performClick();
            app.waitFor(50);
        }
        return app;
    }

    private static void addDoctor(AppDriver app, String name) {
        app.click("txtAddARecord").type("txtDoctorsName", name).type("txtHospital", "St. Luke's").type("txtSpecialization", "Cardiology")
                .click("txtSave");
    }

    /** A new doctor from the journal's add dialog, then a visit to them on May 10, 2024; back on 42. */
    private static AppDriver visitWith(String doctor) {
        return visitForm(doctor).type("txtNotes", "Chest pain").click("txtSubmit");
    }

    /** A new doctor, then the new visit form (45) for them, dated May 10, 2024. */
    private static AppDriver visitForm(String doctor) {
        AppDriver app = journal().click("containerDoctors");
        addDoctor(app, doctor);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        app.waitFor(50).click("imgBack").click("txtAddARecord");
        // the add dialog lists the member's doctors oldest first, so only the first rows show
        ((RecyclerView) app.view("recyclerDoctors")).scrollToPosition(((RecyclerView) app.view("recyclerDoctors")).getAdapter().getItemCount() - 1);
        app.waitFor(50);
        tap(app, app.row("recyclerDoctors", doctor, null));
        app.click("txtDate");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 4, 10);
        picker.findViewById(android.R.id.button1).performClick();
        return app.waitFor(50);
    }

    /** A new visit to the doctor, opened on its details (46). */
    private static AppDriver details(String doctor) {
        AppDriver app = visitWith(doctor);
        search(app, doctor);
        tap(app, app.row("recyclerViewVisits", doctor, null));
        return app;
    }

    private static void write(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4'});
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void search(AppDriver app, String text) {
        ((SearchView) app.view("searchView")).setQuery(text, true);
        app.waitFor(50);
    }

    /** A finger's tap: down and up on the same spot. */
    private static void tap(AppDriver app, View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        app.waitFor(50);
    }

}
