package com.lordatra.dexpack;

/**
 * Implements a block cipher over 64-bit blocks (four chars).
 * Uses a 16-round Feistel network structure.
 */
public final class BlockCipher {

    /**
     * Feistel round function applied to one 32-bit half.
     *
     * @param input 32-bit half to transform.
     * @return Mixed value
     */
    public static int roundFunction(int input) {
        int[][] tables = CipherTables.instance.tables;
        return (tables[0][(input >>> 24)] + tables[1][(input >>> 16) & 0xFF]
                ^ tables[2][(input >>> 8) & 0xFF])
                + tables[3][input & 0xFF];
    }

    /**
     * Processes a 64-bit block using the Feistel structure.
     *
     * @param block   64-bit block to process (modified in place)
     * @param roundKeys Key schedule for each round
     * @param encrypt If true performs encryption, otherwise decryption
     * @return The two processed 32-bit halves
     */
    public static int[] processBlock(char[] block, int[] roundKeys, boolean encrypt) {
        int[] output = new int[2];
        int high = (((block[0] << 16) + block[1]));
        int low = ((block[2] << 16) + block[3]);

        if (!encrypt) {
            reverseKeys(roundKeys);
        }

        for (int i = 0; i < 16; ++i) {
            int temp = high ^ roundKeys[i];
            high = low ^ roundFunction(temp);
            low = temp;
        }

        high ^= roundKeys[16];
        low ^= roundKeys[17];
        output[0] = low;
        output[1] = high;
        block[0] = (char) (low >>> 16);
        block[1] = (char) low;
        block[2] = (char) (high >>> 16);
        block[3] = (char) high;
        if (!encrypt) {
                reverseKeys(roundKeys);
        }
        return output;
    }

    /** Reverses the order of elements in a key array. */
    public static void reverseKeys(int[] keys) {
        for (int i = 0; i < keys.length / 2; ++i) {
            int temp = keys[i];
            keys[i] = keys[keys.length - i - 1];
            keys[keys.length - i - 1] = temp;
        }
    }
}
