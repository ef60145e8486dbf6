package stream;

import java.io.IOException;

import values.Value;

/**
 * A sink which may receive values.
 */
public interface ValueSink<T extends Value> {

	/**
	 * Sends a value.
	 *
	 * @param rec the value
	 * @throws IOException on error
	 */
	public void accept(T rec) throws IOException;

}
