package ph.com.caldevio.generalimobilekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

/** The Application starts as Android starts it: its onCreate runs, and the default Realm it configures opens. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void applicationStartsAndConfiguresRealm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GeneraliMobileKit);
        assertEquals(RuntimeEnvironment.getApplication(), GeneraliMobileKit.instance);
        Realm realm = Realm.getDefaultInstance();
        assertNotNull(realm);
        assertTrue(realm.getPath().endsWith("genconnect.realm"));
        // no sponsored-data carrier on the test device: nothing changed the sponsored-data state
        assertEquals(0, GeneraliMobileKit.sponsoredDataMode);
    }
}
