package com.lordatra.dexpack;

/**
 * String table.
 */
public final class StringTable {

    static {
        initTables();
    }

    /**
     * Empty value.
     */
    public static String emptyValue = "";

    /**
     * Separator.
     */
    public static String separator = decodeString((byte) 0, -35, (short) 0, -1236535101, -1422491574).intern();

    /**
     * Key prefix.
     */
    public static String keyPrefix = decodeString((byte) 0, -35, (short) 0, -1236535101, -1422491574).intern();

    /**
     * Key suffix.
     */
    public static String keySuffix = decodeString((byte) 0, -35, (short) 0, -1236535101, -1422491574).intern();

    /**
     * Decode string.
     *
     * @param key key
     * @param len len
     * @param off off
     * @param off2 off2
     * @param add add
     * @return String decodeString
     */
    private static String decodeString(final byte key, final int len, final short off, final int off2, final int add) {
        final StringBuilder builder = new StringBuilder();
        int length = len + decodeShift;
        // a length of -1 means the real length is stored in the table
        final boolean lengthFromTable = length == -1;
        if (lengthFromTable) {
            if (decodeBytes != null) {
                length = (byte) (decodeBytes[decodeKey + add] + decodeShift);
            } else {
                length = (short) (decodeTable[decodeKey + add] + decodeShift);
            }
        }
        if (length > 0) {
            int index = add + length - 2 + decodeKey + (lengthFromTable ? 1 : 0);
            char c = (char) (off2 + decodeOffset);
            builder.append(c);
            for (int n = 1; n < length; n++) {
                final short step;
                if (decodeBytes == null) {
                    step = (short) (decodeTable[index] + off);
                } else {
                    step = (byte) (decodeBytes[index] + off);
                }
                index--;
                c += step ^ key;
                builder.append(c);
            }
        }
        return builder.toString();
    }


    /**
     * Decode offset.
     */
    private static int decodeOffset;

    /**
     * Decode table.
     */
    private static short[] decodeTable;

    /**
     * Decode key.
     */
    private static int decodeKey;

    /**
     * Decode bytes.
     */
    private static byte[] decodeBytes;

    /**
     * Decode shift.
     */
    private static int decodeShift;

    /**
     * Init tables.
     */
    static void initTables() {
        decodeOffset = 1236535186;
        decodeShift = 34;
        decodeBytes = new byte[]{};
        decodeKey = 1422491589;
    }

    /**
     * Keys.
     */
    public static final class Keys {

        /**
         * Prefix.
         */
        public static final String prefix;

        static {
            initKeys();
            prefix = decodeString((byte) 0, -35, (short) 0, -1236535071, -1422491589)
                    .intern() + decodeChars(new int[]{}, 5).intern() + decodeChars(new int[]{}, 1).intern();
        }

        /**
         * Key data.
         */
        private static int[] keyData;

        /**
         * Decode chars.
         *
         * @param data data
         * @param len len
         * @return String decoded chars
         */
        private static String decodeChars(final int[] data, final int len) {
            final char[] text = new char[4];
            final char[] chars = new char[data.length << 1];
            final int[] key = keyData.clone();

            for (int chunk = 0; chunk < data.length; chunk += 2) {
                text[0] = (char) (data[chunk] >> 16);
                text[1] = (char) data[chunk];
                text[2] = (char) (data[chunk + 1] >> 16);
                text[3] = (char) data[chunk + 1];
                BlockCipher.processBlock(text, key, false);
                chars[chunk << 1] = text[0];
                chars[(chunk << 1) + 1] = text[1];
                chars[(chunk << 1) + 2] = text[2];
                chars[(chunk << 1) + 3] = text[3];
            }
            return new String(chars, 0, len);
        }

        /**
         * Init keys.
         */
        static void initKeys() {
            keyData = new int[]{};
        }
    }
}
