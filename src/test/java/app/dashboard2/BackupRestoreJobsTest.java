package app.dashboard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.BillingRecord;
import app.data.Product;
import app.util.AppUtils;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/** Backup and restore (the drawer): the journal and medicines go to Drive, a folder here, and come back. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreJobsTest {

    private File drive;

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() throws Exception {
        LocalServer.reset();
        drive = Files.createTempDirectory("drive").toFile();
        System.setProperty("drive.folder", drive.getPath());
    }

    @Test
    public void backupUploadsTheRecordsAndRestoreBringsThemBack() throws Exception {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024").click("containerNotesFromDoc");
        answer(app, android.R.id.button2);
        app.click("containerDoctors").click("txtAddARecord").type("txtDoctorsName", "Rosa Bautista").type("txtHospital", "St. Luke's")
                .type("txtSpecialization", "Cardiology").click("txtSave");
        answer(app, android.R.id.button1);
        app.click("imgBack").click("imgBack").click("containerTimeToTakeMeds");
        answer(app, android.R.id.button2);
        app.click("containerMedicine");
        answer(app, android.R.id.button2);
        addMedicine(app, "Loratadine");
        addMedicine(app, "Losartan");
        String backedUp = records(Realm.getDefaultInstance());
        assertTrue(backedUp, backedUp.contains("Loratadine, Losartan, ") && !backedUp.endsWith(" 0 doctors"));

        app.click("txtBackupAndRestore");
        answer(app, android.R.id.button1);
        app.waitForText("Backup Successful.", 5000);
        File[] files = drive.listFiles((dir, name) -> name.endsWith(".properties"));
        assertEquals(1, files.length);
        Properties metadata = new Properties();
        try (FileInputStream in = new FileInputStream(files[0])) {
            metadata.load(in);
        }
        assertEquals("genconnect.realm", metadata.getProperty("name"));
        assertEquals(backedUp, records(reopen(new File(files[0].getPath().replace(".properties", "")), "backup.realm")));

        answer(app, android.R.id.button1);
        addMedicine(app, "Atorvastatin");
        assertTrue(records(Realm.getDefaultInstance()).contains("Losartan, Atorvastatin, "));
        app.click("txtBackupAndRestore");
        answer(app, android.R.id.button3);
        app.waitForText("Restore Successful.", 5000);
        assertEquals(backedUp, records(reopen(new File(app.activity().getFilesDir(), "genconnect.realm"), "restarted.realm")));
    }

    private static void addMedicine(AppDriver app, String name) {
        app.click("txtAddARecord").type("txtMedicineName", name).type("txtMedicineStrength", "10mg").click("txtSubmit");
    }

    /** Presses that button of the dialog when one shows. */
    private static void answer(AppDriver app, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.findViewById(button).performClick();
            app.waitFor(50);
        }
    }

    /** The names of the medicines that the Realm holds, then its number of doctors. */
    private static String records(Realm realm) {
        StringBuilder out = new StringBuilder();
        for (BillingRecord medicine : realm.where(BillingRecord.class).findAll()) {
            out.append(AppUtils.decryptWithKey("medicinename", medicine.getMedicineName()).trim()).append(", ");
        }
        return out + "" + realm.where(Product.class).findAll().size() + " doctors";
    }

    /** A Realm opened on a copy of the file beside the app's, as the app opens its file in a new process. */
    private static Realm reopen(File file, String name) throws Exception {
        File copy = new File(new File(Realm.getDefaultInstance().getPath()).getParentFile(), name);
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return Realm.getInstance(new RealmConfiguration.Builder().name(name).schemaVersion(2L).build());
    }
}
