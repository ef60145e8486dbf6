package stream;

import java.io.IOException;

import records.Record;

/**
 * Sink for strings, records and raw bytes. flush is declared here so callers can push out pending
 * output without knowing the implementation.
 */
public interface OutputChannel {

	public Channel getChannel();

	/**
	 * Writes a String to the stream.
	 * 
	 * @param str
	 *            the String to be written.
	 * 
	 * @throws IOException
	 *             if the String canot be written.
	 */
	public void writeString(String str) throws IOException;

	/**
	 * Writes a record to the OutputChannel.
	 * 
	 * @param rec
	 *            the record to be written
	 * 
	 * @throws IOException
	 *             upon errors
	 */
	public void writeRecord(Record rec) throws IOException;

	/**
	 * Takes an int, so callers pass a byte value widened to int.
	 */
	public void writeByte(int b) throws IOException;

	/**
	 * Writes some bytes to the output stream.
	 * 
	 * @param buf the bytes to write to the stream.
	 * @throws IOException
	 */
	public void write(byte[] buf, int off, int len) throws IOException;
	
	public void flush() throws IOException;
	
}
