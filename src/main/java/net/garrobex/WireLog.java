/*
 * Writes byte traffic to a Logger as readable quoted lines, marking input with "<< " and output
 * with ">> " after a fixed prefix. Each public input and output method wraps its bytes in a
 * ByteArrayInputStream and hands it to logStream, which escapes the bytes and splits them into
 * lines.
 */
package net.garrobex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.Logger;
import org.apache.http.util.Args;

public class WireLog {

    private final Logger log;
    private final String prefix;

    public WireLog(final Logger log) {
        // With no prefix, each line still begins with a single space before the direction marker.
        this(log, "");
    }

    public WireLog(final Logger log, final String prefix) {
        this.log = log;
        this.prefix = prefix;
    }

    private void logStream(final String doting, final InputStream in) throws IOException {
        final StringBuilder buffer = new StringBuilder();
        int ch;
        while ((ch = in.read()) != -1) {
            if (ch == 13) {
                buffer.append("[\\r]");
            } else if (ch == 10) {
                buffer.append("[\\n]\"");
                buffer.insert(0, "\"");
                buffer.insert(0, doting);
                log.log(prefix + " " + buffer.toString());
                buffer.setLength(0);
            } else if ((ch < 32) || (ch > 127)) {
                buffer.append("[0x");
                buffer.append(Integer.toHexString(ch));
                buffer.append("]");
            } else {
                buffer.append((char) ch);
            }
        }
        // Logs any trailing text that had no line feed.
        if (buffer.length() > 0) {
            buffer.append('\"');
            buffer.insert(0, '\"');
            buffer.insert(0, doting);
            log.log(prefix + " " + buffer.toString());
        }
    }

    public boolean isEnabled() {
        return this.log.isEnabled();
    }

    public void inputByte(final int b) throws IOException {
        inputBytes(new byte[]{(byte) b});
    }

    public void inputBytes(final byte[] b) throws IOException {
        Args.notNull(b, "Input");
        logStream("<< ", new ByteArrayInputStream(b));
    }

    public void inputRange(final byte[] b, final int off, final int len) throws IOException {
        Args.notNull(b, "Input");
        logStream("<< ", new ByteArrayInputStream(b, off, len));
    }

    public void outputByte(final int b) throws IOException {
        outputBytes(new byte[]{(byte) b});
    }

    public void outputBytes(final byte[] b) throws IOException {
        Args.notNull(b, "Output");
        logStream(">> ", new ByteArrayInputStream(b));
    }

    public void outputRange(final byte[] b, final int off, final int len) throws IOException {
        Args.notNull(b, "Output");
        logStream(">> ", new ByteArrayInputStream(b, off, len));
    }

}
