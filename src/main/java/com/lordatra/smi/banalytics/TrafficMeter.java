/*
 * Keeps two running totals of amounts read from TaskPool.getElapsed, split by a boolean flag, and
 * persists each total under its own PreferenceStore key. The constructor seeds the totals from
 * stored preferences. saveUsage and recordUsage feed new samples through accumulateElapsed, which
 * adds only the growth since the previous sample. getTotalTime and getTotalMegabytes report the
 * larger of the stored sum and the current reading. All state is static, so every instance and
 * caller shares the same totals and the same sample baseline.
 */
package com.lordatra.smi.banalytics;

import com.lordatra.dexpack.FeatureFlags;
import com.lordatra.dexpack.PreferenceStore;
import com.lordatra.dexpack.TaskPool;
import com.lordatra.smi.SmiManager;

public final class TrafficMeter {

    /**
     * Two buckets: accumulateElapsed adds to savedTotalTwo when its flag is true and to
     * savedTotalOne otherwise.
     */
    private static volatile long savedTotalOne = 0;
    private static volatile long savedTotalTwo = 0;
    /**
     * Holds the TaskPool.getElapsed reading from the previous accumulateElapsed call; it is 0
     * until then, so the first call credits the whole reading.
     */
    private static volatile long lastSampleTime = 0;

    static {
        stateIndex = 1;
        // initStatics must run before any decodeString call because it sets xorKey and
        // encodedChars.
        initStatics();
        savedTotalOne = 0;
        savedTotalTwo = 0;
        lastSampleTime = 0;
        // Static initializers run in textual order, so opState is still 0 here and stateIndex ends
        // at 59; the opState = 0 initializer below runs afterwards.
        int i = TrafficMeter.opState + 59;
        stateIndex = i % 128;
    }

    public TrafficMeter() {
        // The totals are static, so stored values are loaded only while both are still zero and
        // analytics is available; later instances keep the in-memory totals.
        if (0 == savedTotalOne && 0 == savedTotalTwo && SmiManager.getInstance().getAnalytics() != null) {
            if (PreferenceStore.contains(decodeString(13, '\ucd31', 0).intern())) {
                savedTotalTwo = PreferenceStore.getLong(decodeString(13, '\ucd31', 0).intern(), 0L);
            }
            if (PreferenceStore.contains(decodeString(13, '\0', 13).intern())) {
                savedTotalOne = PreferenceStore.getLong(decodeString(13, '\0', 13).intern(), 0L);
            }
        } else {
            // decoded messages are not used
            decodeString(14, '\0', 26).intern();
            decodeString(54, '\0', 40).intern();
            decodeString(21, '\ub54b', 94).intern();
        }
    }

    public static void resetState() {
        int idx1 = stateIndex + 97;
        opState = idx1 % 128;
        int length;
        int start;
        if (idx1 % 2 != 0) {
            decodeString(89, '\0', 82).intern();
            length = 25;
            start = 11462;
        } else {
            decodeString(14, '\0', 26).intern();
            length = 24;
            start = 253;
        }
        decodeString(length, '\0', start).intern();
        int idx3 = opState + 85;
        stateIndex = idx3 % 128;
        if (idx3 % 2 != 0) {
            return;
        }
        throw new NullPointerException();
    }

    public static long getTotalTime() {
        long elapsed;
        int i = opState + 1;
        stateIndex = i % 128;
        // Returns the larger of the summed totals and the live reading; for example, totals of 100
        // + 50 = 150 against a reading of 120 yield 150.
        long total = savedTotalTwo + savedTotalOne;
        long saved = TaskPool.getElapsed();
        if (saved >= total) {
            elapsed = saved;
        } else {
            int i2 = stateIndex + 79;
            opState = i2 % 128;
            if (i2 % 2 != 0) {
                throw new NullPointerException();
            }
            elapsed = total;
        }
        return elapsed;
    }

    public static void saveUsage(boolean isSessionOpen) {
        int i = stateIndex + 109;
        opState = i % 128;
        boolean sessionActive;
        try {
            boolean active = FeatureFlags.isActive();
            sessionActive = true;
            // When the feature flag is active, or the check itself throws, the method returns
            // without accumulating anything.
            if (active) {
                decodeString(14, '\0', 26).intern();
                decodeString(17, '\0', 198).intern();
                return;
            }
        } catch (Exception e) {
            decodeString(14, '\0', 26).intern();
            decodeString(38, '\0', 215).intern();
            return;
        }
        int i2 = opState + 89;
        stateIndex = i2 % 128;
        // The mapping is inverted: an open session clears sessionActive, so the delta goes to
        // savedTotalOne, while a closed session adds to savedTotalTwo.
        if (!isSessionOpen) {
            int i3 = stateIndex + 19;
            opState = i3 % 128;
        } else {
            sessionActive = false;
        }
        try {
            accumulateElapsed(sessionActive);
        } catch (Exception e) {
            decodeString(14, '\0', 26).intern();
            decodeString(38, '\0', 215).intern();
            return;
        }
        int i4 = stateIndex + 99;
        opState = i4 % 128;
        if (i4 % 2 == 0) {
            return;
        }
        throw new NullPointerException();
    }

