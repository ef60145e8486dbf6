package com.lordatra.dexpack;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's run state and settings. The settings come from the configuration server's app
 * settings (InitThread.config) and fall back to defaults; the queues hold the analytics events
 * until they are sent. An instance is a snapshot of the gateway the local monitoring pool relays
 * to.
 */
public final class AppMode {

    /** Preference that keeps whether the app switched local monitoring on. */
    public static final String FLAG_KEY = "smi_monitoring";

    public enum ConnectionState {
        CONNECTED,
        NOT_CONNECTED
    }

    public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, AppMode.class.getSimpleName());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static final Queue<AnalyticsLogger> eventQueue = new LinkedList<AnalyticsLogger>();
    public static final Queue<AnalyticsLogger> priorityQueue = new LinkedList<AnalyticsLogger>();
    public static final List<AnalyticsLogger> pendingReports = new ArrayList<AnalyticsLogger>();

    /** Short timeouts and a single attempt while debugging. */
    public static boolean debugEnabled;

    /** Generation (2 to 5) of the current mobile network, 0 when unknown. */
    public static int networkType;

    /** Which status strings carry the usage metrics; none when null. */
    public static AppModeKind current;

    private static volatile boolean enabled;
    private static volatile boolean monitoringError;
    private static volatile boolean limitExceeded;
    private static volatile long lastDelivered;

    private final String gateway;

    public AppMode() {
        gateway = getKey();
    }

    /** The gateway, as host:port, that this snapshot relays to. */
    String gateway() {
        return gateway;
    }

    private static RemoteConfig config() {
        RemoteConfig config = InitThread.config;
        return config != null ? config : new RemoteConfig();
    }

    /**
     * Starts the SDK once it is configured: follows connectivity changes, fetches the
     * configuration, then sets up logging and features and checks sponsored data.
     */
    public static void initFeatures(Context context) {
        enabled = true;
        ConnectivityReceiver2.init(context);
        ConnectivityReceiver2.setListener(new SessionInitializer());
        context.getApplicationContext().registerReceiver(new ConnectivityReceiver2(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        scheduler.execute(new RemoteConfigSyncThread(context));
        scheduler.execute(new ContextInitTask(new SmiResult(SmiManager.getInstance().getSdState())));
        SmiWorker.getInstance().resetSession();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Whether the app's monitoring switch is stored on. */
    public static boolean hasStoredFlag() {
        return PreferenceStore.getBoolean(FLAG_KEY, false);
    }

    /** Offline, the last stored network values stand in for the current ones. */
    public static boolean useStoredValues() {
        Context context = SmiManager.getInstance().getAppContext();
        return context == null || !isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** True while the app is on mobile data. */
    public static boolean checkAppMode() {
        Context context = SmiManager.getInstance().getAppContext();
        ConnectivityManager manager = context != null
                ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static ConnectionState getConnectionState() {
        return !monitoringError && checkAppMode() ? ConnectionState.CONNECTED : ConnectionState.NOT_CONNECTED;
    }

    public static void onMonitoringError() {
        monitoringError = true;
    }

    public static void onResultDelivered() {
        monitoringError = false;
        lastDelivered = System.currentTimeMillis();
    }

    public static void markLimitExceeded() {
        limitExceeded = true;
    }

    /** Maps a TelephonyManager network type to its generation. */
    public static int fromNetworkType(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            default:
                return 0;
        }
    }

    /** The result for a status code: a state, a reason, or not available with that code. */
    public static SmiResult createResult(int code) {
        for (SdState state : SdState.values()) {
            if (state.getStatusCode() == code) {
                return new SmiResult(state);
            }
        }
        for (SdReason reason : SdReason.values()) {
            if (reason.getStatusCode() == code) {
                return new SmiResult(reason);
            }
        }
        return new SmiResult(SdState.SD_NOT_AVAILABLE, null, code);
    }

    /**
     * Records the state and hands the result to the listener, or, when that is null, to the
     * context (or its application) if it listens. Returns whether anyone received it.
     */
    public static boolean deliverResult(Context context, SmiResult result, SdStateChangeListener listener) {
        SmiManager.getInstance().setSdState(result.getSdState());
        if (listener == null && context instanceof SdStateChangeListener) {
            listener = (SdStateChangeListener) context;
        }
        if (listener == null && context != null && context.getApplicationContext() instanceof SdStateChangeListener) {
            listener = (SdStateChangeListener) context.getApplicationContext();
        }
        if (listener == null) {
            return false;
        }
        listener.onChange(result);
        return true;
    }

    /** Works out the state from the current network and reports it when it changed. */
    public static void updateAppState(Context context) {
        SmiResult result;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI) {
            result = new SmiResult(SdState.WIFI);
        } else if (InitThread.isReady() && getConnectionState() == ConnectionState.CONNECTED) {
            result = new SmiResult(SdState.SD_AVAILABLE);
        } else {
            result = new SmiResult(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
        }
        if (result.getSdState() != SmiManager.getInstance().getSdState()) {
            deliverResult(context, result, null);
        }
    }

    /** Fetches the configuration again. */
    public static void performSync() {
        Context context = SmiManager.getInstance().getAppContext();
        if (context != null) {
            scheduler.execute(new RemoteConfigSyncThread(context));
        }
    }

    /** Adds a named set of values to the pending reports. */
    public static void saveMap(String name, HashMap<String, String> values) {
        AnalyticsLogger entry = new AnalyticsLogger(EventScheduler.getTimestamp(), name, values, "", true);
        synchronized (pendingReports) {
            pendingReports.add(entry);
        }
    }

    /** Sessions shorter than this many seconds count as attempts, not usage. */
    public static int getThreshold() {
        return config().getInt("threshold", 5);
    }

    /** Minutes between two sends of the priority events. */
    public static long getDelay() {
        return config().getLong("reportDelay", 15L);
    }

    /** Minutes before queued events are sent. */
    public static long getOneShotDelay() {
        return config().getLong("uploadDelay", 1L);
    }

    public static boolean isOneShotEnabled() {
        return config().getBoolean("upload", true);
    }

    public static int getMaxAttempts() {
        return config().getInt("attempts", 2);
    }

    /** Seconds before a request is given up. */
    public static int getConnectTimeout() {
        return config().getInt("timeout", 10);
    }

    public static boolean isSecure() {
        return config().getBoolean("secure", true);
    }

    public static boolean isTrackingEnabled() {
        return config().getBoolean("tracking", true);
    }

    public static boolean isDataTracking() {
        return config().getBoolean("dataTracking", false);
    }

    /** Whether reports carry the last known location. */
    public static boolean isFeatureEnabled() {
        return config().getBoolean("location", false);
    }

    /** Milliseconds the server's clock is behind the device's. */
    public static long getTimeOffset() {
        return config().getLong("timeOffset", 0L);
    }

    public static String getSessionToken() {
        return config().getString("sessionToken", "");
    }

    public static String getAccountToken() {
        return config().getString("accountToken", "");
    }

    /** Where the analytics events are sent; empty when the server named no place. */
    public static String getPendingKey() {
        return config().getString("eventUrl", "");
    }

    /** The gateway (host:port) that local monitoring relays to. */
    public static String getKey() {
        return config().getString("gateway", "");
    }

    /** Bytes of sponsored data allowed; 0 means no limit. */
    public static long getLimit() {
        return limitExceeded ? 0L : config().getLong("limit", 0L);
    }

    /** Time the server last changed the settings. */
    public static long getObjectUpdate() {
        return config().getLong("updated", 0L);
    }

    public static int getLimitCode() {
        return config().getInt("limitCode", 7);
    }
}
