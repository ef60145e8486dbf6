/*
 * Splits elapsed real time between a UsageTracker and a DataUsageTracker and reports totals from
 * both. One static clock, shared by every instance, measures the milliseconds between successive
 * calls to elapsedSinceLast. updateTimer, flushTracker, recordState and syncTimers each take that
 * interval and pass it to one tracker, chosen by a flag or by AppMode. Because the clock is
 * static, a call on any instance moves the start point for all of them, and the first call
 * anywhere yields 0. Most methods also advance the static flowSeed and flowState counters, whose
 * parity selects branches in several methods.
 */
package com.lordatra.smi.banalytics;

import android.os.SystemClock;

import com.lordatra.dexpack.AppMode;

public final class TimeTracker {
    private static int offset;
    private static boolean useBytes;
    private static char[] table;
    private static boolean useChars;
    private static int flowSeed = 1;
    /**
     * Start point of the current interval; 0 means no interval has started yet. It is volatile and
     * static, so every instance sees the same value.
     */
    private static volatile long lastElapsed;
    private static volatile long currentElapsed;
    private static int flowState;
    private UsageTracker usageTracker;
    private DataUsageTracker dataTracker;

    static {
        // Runs before the clock is reset, so decode's flags and table are set before any method
        // can read them.
        initTables();
        lastElapsed = 0L;
        currentElapsed = 0L;
        // With flowSeed starting at 1, i is 44, so flowState becomes 44 and the odd branch is not
        // entered.
        int i = flowSeed + 43;
        flowState = i % 128;
        if (i % 2 != 0) {
            int trap = 84 / 0;
        }
    }

    public TimeTracker() {
        // The fields are still null when the constructor runs, so both trackers are always created
        // here.
        if (null == usageTracker) {
            usageTracker = new UsageTracker();
        }

        if (null == dataTracker) {
            dataTracker = new DataUsageTracker();
        }

    }

    // Milliseconds since the previous call; the first call only stores the start point and returns 0.
    private static long elapsedSinceLast() {
        long elapsed = 0L;
        // Example: if the start point is 5000 and the clock reads 8000, the method returns 3000
        // and moves the start point to 8000.
        if (lastElapsed != 0L) {
            elapsed = (currentElapsed = SystemClock.elapsedRealtime()) - lastElapsed;
            lastElapsed = currentElapsed;
        } else {
            flowState = (flowSeed + 47) % 128;
            lastElapsed = SystemClock.elapsedRealtime();
            flowState = (flowSeed + 37) % 128;
        }
        decode(null, 127, null,
                "")
                .intern();
        decode(null, 127, null,
                "")
                .intern();
        return elapsed;
    }

    protected final UsageTracker getTimer() {
        int state = flowState;
        flowSeed = (state + 75) % 128;
        UsageTracker tracker = usageTracker;
        flowSeed = (state + 3) % 128;
        return tracker;
    }

    public final long getTimerElapsed() {
        flowState = (flowSeed + 31) % 128;
        long usedSeconds = usageTracker.getUsedSeconds();
        flowSeed = (flowState + 43) % 128;
        return usedSeconds;
    }

    public final long getTotalMinutes() {
        flowState = (flowSeed + 105) % 128;
        // The two totals are added before converting, so rounding happens only once.
        long total = usageTracker.getUsedSeconds() + dataTracker.getVolumeTotal();
        // Treats the sum as seconds, and integer division drops the remainder: 119 gives 1 and 120
        // gives 2. A zero or negative sum is returned unchanged.
        if (total > 0L) {
            total /= 60L;
            flowSeed = (flowState + 19) % 128;
        }
        return total;
    }

    public final long getTrackerElapsed() {
        flowState = (flowSeed + 15) % 128;
        long volumeTotal = dataTracker.getVolumeTotal();
        flowState = (flowSeed + 125) % 128;
        return volumeTotal;
    }

    protected final void flushTracker() {
        int i = flowState + 35;
        flowSeed = i % 128;
        // Both branches measure the interval the same way and pass it to dataTracker.dispatchTime.
        if (i % 2 != 0) {
            long elapsed = elapsedSinceLast();
            dataTracker.dispatchTime(elapsed);
        } else {
            long elapsed = elapsedSinceLast();
            dataTracker.dispatchTime(elapsed);
            int trap = 15 / 0;
        }
    }

    protected final DataUsageTracker getTracker() {
        int seed = flowSeed;
        flowState = (seed + 115) % 128;
        DataUsageTracker tracker = dataTracker;
        int i = seed + 113;
        flowState = i % 128;
        if (i % 2 == 0) {
            return tracker;
        }
        throw null;
    }

