package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FieldEncodingTest {

    @Test
    public void aFieldComesBackUnderItsOwnName() {
        String encoded = AppUtils.encryptWithKey("firstname", "Juan");

        assertNotEquals("Juan", encoded.trim());
        assertEquals("Juan", AppUtils.decryptWithKey("firstname", encoded));
        assertEquals("Juan", StringUtils.decryptWithKey("firstname", StringUtils.encryptWithKey("firstname", "Juan")));
    }

    @Test
    public void theKeyIsTheSha256OfTheFieldNameWithTheFixedIv() throws Exception {
        String expected = new AesCipher().encrypt("Dela Cruz", AesCipher.sha256Hex("lastname", 32), "1a9b6e296f91d742");

        assertEquals(expected, AppUtils.encryptWithKey("lastname", "Dela Cruz"));
    }

    @Test
    public void theSameTextUnderTheSameFieldGivesTheSameOutput() {
        assertEquals(AppUtils.encryptWithKey("medicinename", "Aspirin"), AppUtils.encodeValue("medicinename", "Aspirin"));
        assertNotEquals(AppUtils.encryptWithKey("medicinename", "Aspirin"), AppUtils.encryptWithKey("notes", "Aspirin"));
    }

    @Test
    public void plainTextOrAnotherFieldDecodesToEmpty() {
        assertEquals("", AppUtils.decryptWithKey("providername", "St. Luke's"));
        assertEquals("", AppUtils.decryptWithKey("lastname", AppUtils.encryptWithKey("firstname", "Juan")));
        assertEquals("St. Luke's", AppUtils.formatValue("providername", "St. Luke's"));
    }
}
