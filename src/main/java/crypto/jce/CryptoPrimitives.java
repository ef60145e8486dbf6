/*
 * Holds a single JCE object, either a cipher, a key or a key agreement, chosen by which public
 * constructor is called; every field is final, and the other fields are left null. Each public
 * constructor passes exactly one non-null argument to the private one, so callers must know which
 * getter returns a value. The signature and mac fields stay null on every public path.
 */
package crypto.jce;

import java.security.Key;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;

public class CryptoPrimitives {

    private final Cipher cipher;
    private final Mac mac;
    private final Signature signature;
    private final Key key;
    private final KeyAgreement keyAgreement;

    public CryptoPrimitives(Cipher cipher) {
        this(null, cipher, null, null, null);
    }

    public Cipher getCipher() {
        return cipher;
    }

    public Key getKey() {
        return key;
    }

    public KeyAgreement getKeyAgreement() {
        return keyAgreement;
    }

    public CryptoPrimitives(Key key) {
        this(null, null, null, key, null);
    }

    public CryptoPrimitives(KeyAgreement keyAgreement) {
        this(null, null, null, null, keyAgreement);
    }

    private CryptoPrimitives(Signature signature, Cipher cipher, Mac mac, Key key,
            KeyAgreement keyAgreement) {
        this.signature = signature;
        this.cipher = cipher;
        this.mac = mac;
        this.key = key;
        this.keyAgreement = keyAgreement;
    }
}
