package com.lordatra.dexpack;

/**
 * The four substitution tables of BlockCipher's round function. Like the SDK's other string
 * tables they are empty in this checkout: nothing here decodes.
 */
public final class CipherTables {

    public static final CipherTables instance = new CipherTables();

    public final int[][] tables = {{}, {}, {}, {}};

    private CipherTables() {
    }
}
