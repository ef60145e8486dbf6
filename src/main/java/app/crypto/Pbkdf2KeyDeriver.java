/*
 * Derives key bytes with PBKDF2, using a MAC keyed with the password as the pseudorandom function.
 * deriveKey asks computeBlock for each numbered block, writes the blocks in order and truncates
 * the last one. One Mac instance serves all blocks because each doFinal resets it.
 */
package app.crypto;

import java.io.ByteArrayOutputStream;

import javax.crypto.Mac;

import keys.RawKey;
import mac.MacFactory;
import util.CryptoUtils;
import lang.DerivationException;
import util.KeyTooLongException;

public class Pbkdf2KeyDeriver {

    private String algorithm;

    public Pbkdf2KeyDeriver(String algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Derives a key of the given length with PBKDF2, using the configured MAC algorithm as the PRF.
     */
    public byte[] deriveKey(byte[] password, byte[] salt, int iterationCount, int keyLengthBytes, String provider) throws DerivationException {
        Mac prf = MacFactory.create(algorithm, new RawKey(password), provider);
        int macSize = prf.getMacLength();
        if (keyLengthBytes > 0xFFFFFFFFL) {
            throw new KeyTooLongException("derived key too long " + keyLengthBytes);
        }
        // For example, 40 requested bytes with a 32-byte MAC give l = 2 and r = 8, so block 2 is
        // cut to 8 bytes.
        int l = (int)Math.ceil((double)keyLengthBytes / macSize); // number of blocks
        int r = keyLengthBytes - macSize * (l - 1);               // number of bytes in last block

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        for (int blockNo = 1; blockNo <= l; blockNo++) {
            byte[] block = computeBlock(salt, iterationCount, blockNo, prf);

            if (blockNo == l) { // if last block, truncate
                block = CryptoUtils.subArray(block, 0, r);
            }

            baos.write(block, 0, block.length);
        }

        return baos.toByteArray();
    }

    byte[] computeBlock(byte[] salt, int c, int i, Mac prf) {
        byte[] uim = null;
        byte[] uii = null;
        // U1 is the MAC of the salt plus the block index, each later U is the MAC of the one
        // before, and all of them are XORed into uim. An iteration count below 1 skips the loop
        // and returns null.
        for (int ii = 1; ii <= c; ii++) {
            if (ii == 1) {  // first
                uim = prf.doFinal(CryptoUtils.concat(salt, CryptoUtils.toBytes(i)));
                uii = uim;
            }
            else {  // after first
                uii = prf.doFinal(uii);

                int iii = 0;
                for (byte b : uii) {
                    uim[iii] = (byte)(b ^ uim[iii]);
                    iii++;
                }
            }
        }
        return uim;
    }
}
