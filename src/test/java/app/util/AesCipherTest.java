package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AesCipherTest {

    @Test
    public void encryptThenDecryptGivesTheTextBack() throws Exception {
        String key = AesCipher.sha256Hex("member-key", 32);
        String encrypted = new AesCipher().encrypt("juan@example.com", key, "0123456789abcdef");

        assertNotEquals("juan@example.com", encrypted.trim());
        assertEquals("juan@example.com", new AesCipher().decrypt(encrypted, key, "0123456789abcdef"));
    }

    @Test
    public void sha256HexIsCutToTheAskedSize() throws Exception {
        assertEquals("ba7816bf", AesCipher.sha256Hex("abc", 8));
        assertEquals(64, AesCipher.sha256Hex("abc", 100).length());
    }
}
