/*
 * Resolves host names through the platform's own InetAddress lookup.
 */
package net.garrobex;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Plain vanilla implementation of {@link org.apache.http.conn.DnsResolver}
 */
public class SystemDnsResolver implements org.apache.http.conn.DnsResolver {

    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    public static final SystemDnsResolver INSTANCE = new SystemDnsResolver();

    @Override
    public InetAddress[] resolve(final String host) throws UnknownHostException {
        // Returns every address for the host, and throws UnknownHostException when none is found.
        return InetAddress.getAllByName(host);
    }

}
