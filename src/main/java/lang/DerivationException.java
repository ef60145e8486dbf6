package lang;

/**
 * Checked failure of a key derivation or (de)compression step; carries the cause it wraps.
 */
public class DerivationException extends Exception {

    public DerivationException(String message) {
        super(message);
    }

    public DerivationException(String message, Throwable cause) {
        super(message, cause);
    }
}
