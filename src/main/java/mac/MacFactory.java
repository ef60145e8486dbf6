package mac;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Mac;

import lang.DerivationException;

/**
 * Creates a Mac for an algorithm, from the named JCE provider or the default ones when the
 * provider is null, and initialises it with the key.
 */
public final class MacFactory {

    private MacFactory() {
    }

    public static Mac create(String algorithm, Key key, String provider) throws DerivationException {
        try {
            Mac mac = provider == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider);
            mac.init(key);
            return mac;
        } catch (GeneralSecurityException e) {
            throw new DerivationException("Unable to get a MAC implementation of algorithm " + algorithm, e);
        }
    }
}
