package com.lordatra.dexpack;

/**
 * The gateway token: sent with every request, replaced by the one a response carries, and kept
 * in the preferences between runs.
 */
public final class TokenGenerator {

    private static final String KEY_TOKEN = "smi_gateway_token";

    private static String token;

    private TokenGenerator() {
    }

    public static synchronized String getToken() {
        if (token == null) {
            refreshToken();
        }
        return token != null ? token : "";
    }

    public static synchronized void setToken(String newToken) {
        token = newToken;
        PreferenceStore.putString(KEY_TOKEN, newToken);
    }

    /** Reloads the token from the preferences. */
    public static synchronized void refreshToken() {
        token = PreferenceStore.getString(KEY_TOKEN, token);
    }
}
