package values;

/**
 * Thrown by a ValueSource that cannot supply its next value.
 */
public class ValueException extends Exception {
}
