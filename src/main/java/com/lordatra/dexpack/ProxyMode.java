package com.lordatra.dexpack;

/**
 * How a report request reaches its server: the URL rewriting in UrlRewriter and the headers in
 * ReportSender depend on it.
 */
public enum ProxyMode {
    AUTO,
    DEFAULT,
    DIRECT,
    PROXY,
    SYSTEM,
    TUNNEL;

    /** Mode of the configuration requests. */
    public static ProxyMode current = DEFAULT;

    /** Mode of the analytics reports. */
    public static ProxyMode defaultMode = DEFAULT;
}
