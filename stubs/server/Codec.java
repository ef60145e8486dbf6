// Part of the local stand-in for the app's backend (portal, tracker API, payment gateway); see LocalServer.
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import app.util.AppUtils;

/**
 * The protocol's field encoding (encryptWithKey / decryptWithKey, keyed by the field's name), through the app's
 * own functions, so the server reads what the app sends and sends what the app reads.
 */
public final class Codec {
    private Codec() {
    }

    /** The value as the app expects an encoded field (it shows decryptWithKey(field, value)). */
    public static String enc(String field, String plain) {
        return AppUtils.encryptWithKey(field, plain == null ? "" : plain);
    }

    /** The plain text of an encoded field, or "" when the value is not encoded. */
    public static String dec(String field, String value) {
        return AppUtils.decryptWithKey(field, value);
    }

    /**
     * A field the app sends either plain or as encryptWithKey(field, URLEncoder.encode(value)): the plain value.
     */
    public static String decodeField(String field, String value) {
        if (value == null) return "";
        String d = dec(field, value);
        if (d.isEmpty()) return value;
        try {
            return URLDecoder.decode(d, StandardCharsets.UTF_8.name());
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return d;
        }
    }
}
