package com.lordatra.dexpack;

/**
 * Implements a simple character stream mixer used for XOR key generation.
 */
public final class CharMixer {

    /**
     * Mixes two character streams to update state/key values.
     *
     * @param state First character array (modified in place)
     * @param key   Second character array (modified in place)
     * @param pos   Current position in stream
     */
    public static void mixState(char[] state, char[] key, int pos) {
        char newState = (char) (((state[pos % 4] * 32718) + key[(pos + 2) % 4])
                % 65535);
        key[(pos + 3) % 4] = (char) (((state[(pos + 3) % 4] * 32718)
                + key[(pos + 2) % 4]) / 65535);
        state[(pos + 3) % 4] = newState;
    }
}
