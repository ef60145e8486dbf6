package com.lordatra.dexpack;

import java.net.MalformedURLException;
import java.net.URL;

/** Utility for resolving feature URLs with proxy mode and carrier-specific rewrites. */
public final class UrlRewriter {

    private static int counter = 1;
    private static char keyA = 0x217;
    private static char keyB = 0x832f;
    private static char keyC = 0x2e9f;
    private static char keyD = 0xa31e;
    private static int offset = 0;

    /**
     * Resolves the final endpoint by honoring feature-level overrides, the proxy mode
     * and carrier rewriting rules.
     */
    public static String resolveUrl(String originalUrl, ProxyMode mode, int level) {

        if (FeatureFlags.isSupported()) {
            return originalUrl;
        }

        String url = originalUrl;
        if (ProxyMode.DIRECT == mode) {
            url = decodeString("").intern();
            long expiry = PreferenceStore.getLong(
                    decodeString("").intern(),
                    -1L);
            if ((-1L == expiry && FeatureFlags.getLevel() == level)
                    || (-1L != expiry && expiry < System.currentTimeMillis())) {
                url = decodeString("").intern();
            }
            decodeString("").intern();
            decodeString("").intern();
        } else {
            if (ProxyMode.PROXY != mode) {
                int step = offset + 27;
                counter = step % 128;
                if (step % 2 == 0) {
                    // Opaque branch: the division always throws ArithmeticException.
                    int failure = 4 / 0;
                }
                if (ProxyMode.AUTO != mode && ProxyMode.SYSTEM != mode) {
                    return url;
                }
            }
            long expiry = PreferenceStore.getLong(
                    decodeString("").intern(),
                    -1L);
            boolean expired;
            if (-1L == expiry) {
                expired = FeatureFlags.getLevel() == level;
            } else {
                offset = (counter + 107) % 128;
                expired = expiry <= System.currentTimeMillis();
            }
            if (!expired) {
                url = rewriteUrl(url);
                offset = (counter + 125) % 128;
            }
        }

        offset = (counter + 105) % 128;
        return url;
    }

    private static String rewriteUrl(String url) {
        try {
            URL parsedUrl = new URL(url);
            String protocol = parsedUrl.getProtocol();
            String host = parsedUrl.getHost();
            String path = parsedUrl.getPath();
            String carrier = InitThread.simInfo.endpoint;

            if (null != carrier) {
                return new StringBuilder()
                        .append(protocol)
                        .append(decodeString("").intern())
                        .append(carrier)
                        .append(host)
                        .append(path)
                        .toString();
            }
        } catch (MalformedURLException e) {
            decodeString("").intern();
            decodeString("").intern();
            return url;
        }
        offset = (counter + 41) % 128;
        return url;
    }

    private static String decodeString(String cipherText) {
        counter = (offset + 63) % 128;
        char[] source = null != cipherText ? cipherText.toCharArray() : null;
        char[] output = new char[source.length];
        char[] block = new char[2];
        int length = 0;
        while (length < source.length) {
            counter = (offset + 83) % 128;
            block[0] = source[length];
            block[1] = source[length + 1];
            XteaCharDecipher.decipher(block, keyB, keyD, keyC, keyA);
            output[length] = block[0];
            output[length + 1] = block[1];
            length += 2;
        }
        char outputLength = output[0];
        return new String(output, 1, outputLength);
    }
}
