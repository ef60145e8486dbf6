package values;

/**
 * A value passed through a ValueSource or ValueSink.
 */
public interface Value {
}
