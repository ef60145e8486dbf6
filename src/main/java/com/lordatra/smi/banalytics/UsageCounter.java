/*
 * Counts samples into two persisted int counters, choosing the counter by whether FeatureFlags
 * reports active when the sample is taken. The constructor loads both counts from PreferenceStore
 * when analytics is available. recordSample increments one counter and writes it back at once, and
 * the getters return the in-memory values. resetCounts removes both keys and zeroes the fields.
 * Unlike TrafficMeter, the counts belong to each instance, while the decode helper and its two int
 * counters are static and shared.
 */
package com.lordatra.smi.banalytics;

import com.lordatra.dexpack.FeatureFlags;
import com.lordatra.dexpack.PreferenceStore;
import com.lordatra.smi.SmiManager;

import java.util.ArrayList;
import java.util.List;

public final class UsageCounter {

    private volatile int sessionCount = 0;
    private volatile int cumulativeCount = 0;

    public UsageCounter() {
        // Both fields are 0 in a fresh instance, so whether stored counts are loaded depends only
        // on analytics being available.
        if (sessionCount == 0 && cumulativeCount == 0 && SmiManager.getInstance().getAnalytics() != null) {
            if (PreferenceStore.contains(decodeString(17, '\0', 0).intern())) {
                this.sessionCount = PreferenceStore.getInt(decodeString(17, '\0', 0).intern(), 0);
            }
            if (PreferenceStore.contains(decodeString(19, '\0', 17).intern())) {
                this.cumulativeCount = PreferenceStore.getInt(decodeString(19, '\0', 17).intern(), 0);
            }
        } else {
            // decoded messages are not used
            decodeString(16, '\0', 36).intern();
            decodeString(52, '\0', 52).intern();
            decodeString(22, '\u8314', 104).intern();
        }
    }

    public final int getSessionCount() {
        int i = opCursor + 115;
        opSequence = i % 128;
        if (i % 2 == 0) {
            int count = this.sessionCount;
            int i2 = opSequence + 55;
            opCursor = i2 % 128;
            return count;
        }
        throw new NullPointerException();
    }

    public final void recordSample() {
        int i = opSequence + 95;
        opCursor = i % 128;
        boolean active;
        try {
            active = FeatureFlags.isActive();
        } catch (Exception e) {
            decodeString(16, '\0', 36).intern();
            decodeString(12, '\ua67b', 126).intern();
            active = false;
        }
        if (active) {
            int i2 = opCursor + 73;
            opSequence = i2 % 128;
            // Each increment is written to PreferenceStore straight away, so the stored value
            // follows the in-memory count.
            this.sessionCount++;
            PreferenceStore.putInt(decodeString(17, '\0', 0).intern(), this.sessionCount);
            decodeString(16, '\0', 36).intern();
            decodeString(19, '\udff1', 138).intern();
            int i3 = opCursor + 91;
            opSequence = i3 % 128;
            return;
        }
        this.cumulativeCount++;
        PreferenceStore.putInt(decodeString(19, '\0', 17).intern(), this.cumulativeCount);
        decodeString(16, '\0', 36).intern();
        decodeString(21, '\u78fb', 157).intern();
    }

    protected final void resetCounts() {
        List<String> arrayList = new ArrayList<>();
        arrayList.add(decodeString(17, '\0', 0).intern());
        arrayList.add(decodeString(19, '\0', 17).intern());
        // Both keys are removed before the fields are zeroed; the list holds the same two keys
        // that the constructor reads and recordSample writes.
        PreferenceStore.removeAll(arrayList);
        this.sessionCount = 0;
        this.cumulativeCount = 0;
        int i = opSequence + 99;
        opCursor = i % 128;
        if (i % 2 != 0) {
            return;
        }
        throw new NullPointerException();
    }

    public final int getCumulativeCount() {
        int i = opSequence + 13;
        opCursor = i % 128;
        int i2 = this.cumulativeCount;
        int i3 = opCursor + 85;
        opSequence = i3 % 128;
        if (i3 % 2 == 0) {
            return i2;
        }
        throw new NullPointerException();
    }

    private static long xorKey = -3746329965491194653L;

    // scrambling counters; certain parity states throw
    private static int opSequence;

    private static int opCursor = 1;

    private static char[] encodedChars = {};

    private static String decodeString(int length, char key, int start) {
        int i = opSequence + 13;
        opCursor = i % 128;
        // Uses the same char formula as TrafficMeter.decodeString but with this class's xorKey and
        // table, always starting at index 0.
        char[] arr = new char[length];
        int idx = 0;
        while (true) {
            if (idx >= length) {
                String result = new String(arr);
                int i2 = opSequence + 43;
                opCursor = i2 % 128;
                if (i2 % 2 != 0) {
                    return result;
                }
                throw new NullPointerException();
            }
            int i3 = opCursor + 125;
            opSequence = i3 % 128;
            arr[idx] = (char) ((int) (key ^ (xorKey * ((long) idx)) ^ ((long) encodedChars[idx + start])));
            idx++;
        }
    }
}
