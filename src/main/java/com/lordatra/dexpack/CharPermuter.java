package com.lordatra.dexpack;

/**
 * Char permuter.
 */
public final class CharPermuter {

    /**
     * Permute.
     *
     * @param mask mask
     * @param vector vector
     * @return char[] permute
     */
    public static char[] permute(final long mask, final char[] vector) {
        final int size = vector.length;
        final char[] data = new char[size];
        int i = 0;
        int j = 4;
        for (int k = 0; k < vector.length; k++) {
            if ((mask >>> k & 0x1) == 0x1 && i < 4 || j >= size) {
                data[i++] = vector[k];
            } else {
                data[j++] = vector[k];
            }
        }
        return data;
    }

}
