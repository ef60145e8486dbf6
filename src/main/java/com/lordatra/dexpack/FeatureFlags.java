package com.lordatra.dexpack;

import android.content.Context;

import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;

/**
 * Feature switches and timings from the configuration server's app settings, the host lists it
 * sends, and the roaming watch.
 */
public final class FeatureFlags {

    public static final String TAG = FeatureFlags.class.getSimpleName();

    /** False while a configuration request is running. */
    public static volatile boolean active;

    /** Hosts whose answers may be cached. */
    public static final List<String> cacheEntries = new ArrayList<String>();

    /** Hosts that sponsored data covers. */
    public static final List<String> listEntries = new ArrayList<String>();

    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private static RoamingMonitor roamingMonitor;
    private static volatile boolean roaming;

    private FeatureFlags() {
    }

    private static RemoteConfig config() {
        RemoteConfig config = InitThread.config;
        return config != null ? config : new RemoteConfig();
    }

    /** The attempt at which a request falls back to the direct URL. */
    public static int getLevel() {
        return config().getInt("fallbackAttempt", 1);
    }

    /** Seconds a session must last to count as usage. */
    public static long getMinDuration() {
        return config().getLong("minDuration", 5L);
    }

    public static String getReportEndpoint() {
        return config().getString("reportUrl", "");
    }

    public static long getSyncIntervalMinutes() {
        return config().getLong("syncInterval", 60L);
    }

    /** Milliseconds subtracted from the sync time that is reported. */
    public static long getSyncTimeOffset() {
        return config().getLong("syncOffset", 0L);
    }

    public static boolean isActive() {
        return active;
    }

    /** Whether the network carries sponsored data itself, so that URLs need no rewriting. */
    public static boolean isSupported() {
        return roaming || config().getBoolean("native", false);
    }

    /**
     * Applies the server's settings: the status-text mode, the host lists and the roaming watch,
     * then reports the given state to the listener (or the context).
     */
    public static void initFeatures(Context context, SmiResult result, SdStateChangeListener listener) {
        active = true;
        String mode = config().getString("statusMode", "");
        for (AppModeKind kind : AppModeKind.values()) {
            if (kind.name().equalsIgnoreCase(mode)) {
                AppMode.current = kind;
            }
        }
        JSONArray cache = config().getArray("cache");
        if (cache != null) {
            executor.execute(new CacheRefreshTask(cache));
        }
        JSONArray hosts = config().getArray("hosts");
        if (hosts != null) {
            executor.execute(new ListReloadTask(hosts));
        }
        if (roamingMonitor == null) {
            roamingMonitor = new RoamingMonitor(context);
            roamingMonitor.start((int) getSyncIntervalMinutes());
        }
        AppMode.deliverResult(context, result, listener);
    }

    /** While roaming, requests go to their hosts unchanged; the state is checked again. */
    public static void onRoamingStarted() {
        roaming = true;
        SmiWorker.getInstance().resetSession();
    }

    public static void onRoamingEnded() {
        roaming = false;
        SmiWorker.getInstance().resetSession();
    }
}
