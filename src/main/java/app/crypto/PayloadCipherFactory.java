package app.crypto;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import util.CryptoUtils;

/**
 * Picks the PayloadCipher for a digest name: a concatenation key derivation over that digest.
 * Each round hashes the round number, the input and the framed prefix; the rounds are joined
 * and cut to the requested length, which the counter gives in bits.
 */
public final class PayloadCipherFactory {

    private PayloadCipherFactory() {
    }

    public static PayloadCipher create(final String digest) {
        final MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("No digest " + digest, e);
        }
        return new PayloadCipher() {
            @Override
            public synchronized byte[] apply(byte[] data, int counter, byte[] prefix) {
                int digestBits = messageDigest.getDigestLength() * 8;
                int rounds = (counter + digestBits - 1) / digestBits;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                for (int i = 1; i <= rounds; i++) {
                    messageDigest.update(CryptoUtils.toBytes(i));
                    messageDigest.update(data);
                    messageDigest.update(prefix);
                    byte[] round = messageDigest.digest();
                    out.write(round, 0, round.length);
                }
                return CryptoUtils.subArray(out.toByteArray(), 0, counter / 8);
            }
        };
    }
}
