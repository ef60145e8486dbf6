package app.codec;

import java.util.Arrays;

import org.apache.commons.codec.binary.StringUtils;

/**
 * Base for codecs that turn binary data into text over an alphabet and back, by fixed-size blocks.
 * Subclasses do the per-chunk work, and this class owns the growable output buffer.
 */
public abstract class BinaryTextCodec {

	/** Pad character. */
	protected final byte pad = 0x3d; // '='

	/**
	 * Per-call state shared between the chunk calls of one encode or decode. Bytes between readPos
	 * and pos are waiting to be read out.
	 */
	static class CodecContext {

		/** Buffer for streaming. */
		byte[] buffer;

		/** Position where next character should be written in the buffer. */
		int pos;

		/** Position where next character should be read from the buffer. */
		int readPos;

		/** Boolean flag to indicate the EOF has been reached. */
		boolean eof;

		/** Place holder for the bytes we're dealing with for our based logic. Bitwise operations store and extract the each byte data. */
		int bitWorkAreaInt;

		long bitWorkAreaLong;

		/** Variable tracks how many characters have been written to the current line. */
		int currentLinePos;

		/** Tracks the position within the current block. */
		int modulus;

		@Override
		public String toString() {
			return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, modulus=%s, pos=%s, readPos=%s]",
					getClass().getSimpleName(), Arrays.toString(buffer), Integer.valueOf(currentLinePos), Boolean.valueOf(eof), Integer.valueOf(bitWorkAreaInt),
					Long.valueOf(bitWorkAreaLong), Integer.valueOf(modulus), Integer.valueOf(pos), Integer.valueOf(readPos));
		}
	}

	/** Length of a block in bytes. */
	private final int unencodedBlockSize;

	/** Length of a block in encoded chars. */
	private final int encodedBlockSize;

	/** Note {@code lineLength} is rounded down to the nearest multiple of the encoded block size. If {@code chunkSeparatorLength} is zero, then chunking is disabled. */
	protected final int lineLength;

	/** Length of the chunk separator. */
	private final int lineSeparatorLength;

	/**
	 * Constructor.
	 *
	 * @param unencodedBlockSize     the size of an unencoded block
	 * @param encodedBlockSize       the size of an encoded block
	 * @param lineLength             if > 0, use chunking with a length {@code lineLength}
	 * @param chunkSeparatorLength   the chunk separator length, if relevant
	 */
	protected BinaryTextCodec(final int unencodedBlockSize, final int encodedBlockSize, final int lineLength, final int chunkSeparatorLength) {
		this.unencodedBlockSize = unencodedBlockSize;
		this.encodedBlockSize = encodedBlockSize;
		// Chunking needs both a positive line length and a separator; if either is zero or
		// negative, lineLength becomes 0.
		final boolean useChunking = lineLength > 0 && chunkSeparatorLength > 0;
		// Rounds down to whole encoded blocks so no block is split across lines. For example, 75
		// with a block of 4 gives 72, and 76 stays 76.
		this.lineLength = useChunking ? lineLength / encodedBlockSize * encodedBlockSize : 0;
		this.lineSeparatorLength = chunkSeparatorLength;
	}

	/**
	 * The first call allocates the default size and resets both positions. Later calls double the
	 * length once and keep the existing bytes.
	 */
	private byte[] growBuffer(final CodecContext context) {
		if (context.buffer == null) {
			context.buffer = new byte[getDefaultBufferSize()];
			context.pos = 0;
			context.readPos = 0;
		} else {
			final byte[] b = new byte[context.buffer.length * 2];
			System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
			context.buffer = b;
		}
		return context.buffer;
	}

	/**
	 * Returns the amount of buffered data available for reading.
	 *
	 * @param context the context to be used
	 * @return the amount of buffered data available for reading
	 */
	int available(final CodecContext context) { // package protected for access from I/O streams
		// A context whose buffer was freed or never allocated reports 0.
		return context.buffer != null ? context.pos - context.readPos : 0;
	}

	/**
	 * Tests a given byte array to see if it contains any characters within the alphabet or PAD.
	 *
	 * @param arrayOctet byte array to test
	 * @return {@code true} if any byte is a valid character in the alphabet or PAD; {@code false} otherwise
	 */
	protected boolean containsValidData(final byte[] arrayOctet) {
		// Null and empty arrays both report false. The pad byte counts as valid data even though
		// it is outside the alphabet.
		if (arrayOctet == null) {
			return false;
		}
		for (final byte element : arrayOctet) {
			if ( pad == element  || isInAlphabet(element)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Encodes a string Utf-8 input.
	 *
	 * @param input to encode.
	 * @return the encoded bytes.
	 */
	public byte[] encodeString(final String input) {
		return this.encode(StringUtils.getBytesUtf8(input));
	}

	/**
	 * Encodes a byte[] containing binary data, into a byte[] containing characters in the alphabet.
	 *
	 * @param input a byte array containing binary data
	 * @return A byte array containing only the basen alphabetic character data
	 */
	public byte[] encode(final byte[] input) {
		// Null or empty input is returned as the same reference, not copied.
		if (input == null || input.length == 0) {
			return input;
		}
		final CodecContext context = new CodecContext();
		encodeChunk(input, 0, input.length, context);
		// The second call, with a negative length, makes the encoder flush any partial block it is
		// holding.
		encodeChunk(input, 0, -1, context); // Notify encoder of EOF.
		// A fresh context has readPos 0, so pos is the full encoded length.
		final int size = context.pos;
		final byte[] buf = new byte[size];
		readResult(buf, 0, size, context);
		return buf;
	}

	/**
	 * Decodes a byte[] containing characters in the alphabet.
	 *
	 * @param input a byte array containing encoded data
	 * @return A byte array containing the decoded data
	 */
	public byte[] decode(final byte[] input) {
		if (input == null || input.length == 0) {
			return input;
		}
		final CodecContext context = new CodecContext();
		decodeChunk(input, 0, input.length, context);
		// The EOF call lets the decoder emit bytes from a trailing partial block.
		decodeChunk(input, 0, -1, context); // Notify decoder of EOF.
		final int size = context.pos - context.readPos;
		final byte[] result = new byte[size];
		readResult(result, 0, size, context);  // know the size
		return result;
	}

	/**
	 * Decodes a byte[] containing characters in the alphabet() as a UTF-8 String.
	 *
	 * @param input a byte array containing encoded data
	 * @return String in UTF-8.
	 */
	public String decodeToString(final byte[] input) {
		return StringUtils.newStringUtf8(this.decode(input));
	}

	/**
	 * Decodes a chunk of input into the context buffer. A negative {@code inAvail} signals EOF.
	 */
	abstract void decodeChunk(byte[] input, int inPos, int inAvail, CodecContext context);

	/**
	 * Encodes a chunk of input into the context buffer. A negative {@code inAvail} signals EOF.
	 */
	abstract void encodeChunk(final byte[] input, final int inPos, final int inAvail, final CodecContext context);

	/**
	 * Ensure that the buffer has room for {@code size} bytes.
	 *
	 * @param size minimum spare space required
	 * @param context the context to be used
	 * @return the buffer
	 */
	protected byte[] ensureCapacity(final int size, final CodecContext context) {
		// Grows only once per call. A request larger than one doubling, or larger than the default
		// size on first allocation, can still leave too little room.
		if (context.buffer == null || context.buffer.length < context.pos + size) {
			return growBuffer(context);
		}
		return context.buffer;
	}

	/**
	 * Returns the default buffer size. Can be overridden.
	 *
	 * @return the default buffer size.
	 */
	protected int getDefaultBufferSize() {
		return 8192;
	}

	/**
	 * Checks if a byte value is in the alphabet.
	 *
	 * @param value the byte to check
	 * @return true if the byte is in the valid alphabet, false otherwise
	 */
	protected abstract boolean isInAlphabet( byte value);


	/**
	 * Copies up to {@code size} buffered bytes into {@code finalResult} at {@code bPos}; returns the count copied, or -1 at EOF with no data.
	 */
	int readResult(final byte[] finalResult, final int bPos, final int size, final CodecContext context) {
		if (context.buffer != null) {
			// Copies no more than the unread bytes, even if the caller asks for more.
			final int len = Math.min(available(context), size);
			System.arraycopy(context.buffer, context.readPos, finalResult, bPos, len);
			context.readPos += len;
			// Once fully drained, the buffer is dropped, so the next growth starts again at
			// position 0.
			if (context.readPos >= context.pos) {
				context.buffer = null;
			}
			return len;
		}
		// Returns -1 only when EOF has been signalled and nothing is buffered. Otherwise it
		// returns 0.
		return context.eof ? -1 : 0;
	}
}
