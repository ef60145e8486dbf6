/*
 * Inflates raw deflate data, reading the decompressed stream in 256-byte chunks into a growing
 * buffer and wrapping read errors in DerivationException.
 */
package codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import lang.DerivationException;

/**
 * Implements the default deflate algorithm for a {@link Decompressor}.
 */
public class DeflateDecompressor implements Decompressor {

    @Override
    public byte[] inflate(byte[] data) throws DerivationException {
        // nowrap=true expects raw deflate with no zlib header or checksum, so zlib-wrapped input
        // fails.
        Inflater inflater = new Inflater(true);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try (InflaterInputStream inflaterInputStream = new InflaterInputStream(new ByteArrayInputStream(data), inflater)) {

            int i; // count
            byte[] buf = new byte[256];
            while ((i = inflaterInputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, i);
            }

            return byteArrayOutputStream.toByteArray();

        } catch (IOException e) {
            throw new DerivationException("Problem decompressing data.", e);
        } finally {
            // InflaterInputStream does not end an Inflater that was passed to it, so its native
            // memory is released here on success and failure alike.
            inflater.end();
        }
    }

    @Override
    public String getName() {
        return "DEF";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
