package com.lordatra.dexpack;

import android.os.Build;

import com.lordatra.smi.banalytics.AnalyticsCollector;

/**
 * What the SDK learned during initialisation: the server's configuration objects, the SIM
 * record, the device identifier, the stage reached, and the extra parameters that go with the
 * next configuration request.
 */
public final class InitThread {

    /** App settings from the configuration server. */
    public static RemoteConfig config;

    /** SIM and subscriber record from the configuration server. */
    public static AppInfo simInfo;

    /** Device information object from the configuration server. */
    public static ObfuscatedConfig deviceInfo;

    public static String androidId = "";

    /** 0 until a configuration request succeeded, then 1. */
    public static int stage;

    private static String extraParams = "";
    private static boolean roaming;

    private InitThread() {
    }

    public static synchronized String getExtraParams() {
        return extraParams;
    }

    public static synchronized void setExtraParams(String params) {
        extraParams = params;
    }

    /** Whether the device is roaming, as RoamingTask last saw it. */
    public static boolean isEnabled() {
        return roaming;
    }

    public static void setEnabled(boolean isRoaming) {
        roaming = isRoaming;
    }

    public static boolean isReady() {
        return stage == 1;
    }

    /**
     * Called once the server answered a configuration request: the extra parameters have been
     * delivered, so the next request starts without them.
     */
    public static void initPreferences() {
        setExtraParams("");
    }

    /** Closes the running usage samples and clears the traffic meter. */
    public static void initCollectors() {
        AnalyticsCollector.getInstance().stop();
    }

    /** Forgets the server's records, so that the next request starts over. */
    public static void resetState() {
        config = null;
        simInfo = null;
        deviceInfo = null;
        stage = 0;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceId() {
        return androidId;
    }

    public static String getDeviceDetails() {
        return Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
    }
}
