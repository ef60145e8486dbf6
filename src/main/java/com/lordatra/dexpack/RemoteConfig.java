package com.lordatra.dexpack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app settings object of the configuration server's answer. Missing entries give the
 * caller's default.
 */
public final class RemoteConfig {

    /** How ReportInfo builds the operator part of a report. */
    public enum Mode {
        PRIMARY,
        SECONDARY
    }

    private final JSONObject values;

    public RemoteConfig(JSONObject values) {
        this.values = values;
    }

    public RemoteConfig() {
        this(new JSONObject());
    }

    /** The configuration URL the server names, or the given one. */
    public String resolveUrl(String defaultUrl) {
        return values.optString("url", defaultUrl);
    }

    /** Whether requests take the direct route instead of the gateway's. */
    public boolean useEncryption() {
        return values.optBoolean("direct", false);
    }

    public boolean isEnabled() {
        return values.optBoolean("enabled", false);
    }

    int getInt(String name, int defaultValue) {
        return values.optInt(name, defaultValue);
    }

    long getLong(String name, long defaultValue) {
        return values.optLong(name, defaultValue);
    }

    boolean getBoolean(String name, boolean defaultValue) {
        return values.optBoolean(name, defaultValue);
    }

    String getString(String name, String defaultValue) {
        return values.optString(name, defaultValue);
    }

    JSONArray getArray(String name) {
        return values.optJSONArray(name);
    }
}
