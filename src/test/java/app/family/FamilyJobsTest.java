package app.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppState;
import app.data.ContactRecord;
import app.data.Customer;
import app.data.MemberInfo;
import app.data.ServiceRecord;
import app.util.AppUtils;
import io.realm.Realm;
import ph.com.caldevio.generalimobilekit.AppDriver;
import server.LocalServer;

/** The family tab's own list: adding, editing and deleting a family member, from sign-in with the server replacement running. */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Before
    public void reset() {
        LocalServer.reset();
    }

    private static AppDriver familyTab() {
        AppDriver app = new AppDriver().signIn("juan.delacruz@example.com", "Member@2024").waitForText("500,000", 8000);
        for (int i = 0; i < 100 && Realm.getDefaultInstance().where(MemberInfo.class).findAll().size() < 2; i++) app.waitFor(50);
        return app.click("footerFamily").waitForText("Dela Cruz, Miguel", 3000);
    }

    private static AppDriver add(AppDriver app, String first, String last, String relation, String birth) {
        app.click("imgAdd").waitFor(500).type("txtFirstName", first).type("txtLastName", last).type("txtRelation", relation)
                .type("txtBirtdate", birth).click("txtSave").waitFor(1000);
        return toEnd(app).waitForText(last + ", " + first, 3000);
    }

    /** Scrolls the family list to its last row (the screen shows two rows at a time). */
    private static AppDriver toEnd(AppDriver app) {
        RecyclerView list = (RecyclerView) app.view("recyclerView");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return app.waitFor(300);
    }

    @Test
    public void addThenEditAFamilyMember() {
        AppDriver app = add(familyTab(), "Pia", "Santos", "Niece", "May 05, 2015");
        assertTrue(app.screenText(), app.screenText().contains("Niece") && app.screenText().contains("May 05, 2015"));
        tap(row(app, "Santos, Pia"));
        app.waitForText("Update Family Details", 3000).type("txtRelation", "Godchild").click("txtSave").waitFor(1000);
        toEnd(app).waitForText("Godchild", 3000);
        Customer pia = Realm.getDefaultInstance().where(Customer.class).equalTo("country", "Godchild").findFirst();
        assertEquals("Pia", AppUtils.decryptWithKey("firstname", pia.getEmail()));
        assertFalse(app.screenText().contains("Niece"));
    }

    @Test
    public void aMemberUsedByAReminderOrAVisitCannotBeDeleted() {
        AppDriver app = add(familyTab(), "Lito", "Ramos", "Nephew", "May 05, 2015");
        String code = Realm.getDefaultInstance().where(Customer.class).equalTo("country", "Nephew").findFirst().getLabel();
        int member = AppState.profile.memberCode;
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            ServiceRecord reminder = new ServiceRecord();
            reminder.setMemberCode(String.valueOf(member));
            reminder.setMedicineFor("x_" + code);
            ContactRecord visit = new ContactRecord();
            visit.setMemberCode(member);
            visit.setDeleted(true);
            visit.setFamilyMember(AppUtils.encryptWithKey("familymember", code));
            r.copyToRealm(reminder);
            r.copyToRealm(visit);
        });
        delete(app, "Ramos, Lito");
        assertTrue(dialogText(), dialogText().contains("currently in use"));
        realm.executeTransaction(r -> {
            last(r.where(ServiceRecord.class).findAll()).setRequired(true);
            last(r.where(ContactRecord.class).findAll()).setDeleted(false);
        });
        delete(app, "Ramos, Lito");
        assertTrue(dialogText(), dialogText().contains("currently in use"));
        realm.executeTransaction(r -> last(r.where(ContactRecord.class).findAll()).setDeleted(true));
        delete(app, "Ramos, Lito");
        press("YES");
        app.waitFor(500);
        assertFalse(app.screenText(), app.screenText().contains("Ramos, Lito"));
        assertEquals(0, realm.where(Customer.class).equalTo("label", code).findAll().size());
    }

    @Test
    public void aWeightOfOnlyADecimalPointIsAskedAgain() {
        familyTab().click("imgAdd").waitFor(500).type("txtFirstName", "Rey").type("txtLastName", "Uy")
                .type("txtRelation", "Cousin").type("txtBirtdate", "May 05, 2015").type("txtWeight", ".").click("txtSave").waitFor(1000);
        assertTrue(dialogText(), dialogText().contains("Kindly specify a valid Weight and Height."));
        assertEquals(0, Realm.getDefaultInstance().where(Customer.class).equalTo("country", "Cousin").findAll().size());
    }

    /** The record this test stored: other tests of the run keep theirs in the same in-memory store. */
    private static <T> T last(java.util.List<T> records) {
        return records.get(records.size() - 1);
    }

    private static View row(AppDriver app, String name) {
        View v = find(app.activity().getWindow().getDecorView(), name);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static void delete(AppDriver app, String name) {
        row(app, name).findViewById(ph.com.caldevio.generalimobilekit.R.id.btnDelete).performClick();
        app.waitFor(300);
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static String dialogText() {
        TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private static void press(String label) {
        View b = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        if (!(b instanceof Button)) throw new AssertionError("no button " + label);
        b.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equalsIgnoreCase(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
