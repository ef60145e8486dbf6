package com.lordatra.dexpack;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Password cipher.
 */
public final class PasswordCipher {

    /**
     * Password cipher.
     */
    private static PasswordCipher instance;

    /**
     * Password
     */
    private String password;

    private static long xorKey = -7993843125284122061L;
    private static char[] table = {
    };

    /**
     * Password cipher.
     *
     * @param password password
     */
    private PasswordCipher(final String password) {
        this.password = password;
    }

    /**
     * Return password cipher.
     *
     * @return PasswordCipher password cipher
     */
    public static PasswordCipher getInstance() {
        if (instance == null) {
            try {
                instance = new PasswordCipher(decodeString('\u3a48', 17, 0).intern());
            } catch (final Exception ignored) {
                return null;
            }
        }
        return instance;
    }

    /**
     * Decrypt.
     *
     * @param value value
     * @return String
     * @throws Exception
     */
    public final String decrypt(String value) {
        try {
            final Cipher cipher = Cipher.getInstance(decodeString((char) 59200, 3, 17).intern());
            cipher.init(Cipher.DECRYPT_MODE, deriveKey());
            final byte[] data = cipher.doFinal(Base64.decode(value.getBytes(), Base64.DEFAULT));
            return new String(data);
        } catch (final Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Encrypt.
     *
     * @param value value
     * @return String
     * @throws Exception
     */
    public final String encrypt(String value) {
        try {
            final Cipher cipher = Cipher.getInstance(decodeString((char) 59200, 3, 17).intern());
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey());
            final byte[] data = cipher.doFinal(value.getBytes());
            return new String(Base64.encodeToString(data, Base64.DEFAULT));
        } catch (final Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Derive key.
     *
     * @return SecretKey
     * @throws Exception
     */
    private SecretKey deriveKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        return SecretKeyFactory.getInstance(decodeString((char) 53211, 18, 20).intern())
                .generateSecret(
                        new PBEKeySpec(
                                password.toCharArray(),
                                password.getBytes(),
                                20,
                                256));
    }

    private static String decodeString(final char key, final int len, final int off) {
        final char[] c = new char[len];
        for (int i = 0; i < len; i++) {
            c[i] = (char) (table[off + i] ^ i * xorKey ^ key);
        }
        return new String(c);
    }

    /**
     * Xor two array of bytes.
     *
     * @param arr1 arr1
     * @param arr2 arr2
     * @return byte[]
     */
    public static byte[] xorBytes(final byte[] arr1, final byte[] arr2) {
        if (arr1 == null || arr2 == null) {
            return arr2;
        }
        final byte[] data = new byte[arr2.length];
        for (int idx1 = 0, idx2 = 0; idx1 < arr2.length; idx1++, idx2++) {
            if (arr1.length == idx2) {
                idx2 = 0;
            }
            data[idx1] = (byte) (arr2[idx1] ^ arr1[idx2]);
        }
        return data;
    }

    /**
     * Rethrows a checked exception without declaring it.
     *
     * @param thrown thrown
     * @return never returns
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