    protected final void updateTimer(boolean running) {
        flowSeed = (flowState + 55) % 128;
        // Taking the interval resets the shared start point, so the next caller measures from this
        // moment.
        long elapsed = elapsedSinceLast();
        // The running flag and the interval go to the usage tracker, which decides what to record.
        usageTracker.trackWithFallback(running, elapsed);
        int i = flowSeed + 61;
        flowState = i % 128;
        if (i % 2 == 0) {
            return;
        }
        throw null;
    }

    /**
     * Sets the flags and base value that decode reads.
     */
    static void initTables() {
        useBytes = true;
        table = new char[]{};
        offset = 61;
        useChars = true;
    }

    // Decodes an obfuscated string through the character table.
    private static String decode(String chars, int shift, int[] indices, String encoded) {
        try {
            byte[] bytes = encoded != null ? encoded.getBytes("") : null;
            char[] input = chars != null ? chars.toCharArray() : null;
            char[] key = table;
            int base = offset;
            int pos = 0;
            // initTables sets useBytes, so the byte-array path at the end is used. The char and
            // index paths run only if that flag is cleared.
            if (!useBytes) {
                if (useChars) {
                    int length = input.length;
                    char[] out = new char[length];
                    int index = 0;
                    while (index < length) {
                        int step = flowSeed + 113;
                        flowState = step % 128;
                        if (step % 2 == 0) {
                            out[index] = (char) (key[input[length - 1 - index] - shift] - base);
                            index++;
                            continue;
                        }
                        out[index] = (char) (key[input[length + 1 << index] + shift] >>> base);
                        index += 10;
                    }
                    return new String(out);
                }
                int length = indices.length;
                char[] out = new char[length];
                flowState = (flowSeed + 29) % 128;
                while (pos < length) {
                    int step = flowSeed + 55;
                    flowState = step % 128;
                    if (step % 2 != 0) {
                        out[pos] = (char) (key[indices[length >> 1 >> pos] >>> shift] >>> base);
                        pos += 34;
                        continue;
                    }
                    out[pos] = (char) (key[indices[length - 1 - pos] - shift] - base);
                    pos++;
                }
                return new String(out);
            }
            int step = flowState + 105;
            flowSeed = step % 128;
            int length = bytes.length;
            char[] out = new char[length];
            if (step % 2 == 0) {
                pos = 1;
            }
            while (pos < length) {
                int next = flowSeed + 61;
                flowState = next % 128;
                if (next % 2 != 0) {
                    out[pos] = (char) (key[bytes[length + 0 << pos] % shift] % base);
                    pos += 98;
                    continue;
                }
                out[pos] = (char) (key[bytes[length - 1 - pos] + shift] - base);
                pos++;
            }
            return new String(out);
        } catch (Throwable thrown) {
            // Every failure, checked ones included, is passed on unchanged through rethrow instead
            // of being wrapped.
            throw rethrow(thrown);
        }
    }

    protected final void recordState(boolean dataMode, boolean running) {
        int i = flowState + 111;
        flowSeed = i % 128;
        // The interval is measured before the branch, so the clock advances whichever tracker
        // receives it.
        long elapsed = elapsedSinceLast();
        boolean trackingEnabled = AppMode.isTrackingEnabled();
        if (i % 2 == 0) {
            int trap = 9 / 0;
        }
        // When dataMode is false, the usage tracker gets the interval and the tracking flag from
        // AppMode. When it is true, the data tracker gets the running flag and the interval.
        if (!dataMode) {
            usageTracker.trackElapsed(elapsed, trackingEnabled);
            return;
        }

        dataTracker.reportTime(running, elapsed);
        int next = flowState + 79;
        flowSeed = next % 128;
        if (next % 2 != 0) {
            return;
        }
        throw null;
    }

    protected final void syncTimers(boolean running) {
        flowState = (flowSeed + 113) % 128;
        long elapsed = elapsedSinceLast();
        boolean dataTracking;
        // If AppMode.isDataTracking throws, the interval goes to the usage tracker instead, so the
        // measured time is still recorded.
        try {
            dataTracking = AppMode.isDataTracking();
        } catch (Exception e) {
            decode(null, 127, null,
                    "")
                    .intern();
            decode(null, 127, null,
                    "")
                    .intern();
            dataTracking = false;
        }

        if (!dataTracking) {
            usageTracker.trackUsage(running, elapsed);
            flowSeed = (flowState + 33) % 128;
            return;
        }
        dataTracker.reportVolume(running, elapsed);
    }

    /**
     * The unchecked generic cast lets a checked exception leave without being declared. The
     * RuntimeException return type lets callers write "throw rethrow(...)", so the compiler treats
     * the catch block as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
