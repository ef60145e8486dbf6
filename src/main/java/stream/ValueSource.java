package stream;

import java.io.IOException;

import values.Value;
import values.ValueException;

/**
 * Provides values.
 */
public interface ValueSource<T extends Value> {

	/**
	 * Gets the next value.
	 */
	public T get() throws IOException, ValueException;

}
