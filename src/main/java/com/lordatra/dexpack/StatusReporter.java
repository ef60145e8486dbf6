package com.lordatra.dexpack;

/**
 * Holds the API key the app configured the SDK with; ReportSender sends it with each request.
 */
public final class StatusReporter {

    private static volatile String token;

    private StatusReporter() {
    }

    public static void setToken(String apiKey) {
        token = apiKey;
    }

    public static String getToken() {
        return token;
    }
}
