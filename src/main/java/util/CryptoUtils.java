package util;

/**
 * Byte-array helpers for the key derivation code: joining, slicing and big-endian int encoding.
 */
public final class CryptoUtils {

    public static final byte[] EMPTY = new byte[0];

    private CryptoUtils() {
    }

    /** Joins the arrays in order into one new array. */
    public static byte[] concat(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) {
            length += array.length;
        }
        byte[] result = new byte[length];
        int pos = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, pos, array.length);
            pos += array.length;
        }
        return result;
    }

    /** The four bytes of value, most significant first. */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** Copies length bytes of input starting at start. */
    public static byte[] subArray(byte[] input, int start, int length) {
        byte[] result = new byte[length];
        System.arraycopy(input, start, result, 0, length);
        return result;
    }
}
