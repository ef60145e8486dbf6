/*
 * Contract for restoring compressed bytes, which reports failures as DerivationException.
 */
package codec;

import crypto.jce.CryptoAlgorithm;
import lang.DerivationException;

/**
 * Decompresses data.
 */
public interface Decompressor extends CryptoAlgorithm {
    byte[] inflate(byte[] data) throws DerivationException;
}
