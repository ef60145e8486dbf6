package com.lordatra.smi.banalytics;

import android.content.Context;
import android.text.TextUtils;

import com.lordatra.dexpack.AppMode;
import com.lordatra.dexpack.InitThread;
import com.lordatra.dexpack.LastLocationFinder;
import com.lordatra.dexpack.LocationHolder;
import com.lordatra.dexpack.StringTable;
import com.lordatra.smi.Analytics;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiWorker;

import org.json.JSONObject;

/**
 * Central coordinator for telemetry gathered during an analytics collection session.
 *
 * <p>Maintains activity timers, traffic meters and connectivity statistics. Builds an
 * {@link com.lordatra.smi.Analytics} report and serialises internal session data to JSON.</p>
 */
public class AnalyticsCollector {

    private static char[] encodedStrings;
    private static long stringKey;

    private TrafficMeter dataUsage = null;
    private TimeTracker sessionStats = null;
    private UsageCounter connectivity = null;
    private SyncAlarmScheduler settings = null;
    private static AnalyticsCollector instance = null;

    static {
        initStringTable();
    }

    private AnalyticsCollector() {
        dataUsage = new TrafficMeter();
        sessionStats = new TimeTracker();
        connectivity = new UsageCounter();
        settings = new SyncAlarmScheduler();
    }

    //Passes the app and SDK states on to the session tracker.
    private synchronized void refreshSessions(boolean appState, boolean smiState) {
        sessionStats.recordState(appState, smiState);
    }

    private static String buildSubscriberKey() {
        String key;
        if (InitThread.getDeviceModel() != null && !InitThread.getDeviceModel().isEmpty() &&
                InitThread.getDeviceId() != null && !InitThread.getDeviceId().isEmpty()) {
            key = InitThread.getDeviceModel() + decode(1, '\0', 33).intern() + InitThread.getDeviceId();
        } else {
            String phoneNumber = StringTable.separator;
            try {
                int mncValue = Integer.parseInt(phoneNumber.substring(3));
                int mccValue = Integer.parseInt(phoneNumber.substring(0, 3));
                key = mccValue + decode(1, '\0', 33).intern() + mncValue;
            } catch (NumberFormatException f) {
                decode(21, '\0', 0).intern();
                decode(23, '\0', 34).intern();
                key = "";
            }
        }
        return key;
    }

    private synchronized void refreshState() {
        boolean appState = false;
        try {
            appState = AppMode.checkAppMode();
        } catch (Exception ex) {
            decode(21, '\0', 0).intern();
            decode(12, '\0', 21).intern();
        }
        refreshSessions(appState, SmiManager.getInstance().isEnabled());
        updateDataUsage(appState, SmiManager.getInstance().isEnabled());
    }

    /**
     * Holds the total and the number of values parsed from a payload string.
     */
    static final class Tally {
        private long total;
        private int count;

        public Tally(long total, int count) {
            this.total = total;
            this.count = count;
        }

        public final int getCount() {
            return count;
        }

        public final long getTotal() {
            return total;
        }
    }

    //Get class instance in thread safe single tone manner.
    public static synchronized AnalyticsCollector getInstance() {
        if (instance == null) {
            synchronized (AnalyticsCollector.class) {
                if (instance == null) {
                    instance = new AnalyticsCollector();
                }
            }
        }
        return instance;
    }

    public final SyncAlarmScheduler getSettings() {
        return settings;
    }

    public final void checkSettingsAndSync() {
        Context appContext = SmiManager.getInstance().getAppContext();
        try {
            if (settings.isDataSent() && AppMode.isNetworkAvailable(appContext)) {
                SmiWorker.getInstance().notifyStatus(true);
            }
        } catch (Exception ex) {
            decode(21, '\0', 0).intern();
            decode(12, '\0', 21).intern();
        }
    }

    //Returns session stats.
    public final TimeTracker getSessionStats() {
        return sessionStats;
    }

