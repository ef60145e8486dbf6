package net.garrobex;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Plain vanilla implementation of {@link conn.DnsResolver}
 */
public class SystemDnsResolver implements conn.DnsResolver {

    public static final SystemDnsResolver INSTANCE = new SystemDnsResolver();

    @Override
    public InetAddress[] resolve(final String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }

}
