package com.lordatra.dexpack;

/**
 * Xtea char decipher.
 */
public final class XteaCharDecipher {

    /**
     * Decipher.
     *
     * @param vector vector
     * @param k0 first key word
     * @param k1 second key word
     * @param k2 third key word
     * @param k3 fourth key word
     */
    public static void decipher(final char[] vector, final char k0, final char k1, final char k2, final char k3) {
        char sum = '\ue370';
        for (int i = 0; i < 16; i++) {
            vector[1] -= (vector[0] << 4) + k2 ^ (vector[0] + sum) ^ (vector[0] >>> 5) + k3;
            vector[0] -= (vector[1] << 4) + k0 ^ (vector[1] + sum) ^ (vector[1] >>> 5) + k1;
            sum -= 40503;
        }
    }

}
