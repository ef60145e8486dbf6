package com.lordatra.smi;

import java.util.HashMap;

/**
 * One analytics snapshot: sponsored data used, cellular and Wi-Fi session times and the mean
 * configuration latency; collectStats gives the non-zero values by name.
 */
public class Analytics {

    private long sdDataUsage;
    private long cellularSessionTime;
    private long wifiSessionTime;
    private long latency;

    public void setSdDataUsage(long sdDataUsage) {
        this.sdDataUsage = sdDataUsage;
    }

    public void setCellularSessionTime(long cellularSessionTime) {
        this.cellularSessionTime = cellularSessionTime;
    }

    public void setWifiSessionTime(long wifiSessionTime) {
        this.wifiSessionTime = wifiSessionTime;
    }

    public void setLatency(long latency) {
        this.latency = latency;
    }

    public HashMap<String, String> collectStats() {
        HashMap<String, String> stats = new HashMap<String, String>();
        put(stats, "sdDataUsage", sdDataUsage);
        put(stats, "cellularSessionTime", cellularSessionTime);
        put(stats, "wifiSessionTime", wifiSessionTime);
        put(stats, "latency", latency);
        return stats;
    }

    private static void put(HashMap<String, String> stats, String name, long value) {
        if (value > 0) {
            stats.put(name, String.valueOf(value));
        }
    }
}