    public static long getTotalMegabytes() {
        long total = savedTotalTwo + savedTotalOne;
        long saved = TaskPool.getElapsed();
        if (saved < total) {
            int i = stateIndex + 33;
            opState = i % 128;
            if (i % 2 != 0) {
                throw new NullPointerException();
            }
            int i3 = stateIndex + 69;
            opState = i3 % 128;
        } else {
            total = saved;
        }
        if (total > 0) {
            int i5 = opState + 97;
            stateIndex = i5 % 128;
            // Divides by 1048576 (2^20), so 3145728 becomes 3; zero or negative totals are
            // returned undivided.
            total /= 1048576L;
            int i6 = opState + 111;
            stateIndex = i6 % 128;
        }
        return total;
    }

    private static void storeValue(String key, long value) {
        // Writes only positive values, and only while SmiManager has analytics; otherwise the
        // total stays in memory only.
        if (value > 0) {
            if (SmiManager.getInstance().getAnalytics() != null) {
                PreferenceStore.putLong(key, value);
                decodeString(14, '\0', 26).intern();
                decodeString(2, '\uca79', 189).intern();
                decodeString(7, '\0', 191).intern();
                return;
            }
            int i = stateIndex + 103;
            opState = i % 128;
            decodeString(14, '\0', 26).intern();
            decodeString(51, '\u15b4', 138).intern();
            int i3 = stateIndex + 47;
            opState = i3 % 128;
            return;
        }
        decodeString(14, '\0', 26).intern();
        decodeString(23, '\ub34c', 115).intern();
    }

    private static void accumulateElapsed(boolean isSessionActive) {
        long saved = TaskPool.getElapsed();
        // Only growth since the last sample is added, so a baseline of 500 and a reading of 800
        // add 300; a zero or negative difference adds nothing but still moves the baseline.
        long elapsedDiff = saved - lastSampleTime;
        if (elapsedDiff > 0) {
            int idx1 = stateIndex + 3;
            opState = idx1 % 128;
            if (idx1 % 2 != 0) {
                throw new NullPointerException();
            }
            if (isSessionActive) {
                savedTotalTwo += elapsedDiff;
                storeValue(decodeString(13, '\ucd31', 0).intern(), savedTotalTwo);
            } else {
                savedTotalOne += elapsedDiff;
                storeValue(decodeString(13, '\0', 13).intern(), savedTotalOne);
                int idx6 = opState + 49;
                stateIndex = idx6 % 128;
            }
        }
        // The baseline is moved on each completed call, so a later call does not count this
        // interval again.
        lastSampleTime = saved;
    }

    public static void recordUsage(boolean demoOrMigration, boolean subscriptionSourceUnknown) {
        // demoOrMigration skips accumulation entirely; otherwise subscriptionSourceUnknown picks
        // the bucket, as the flag does in accumulateElapsed.
        if (!demoOrMigration) {
            int idx2 = stateIndex + 39;
            opState = idx2 % 128;
            accumulateElapsed(subscriptionSourceUnknown);
            return;
        }
        decodeString(14, '\0', 26).intern();
        decodeString(17, '\0', 198).intern();
        int i2 = stateIndex + 91;
        opState = i2 % 128;
    }

    // scrambling counters; certain parity states throw
    private static int opState = 0;

    private static int stateIndex;

    private static long xorKey;

    private static char[] encodedChars;

    /**
     * Builds each char as key XOR (xorKey * index) XOR encodedChars[start + index], truncated to
     * 16 bits; start is an offset into the shared encodedChars table.
     */
    private static String decodeString(int length, char key, int start) {
        char[] arr;
        int i3;
        int idx1 = opState + 3;
        stateIndex = idx1 % 128;
        if (idx1 % 2 == 0) {
            arr = new char[length];
            i3 = 1;
        } else {
            arr = new char[length];
            i3 = 0;
        }
        for (; i3 < length; i3++) {
            int i4 = opState + 57;
            stateIndex = i4 % 128;
            arr[i3] = (char) ((int) (key ^ (xorKey * ((long) i3)) ^ ((long) encodedChars[i3 + start])));
        }
        return new String(arr);
    }

    static void initStatics() {
        xorKey = -8521140838041772434L;
        encodedChars = new char[]{};
    }
}
