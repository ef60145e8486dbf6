package com.lordatra.dexpack;

/**
 * Block decipher.
 */
public final class BlockDecipher {

    /**
     * Decrypt block.
     *
     * @param v0 v0
     * @param v1 v1
     * @param inverse inverse
     * @param round round
     * @param vector vector
     * @param table table
     * @param v v
     */
    public static void decryptBlock(int v0, int v1, boolean inverse, final int round, final int[] vector,
            final int[][] table, final int[] v) {
        if (!inverse) {
            reverseArray(vector);
        }
        for (int i = 0; i < round; i++) {
            v0 = vector[i] ^ v0;
            int r = v0;
            v0 = (table[0][v0 >>> 24] + table[1][(v0 >>> 16) & 0xFF] ^ table[2][(v0 >>> 8)
                    & 0xFF]) + table[3][v0 & 0xFF] ^ v1;
            v1 = r;
        }
        v0 = v0 ^ vector[vector.length - 2];
        v1 = v1 ^ vector[vector.length - 1];
        if (!inverse) {
            reverseArray(vector);
        }
        v[0] = v1;
        v[1] = v0;
    }

    /**
     * Reverse array.
     *
     * @param vector vector
     */
    private static void reverseArray(int[] vector) {
        for (int i = 0; i < vector.length / 2; i++) {
            final int temp = vector[i];
            vector[i] = vector[vector.length - i - 1];
            vector[vector.length - i - 1] = temp;
        }
    }

}
