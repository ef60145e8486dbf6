package util;

/**
 * Thrown when a requested derived key is longer than the derivation can produce.
 */
public class KeyTooLongException extends RuntimeException {

    public KeyTooLongException(String message) {
        super(message);
    }
}
