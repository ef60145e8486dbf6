package stream;

import java.io.IOException;

import records.Record;

/**
 * Source of records and raw bytes. readRecord fills a record the caller supplies rather than
 * returning a new one, so one record object can be reused across reads.
 */
public interface InputChannel {

	public Channel getChannel();

	/**
	 * Reads a record from the InputChannel.
	 * 
	 * @param into
	 *            the record to be read into.
	 * 
	 * @throws IOException
	 *             if the input record could not be read.
	 */
	public int readRecord(Record into) throws IOException;

	/**
	 * Tells whether seeking over the given distance is possible.
	 * 
	 * @param distance
	 *            the distance the seek is.
	 */
	@Deprecated
	public boolean canSeek(int distance) throws IOException;
	
	/**
	 * Single-value read alongside the bulk read below. Each implementation defines what the
	 * returned int holds.
	 */
	public int read() throws IOException;

	/**
	 * Reads some bytes from the stream.
	 * 
	 * @param b the buffer to read into.
	 * @param off the offset to start reading at.
	 * @param len the length to read.
	 * @throws IOException
	 */
	public int read(byte[] b, int off, int len) throws IOException;
	
}
