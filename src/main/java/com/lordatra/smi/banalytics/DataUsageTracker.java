/*
 * Accumulates elapsed-time figures into three persisted counters and an optional UsageLog,
 * choosing the counter by whether Smi use applies and how long the interval was. The constructor
 * restores counters and log strings from PreferenceStore. Each dispatch or report method turns
 * milliseconds into whole seconds and routes them to addNonSmiTime, incrementEventCount or
 * addSmiTime, which update the in-memory value and write it straight back under the same key. The
 * UsageLog is touched only while SharedFlag is enabled, and reset clears the stored keys under
 * that same flag.
 */
package com.lordatra.smi.banalytics;

import com.lordatra.dexpack.FeatureFlags;
import com.lordatra.dexpack.PreferenceStore;
import com.lordatra.dexpack.SharedFlag;
import com.lordatra.smi.SmiManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class DataUsageTracker {
    public DataUsageTracker() {
        // Each counter is read from the store only when its key exists, so a missing key leaves
        // that counter at zero instead of taking a default from the store.
        if (0L == smiTotal && PreferenceStore.contains(decode('\0', 30, 0).intern())) {
            smiTotal = PreferenceStore.getLong(decode('\0', 30, 0).intern(), 0L);
        }
        if (0L == nonSmiTotal && PreferenceStore.contains(decode('\uc4d7', 30, 30).intern())) {
            nonSmiTotal = PreferenceStore.getLong(decode('\uc4d7', 30, 30).intern(), 0L);
        }
        if (eventCount == 0 && PreferenceStore.contains(decode('\0', 28, 60).intern())) {
            eventCount = PreferenceStore.getInt(decode('\0', 28, 60).intern(), 0);
        }
        if (usageLog != null) {
            decode('\0', 20, 167).intern();
            decode('\ub40e', 37, 187).intern();
        } else {
            // The UsageLog is built from the three stored strings, and any key that is absent
            // passes null for its field.
            String volumeTotal;
            if (PreferenceStore.contains(decode('\u61b4', 26, 88).intern())) {
                volumeTotal = PreferenceStore.getString(decode('\u61b4', 26, 88).intern(), null);
            } else {
                volumeTotal = null;
            }
            String startLog;
            if (PreferenceStore.contains(decode('\0', 26, 114).intern())) {
                startLog = PreferenceStore.getString(decode('\0', 26, 114).intern(), null);
            } else {
                startLog = null;
            }
            String userId;
            if (PreferenceStore.contains(decode('\u0c78', 27, 140).intern())) {
                userId = PreferenceStore.getString(decode('\u0c78', 27, 140).intern(), null);
            } else {
                userId = null;
            }
            usageLog = new UsageLog(volumeTotal, startLog, userId);
        }
    }

    /**
     * Adds whole seconds to the non-Smi total and persists it, while zero or negative input
     * changes nothing. With SharedFlag enabled the seconds also go into the UsageLog duration log,
     * which is saved under its own key.
     */
    private void addNonSmiTime(int sec) {
        if (sec > 0) {
            nonSmiTotal += sec;
            PreferenceStore.putLong(decode('\uc4d7', 30, 30).intern(), nonSmiTotal);
            decode('\0', 20, 167).intern();
            decode('\ud897', 22, 287).intern();
            if (SharedFlag.getInstance().isEnabled()) {
                usageLog.recordDuration(sec);
                PreferenceStore.putString(decode('\0', 26, 114).intern(), usageLog.getDurationLog());
                decode('\0', 20, 167).intern();
                decode('\u340f', 22, 309).intern();
                usageLog.getDurationLog();
            }
        }
    }

    /**
     * Counts intervals too short to be added as Smi time, persisting the count on every increment
     * so it survives a restart.
     */
    private void incrementEventCount() {
        eventCount++;
        PreferenceStore.putInt(decode('\0', 28, 60).intern(), eventCount);
        decode('\0', 20, 167).intern();
        decode('\0', 29, 370).intern();
    }

    /**
     * Despite the parameter name, callers pass whole seconds. The value is added only when it is
     * positive and AnalyticsCollector.isWithinOneDay accepts it, and otherwise it is dropped
     * without being counted anywhere.
     */
    private void addSmiTime(int bytes) {
        if (bytes > 0) {
            AnalyticsCollector.getInstance();
            if (AnalyticsCollector.isWithinOneDay(bytes)) {
                smiTotal += bytes;
                PreferenceStore.putLong(decode('\0', 30, 0).intern(), smiTotal);
                decode('\0', 20, 167).intern();
                decode('\0', 22, 224).intern();
                if (SharedFlag.getInstance().isEnabled()) {
                    usageLog.recordStart(bytes);
                    // Both the start log and the hour log are written back after recordStart,
                    // matching the two keys the constructor reads them from.
                    PreferenceStore.putString(decode('\u61b4', 26, 88).intern(), usageLog.getStartLog());
                    PreferenceStore.putString(decode('\u0c78', 27, 140).intern(), usageLog.getHourLog());
                    decode('\0', 20, 167).intern();
                    decode('\0', 22, 246).intern();
                    usageLog.getStartLog();
                    decode('\0', 20, 167).intern();
                    decode('\0', 19, 268).intern();
                    usageLog.getHourLog();
                }
            }
        }
    }

    /**
     * Routing here depends on SmiManager's current state rather than on a flag from the caller.
     */
    protected final void dispatchTime(long ms) {
        decode('\0', 20, 167).intern();
        decode('\0', 19, 399).intern();

        if (ms > 0L) {
            // Integer division drops the remainder, so 2999 ms gives 2 s. With SmiManager enabled
            // and a minimum duration of 5, 2999 ms counts as one event, while 7000 ms adds 7 to
            // the Smi total.
            long sec = ms / 1000L;
            boolean smiInactive = !SmiManager.getInstance().isEnabled();
            boolean shortEvent = sec < FeatureFlags.getMinDuration();

            if (smiInactive) {
                addNonSmiTime((int) sec);
            } else if (shortEvent) {
                incrementEventCount();
            } else {
                addSmiTime((int) sec);
            }
        } else {
            decode('\0', 20, 167).intern();
            decode('\u9b92', 30, 418).intern();
        }
    }

    /**
     * Uses the same routing as dispatchTime, but the caller states whether Smi was used. Elapsed
     * time of zero or less returns before anything is counted.
     */
    protected final void reportTime(boolean usedSmi, long elapsedMs) {
        if (elapsedMs <= 0) {
            decode('\0', 20, 167).intern();
            decode('\0', 39, 331).intern();
            return;
        }

        long sec = elapsedMs / 1000L;

        if (!usedSmi) {
            addNonSmiTime((int) sec);
        } else if (sec < FeatureFlags.getMinDuration()) {
            incrementEventCount();
        } else {
            addSmiTime((int) sec);
        }
    }

    protected final void reportVolume(boolean usedSmi, long elapsedMs) {
        decode('\0', 20, 167).intern();
        decode('\u2524', 21, 448).intern();

        if (elapsedMs <= 0) {
            decode('\0', 20, 167).intern();
            decode('\u9b92', 30, 418).intern();
            return;
        }

        long sec = elapsedMs / 1000L;

        // The branches are written in a different order from reportTime but give the same result
        // for the same arguments.
        if (usedSmi) {
            if (sec < FeatureFlags.getMinDuration()) {
                incrementEventCount();
            } else {
                addSmiTime((int) sec);
            }
        } else {
            addNonSmiTime((int) sec);
        }
    }

    public final long getVolumeTotal() {
        return smiTotal;
    }

    public final int getEventCount() {
        return eventCount;
    }

    /**
     * Returns the start log text held in the UsageLog.
     */
    public final String getToken() {
        return usageLog.getStartLog();
    }

    /**
     * Returns the duration log text held in the UsageLog.
     */
    public final String getUserId() {
        return usageLog.getDurationLog();
    }

    public final JSONObject getSnapshotJson() {
        return usageLog.toJson();
    }

    /**
     * Does nothing unless SharedFlag is enabled. The six removed keys are the ones the constructor
     * reads, so a tracker created after reset starts from zeros and a fresh UsageLog.
     */
    protected final void reset() {
        if (SharedFlag.getInstance().isEnabled()) {
            List<String> keys = new ArrayList<String>();
            keys.add(decode('\u61b4', 26, 88).intern());
            keys.add(decode('\0', 26, 114).intern());
            keys.add(decode('\u0c78', 27, 140).intern());
            keys.add(decode('\0', 30, 0).intern());
            keys.add(decode('\uc4d7', 30, 30).intern());
            keys.add(decode('\0', 28, 60).intern());
            PreferenceStore.removeAll(keys);
            usageLog = new UsageLog();
            smiTotal = 0L;
            nonSmiTotal = 0L;
            eventCount = 0;
        }
    }

    /**
     * Running totals are mirrored to PreferenceStore after each change, and volatile makes the
     * latest value visible to threads calling the getters.
     */
    private volatile long smiTotal;
    private volatile long nonSmiTotal;
    private volatile int eventCount = 0;
    private UsageLog usageLog;

    /**
     * Mixed into every character decode produces.
     */
    private static long cipherKey = 6155639849066403866L;

    private static char[] encoded = {};

    // Decodes a string stored in the encoded table at the given offset.
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            // Character i is table entry offset+i XOR (i * cipherKey) XOR key, cut to 16 bits by
            // the cast. Offset and length select one key's slice of the table.
            chars[index] = (char) ((encoded[offset + index] ^ (index * cipherKey)) ^ key);
            index++;
        }
        return new String(chars);
    }
}
