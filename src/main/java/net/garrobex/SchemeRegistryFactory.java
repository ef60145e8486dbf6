/*
 * Builds a fresh registry with plain http on port 80 and https on port 443, each using its
 * library's default socket factory.
 */
package net.garrobex;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Factory for a registry pre-populated with the default http and https schemes.
 */
@Deprecated
public final class SchemeRegistryFactory {


    /**
     * Creates a new registry with the http (port 80) and https (port 443) schemes.
     *
     * @return the default scheme registry
     */
    public static SchemeRegistry create() {
        final SchemeRegistry registry = new SchemeRegistry();
        registry.register(
                new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        // This Scheme constructor takes the socket factory before the port, the reverse of the
        // http registration above.
        registry.register(
                new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return registry;
    }
}
