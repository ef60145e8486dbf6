package com.lordatra.smi.banalytics;

import com.lordatra.smi.Analytics;

/**
 * Collects configuration-request latencies and builds the analytics snapshot that the report
 * task sends.
 */
public final class AnalyticsManager {

    private static AnalyticsManager instance;

    private long latencyTotal;
    private int latencyCount;

    private AnalyticsManager() {
    }

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public synchronized void recordLatency(long millis) {
        latencyTotal += millis;
        latencyCount++;
    }

    private synchronized long meanLatency() {
        return latencyCount == 0 ? 0L : latencyTotal / latencyCount;
    }

    /** The current usage snapshot with the mean latency recorded so far. */
    public static Analytics getAnalytics() {
        Analytics analytics = AnalyticsCollector.getInstance().buildAnalytics();
        analytics.setLatency(getInstance().meanLatency());
        return analytics;
    }
}
