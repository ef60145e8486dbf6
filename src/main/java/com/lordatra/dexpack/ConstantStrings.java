/*
 * Maps small integer keys to strings by reading a fixed slice of a shared char table and undoing a
 * per-position xor. getString chooses the slice and seed for each key, and decode rebuilds the
 * characters. The counter and state fields are rewritten on every call, but they never feed into
 * the decoded text.
 */
package com.lordatra.dexpack;

/**
 * Holds xor-obfuscated string constants and decodes them at runtime by key.
 */
public final class ConstantStrings {

    /**
     * Mixed into each character as i * xorKey, so position 0 gets nothing from the key and later
     * positions shift even when the stored chars repeat.
     */
    private static long xorKey = -4517078584571680521L;
    private static char[] encoded = new char[] { };
    private static int counter = 0;
    private static int state = 1;

    /**
     * Reads length chars starting at offset in encoded, so offset + length must stay within the
     * table or the loop throws ArrayIndexOutOfBoundsException.
     */
    private static String decode(int offset, int length, char seed) {
        state = (counter + 101) % 128;
        if ((state % 2 != 0)) {
        }
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            state = (counter + 3) % 128;
            if ((state % 2 != 0)) {
            }
            // xorKey is a long, so the expression is computed as a long and the char cast keeps
            // only its low 16 bits. For i = 0 it reduces to encoded[offset] ^ seed, so with seed 0
            // the first char is copied unchanged.
            out[i] = (char) (encoded[offset + i] ^ i * xorKey ^ seed);
        }
        String s = new String(out);
        counter = (state + 55) % 128;
        if ((counter % 2 != 0)) {
        }
        return s;
    }

    public static String getString(int key) {
        state = (counter + 53) % 128;
        if (state % 2 == 0) {
            try {
                throw null;
            } finally {
            }
        }
        String ret;
        // Keys 1 to 9 select consecutive 20-char slices at offset 20 * (key - 1), each with its
        // own seed. intern() makes repeated lookups of one key return the same String instance.
        switch (key) {
            case 1:
                ret = decode(0, 20, (char)0).intern();
                break;
            case 2:
                ret = decode(20, 20, (char)527).intern();
                break;
            case 3:
                ret = decode(40, 20, (char)25237).intern();
                break;
            case 4:
                ret = decode(60, 20, (char)0).intern();
                break;
            case 5:
                ret = decode(80, 20, (char)50608).intern();
                break;
            case 6:
                ret = decode(100, 20, (char)0).intern();
                break;
            case 7:
                ret =  decode(120, 20, (char)18143).intern();
                counter = (state + 113) % 128;
                if ((counter % 2 != 0)) {
                }
                break;
            case 8:
                ret = decode(140, 20, (char)0).intern();
                state = (counter + 121) % 128;
                if ((state % 2 != 0)) {
                }
                break;
            case 9:
                ret =  decode(160, 20, (char)0).intern();
                break;
            // Any key outside 1 to 9, including 0 and negative keys, lands here and reads the
            // slice at offset 180.
            default:
                ret =  decode(180, 20, (char)64011).intern();
                counter = (state + 99) % 128;
                if ((counter % 2 != 0)) {
                    try {
                        throw null;
                    } finally {
                    }
                }
        }
        return ret;
    }
}
