/*
 * Transforms a payload, given an integer counter and a header prefix.
 */
package app.crypto;

public interface PayloadCipher {
    byte[] apply(byte[] data, int counter, byte[] prefix);
}
