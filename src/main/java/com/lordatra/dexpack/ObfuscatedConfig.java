package com.lordatra.dexpack;

import org.json.JSONObject;

/**
 * The device information object of the configuration server's answer.
 */
public final class ObfuscatedConfig {

    private final JSONObject values;

    public ObfuscatedConfig(JSONObject values) {
        this.values = values;
    }

    public ObfuscatedConfig() {
        this(new JSONObject());
    }

    /** Mobile country code the server assigned to the device. */
    public String getCountryCode() {
        return values.optString("mcc", "");
    }
}