    //Zero out count values.
    protected final void resetSessions() {
        connectivity.resetCounts();
        sessionStats.getTimer().reset();
        sessionStats.getTracker().reset();
    }

    //Returns data usage stats.
    public final TrafficMeter getDataUsage() {
        return dataUsage;
    }

    public final String buildJsonPayload() {
        JSONObject envelope = new JSONObject();
        JSONObject root = new JSONObject();
        String item_cat = InitThread.getDeviceDetails();
        if (item_cat == null || item_cat.isEmpty()) {
            item_cat = StringTable.keyPrefix;
        }
        try {
            root.put(decode(2, '\u22e1', 57).intern(), item_cat);
            root.put(decode(6, '\0', 59).intern(), buildSubscriberKey());
            int all_collection_attempted = connectivity.getCumulativeCount();
            int internal_collection_attempted = connectivity.getSessionCount();
            if (all_collection_attempted > 0) {
                root.put(decode(3, '\0', 65).intern(), all_collection_attempted);
            }
            if (internal_collection_attempted > 0) {
                root.put(decode(3, '\ue68b', 68).intern(), internal_collection_attempted);
            }
            long collectTimeVal = settings.getLastSyncTime() / 1000;
            root.put(decode(2, '\ua00d', 71).intern(), collectTimeVal);
            root.put(decode(10, '\0', 73).intern(), System.currentTimeMillis());
            if (AppMode.isFeatureEnabled()) {
                LocationHolder coords = LastLocationFinder.getBestLocation(SmiManager.getInstance().getAppContext());
                if (coords != null) {
                    root.put(decode(3, '\0', 83).intern(), coords.getFirstValue());
                    root.put(decode(4, '\0', 86).intern(), coords.getSecondValue());
                }
            }
            Tally tempSdUsage = parseTally(sessionStats.getTracker().getToken());
            Tally tempCellularUsage = parseTally(sessionStats.getTimer().getSecondaryName());
            Tally tempWifiUsage = parseTally(sessionStats.getTimer().getPrimaryName());
            if (tempSdUsage.getTotal() > 0) {
                root.put(decode(5, '\u62d8', 90).intern(), tempSdUsage.getTotal());
                root.put(decode(5, '\0', 95).intern(), tempSdUsage.getCount());
            }
            if (tempCellularUsage.getTotal() > 0) {
                root.put(decode(5, '\u403d', 100).intern(), tempCellularUsage.getTotal());
                root.put(decode(5, '\0', 105).intern(), tempCellularUsage.getCount());
            }
            final boolean positiveValue = tempWifiUsage.getTotal() > 0;
            if (positiveValue) {
                root.put(decode(6, '\0', 110).intern(), tempWifiUsage.getTotal());
                root.put(decode(6, '\0', 116).intern(), tempWifiUsage.getCount());
            }

            Tally tempSdUsageBackup = parseTally(sessionStats.getTracker().getUserId());
            Tally tempCellularUsageBackup = parseTally(sessionStats.getTimer().getSecondaryId());
            Tally tempWifiUsageBackup = parseTally(sessionStats.getTimer().getPrimaryId());
            if (tempSdUsageBackup.getTotal() > 0) {
                root.put(decode(5, '\u52bd', 122).intern(), tempSdUsageBackup.getTotal());
                root.put(decode(5, '\0', 127).intern(), tempSdUsageBackup.getCount());
            }
            if (tempCellularUsageBackup.getTotal() > 0) {
                root.put(decode(5, '\0', 132).intern(), tempCellularUsageBackup.getTotal());
                root.put(decode(5, '\0', 137).intern(), tempCellularUsageBackup.getCount());
            }
            if (tempWifiUsageBackup.getTotal() > 0) {
                root.put(decode(6, '\uf4a7', 142).intern(), tempWifiUsageBackup.getTotal());
                root.put(decode(6, '\0', 148).intern(), tempWifiUsageBackup.getCount());
            }

            int tempSdCount = sessionStats.getTracker().getEventCount();
            if (tempSdCount > 0) {
                root.put(decode(3, '\0', 154).intern(), tempSdCount);
            }
            int tempSdAttemptCount = sessionStats.getTimer().getAttemptCount();
            if (tempSdAttemptCount > 0) {
                root.put(decode(3, '\u22bc', 157).intern(), tempSdAttemptCount);
            }
            int attemptValue = sessionStats.getTimer().getRetryCount();
            if (attemptValue > 0) {
                root.put(decode(4, '\ub88c', 160).intern(), attemptValue);
            }

            JSONObject networkJsonObj = sessionStats.getTracker().getSnapshotJson();
            JSONObject tempCellularDetails = sessionStats.getTimer().getSecondaryJson();
            JSONObject tempWifiDetails = sessionStats.getTimer().getPrimaryJson();
            if (networkJsonObj != null) {
                root.put(decode(3, '\u3184', 164).intern(), networkJsonObj);
            }
            if (tempCellularDetails != null) {
                root.put(decode(3, '\0', 167).intern(), tempCellularDetails);
            }
            if (tempWifiDetails != null) {
                root.put(decode(4, '\0', 170).intern(), tempWifiDetails);
            }
            envelope.put(decode(2, '\0', 174).intern(), root);
            decode(21, '\0', 0).intern();
            decode(22, '\0', 176).intern();
            return envelope.toString();
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    public final Analytics buildAnalytics() {
        refreshState();
        Analytics retVal = new Analytics();
        retVal.setSdDataUsage(TrafficMeter.getTotalTime());
        retVal.setCellularSessionTime(sessionStats.getTimerElapsed());
        retVal.setWifiSessionTime(sessionStats.getTrackerElapsed());
        return retVal;
    }

    public final void pause() {
        connectivity.recordSample();
    }

    //Passes the active state to the timers and the traffic meter; records a sample when active.
    public final synchronized void setActive(boolean active) {
        sessionStats.syncTimers(active);
        TrafficMeter.saveUsage(active);
        if (active) {
            connectivity.recordSample();
        }
    }

    //Clears session counters and timers.
    public final synchronized void stop() {
        sessionStats.flushTracker();
        SmiManager.getInstance().isEnabled();
        TrafficMeter.resetState();
    }

    /**
     * Updates cumulative data usage for the given states.
     *
     * @param appMode    Data mode of the app.
     * @param smiVersion Active flag of the SMI library.
     */
    public final synchronized void updateDataUsage(boolean appMode, boolean smiVersion) {
        TrafficMeter.recordUsage(appMode, smiVersion);
    }

    public final synchronized void setCollecting(boolean collecting) {
        sessionStats.updateTimer(collecting);
    }

    protected static boolean isWithinOneDay(long epoch) {
        final int TIME_LIMIT = 86400;
        boolean status = false;
        if (epoch <= TIME_LIMIT) {
            status = true;
        }
        return status;
    }

    //Convert payload string to separate values and return as tally object.
    private static Tally parseTally(String payload) {
        int count = 0;
        long total = 0;
        if ((payload == null || payload.isEmpty())) {
            decode(21, '\0', 0).intern();
            decode(24, '\u718f', 214).intern();
        } else {
            decode(21, '\0', 0).intern();
            decode(15, '\u66b4', 198).intern();
            StringBuilder chunks = new StringBuilder(payload);
            int lastSeparatorIndex = chunks.lastIndexOf(decode(1, '\u182e', 213).intern());
            chunks.deleteCharAt(lastSeparatorIndex);
            String[] values = TextUtils.split(chunks.toString(), decode(1, '\u182e', 213).intern());
            for (String item : values) {
                total += Long.valueOf(item);
                count++;
            }
        }
        return new Tally(total, count);
    }

    //Decodes a string from the encoded table at the given offset.
    private static String decode(int length, char mask, int offset) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (encodedStrings[offset + index] ^ index * stringKey ^ mask);
        }
        return new String(chars);
    }

    static void initStringTable() {
        stringKey = -4661934980090151698L;
        encodedStrings = new char[]{};
    }

    //Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
