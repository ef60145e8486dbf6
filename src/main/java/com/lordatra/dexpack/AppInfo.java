package com.lordatra.dexpack;

/**
 * App info.
 */
public final class AppInfo {

    /**
     * Name.
     */
    private String name;

    /**
     * Url.
     */
    String url;

    /**
     * Token.
     */
    private String token;

    /**
     * Region.
     */
    private String region;

    /**
     * Endpoint
     */
    String endpoint;

    /**
     * Constructor.
     *
     * @param name        name
     * @param url         url
     * @param token       token
     * @param region      region
     * @param endpoint    endpoint
     */
    public AppInfo(final String name, final String url, final String token,
                   final String region, final String endpoint) {
        this.name = name;
        this.url = url;
        this.token = token;
        this.region = region;
        this.endpoint = endpoint;
    }

    /**
     * Return token.
     *
     * @return String
     */
    public final String getToken() {
        return token;
    }

    /**
     * Return region.
     *
     * @return String
     */
    public final String getRegion() {
        return region;
    }

    /**
     * Return name.
     *
     * @return String
     */
    public final String getName() {
        return name;
    }
}
