package keys;

import javax.crypto.spec.SecretKeySpec;

/**
 * A MAC key made of raw bytes (for example a password used as the PRF key).
 */
public class RawKey extends SecretKeySpec {

    public RawKey(byte[] bytes) {
        super(bytes, "HMAC");
    }
}
