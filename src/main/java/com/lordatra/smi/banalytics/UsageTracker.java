/*
 * Keeps persistent usage counters: a used-seconds total, a total-seconds total, attempt and retry
 * counts, and two UsageLog instances, all loaded from PreferenceStore in the constructor. The
 * three track methods turn a millisecond duration into whole seconds. They then pass it to one of
 * the add or record helpers, choosing by the useSharedLedger flag, SmiManager's enabled and SD
 * state, SharedFlag and AppMode's threshold. Each helper updates its in-memory field and writes it
 * back under the same preference key the constructor reads, so loading and storing stay paired.
 * Keys are rebuilt on each use by decodeString from a table that the static initializer fills
 * before any instance exists.
 */
package com.lordatra.smi.banalytics;

import com.lordatra.dexpack.AppMode;
import com.lordatra.dexpack.PreferenceStore;
import com.lordatra.dexpack.SharedFlag;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class UsageTracker {

    /**
     * flowState is recomputed from flowSeed on each decodeString iteration and picks its branch;
     * flowSeed is set to 0 in the static initializer and not changed elsewhere in this class.
     */
    private static int flowState;
    /**
     * Mixed into every character that decodeString rebuilds; set once in the static initializer.
     */
    private static long xorKey;
    private static int flowSeed;
    /**
     * Packed characters read by decodeString, where each key is located by its offset and length
     * arguments.
     */
    private static char[] stringTable;

    /**
     * Running totals stored as longs; each add helper writes the new value straight after updating
     * it.
     */
    private volatile long usedSeconds;
    private volatile long totalSeconds;
    private volatile int attemptCount = 0;
    private volatile int retryCount = 0;
    /**
     * primaryStore receives log entries from the Gated add helpers and secondaryStore receives
     * them from the plain ones; both are written only when SharedFlag is enabled.
     */
    private UsageLog primaryStore;
    private UsageLog secondaryStore;

    public UsageTracker() {
        // Each field is filled only if its key exists in PreferenceStore, so a fresh install
        // starts at zero; the zero and null checks always pass here because the instance fields
        // still hold their defaults.
        if ((0L == usedSeconds)) {
            if (PreferenceStore.contains(decodeString(32, '\0', 0).intern())) {
                usedSeconds = PreferenceStore.getLong(decodeString(32, '\0', 0).intern(), 0L);
            }
        }

        if ((0L == totalSeconds)) {
            if (PreferenceStore.contains(decodeString(32, '\ud69f', 32).intern())) {
                totalSeconds = PreferenceStore.getLong(decodeString(32, '\ud69f', 32).intern(), 0L);
            }
        }

        if (attemptCount == 0) {
            if (PreferenceStore.contains(decodeString(42, '\u59cb', 64).intern())) {
                attemptCount = PreferenceStore.getInt(decodeString(42, '\u59cb', 64).intern(), 0);
            }
        }

        if (retryCount == 0) {
            if (PreferenceStore.contains(decodeString(43, '\0', 106).intern())) {
                retryCount = PreferenceStore.getInt(decodeString(43, '\0', 106).intern(), 0);
            }
        }

        if ((primaryStore == null)) {
            // A missing entry becomes null and is passed as is to UsageLog; these three key
            // triples are the same ones addUsedSecondsGated, addTotalSecondsGated and reset use
            // for primaryStore.
            final String startLog = PreferenceStore.contains(decodeString(28, '\0', 149).intern()) ? PreferenceStore.getString(decodeString(28, '\0', 149).intern(), null) : null;
            final String durationLog = PreferenceStore.contains(decodeString(28, '\u9d2d', 177).intern()) ? PreferenceStore.getString(decodeString(28, '\u9d2d', 177).intern(), null) : null;
            final String hourLog = PreferenceStore.contains(decodeString(25, '\0', 205).intern()) ? PreferenceStore.getString(decodeString(25, '\0', 205).intern(), null) : null;
            primaryStore = new UsageLog(startLog, durationLog, hourLog);
        } else {
            decodeString(20, '\0', 230).intern();
            decodeString(44, '\0', 250).intern();
        }

        if ((secondaryStore == null)) {
            // The same loading for secondaryStore, whose key triples match those used by
            // addUsedSeconds, addTotalSeconds and reset.
            final String startLog = PreferenceStore.contains(decodeString(29, '\u7380', 294).intern()) ? PreferenceStore.getString(decodeString(29, '\u7380', 294).intern(), null) : null;
            final String durationLog = PreferenceStore.contains(decodeString(29, '\uc679', 323).intern()) ? PreferenceStore.getString(decodeString(29, '\uc679', 323).intern(), null) : null;
            final String hourLog = PreferenceStore.contains(decodeString(26, '\u1005', 352).intern()) ? PreferenceStore.getString(decodeString(26, '\u1005', 352).intern(), null) : null;
            secondaryStore = new UsageLog(startLog, durationLog, hourLog);
        } else {
            decodeString(20, '\0', 230).intern();
            decodeString(48, '\0', 378).intern();
        }
    }

    /**
     * With useSharedLedger, seconds always go to totalSeconds, logged to primaryStore when the SD
     * state is SD_AVAILABLE and to secondaryStore otherwise. Without it, durations below AppMode's
     * threshold only bump attemptCount or retryCount, and only when SharedFlag is enabled, while
     * longer ones go to usedSeconds.
     */
    protected final void trackUsage(final boolean useSharedLedger, final long durationMs){
        decodeString(20, '\0', 230).intern();
        decodeString(22, '\ud9f7', 522).intern();
        // Zero or negative durations return before any counter changes.
        if (durationMs <= 0) {
            decodeString(20, '\0', 230).intern();
            decodeString(37, '\ua77e', 485).intern();
            return;
        }

        // Integer division drops the remainder, so 4500 ms becomes 4 seconds and 999 ms becomes 0.
        // The later int cast wraps values beyond the int range, and any result of zero or less is
        // then dropped by the add helpers' guards.
        final long durationSeconds = durationMs / 1000L;
        if (useSharedLedger) {
            if (SmiManager.getInstance().getSdState() != SdState.SD_AVAILABLE) {
                addTotalSeconds((int)durationSeconds);
            } else {
                addTotalSecondsGated((int)durationSeconds);
            }
        } else {
            // A duration that rounded down to 0 seconds lands in this counter branch whenever the
            // threshold is positive, instead of being added to usedSeconds.
            if (durationSeconds < AppMode.getThreshold()) {
                if (SharedFlag.getInstance().isEnabled()) {
                    if (SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
                        recordAttempt();
                    } else {
                        recordRetry();
                    }
                }
            }else{
                if (SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
                    addUsedSecondsGated((int)durationSeconds);
                } else {
                    addUsedSeconds((int)durationSeconds);
                }
            }
        }
    }

    /**
     * Uses the same conversion as trackUsage but branches on SmiManager.isEnabled instead of the
     * SD state. With useSharedLedger, seconds go to usedSeconds when enabled and to totalSeconds
     * when not, both logging to secondaryStore; without it, the primaryStore helpers are used.
     */
    protected final void trackWithFallback(final boolean useSharedLedger, final long durationMs) {
        decodeString(20, '\0', 230).intern();
        decodeString(19, '\0', 544).intern();
        if (durationMs <= 0) {
            decodeString(20, '\0', 230).intern();
            decodeString(37, '\ua77e', 485).intern();
            return;
        }
        final long durationSeconds = durationMs / 1000L;
        if (useSharedLedger) {
            if (SmiManager.getInstance().isEnabled()) {
                addUsedSeconds((int) durationSeconds);
            }else {
                addTotalSeconds((int) durationSeconds);
            }
        } else {
            if (SmiManager.getInstance().isEnabled()) {
                // Unlike the other track methods, a short duration here counts as an attempt
                // without checking SharedFlag or the SD state, and it returns before any seconds
                // are added.
                if (durationSeconds < AppMode.getThreshold()) {
                    recordAttempt();
                    return;
                }
                addUsedSecondsGated((int) durationSeconds);
            }else {
                addTotalSecondsGated((int) durationSeconds);
            }
        }
    }

    /**
     * Takes its arguments in the reverse order of the other two. useSharedLedger only decides
     * which store receives the log entry, primaryStore for true and secondaryStore for false,
     * while the enabled, threshold and SharedFlag checks are the same on both sides.
     */
    protected final void trackElapsed(final long durationMs, final boolean useSharedLedger) {
        decodeString(20, '\0', 230).intern();
        decodeString(19, '\ue9e5', 426).intern();
        if (durationMs <= 0) {
            decodeString(20, '\0', 230).intern();
            decodeString(21, '\u8dc7', 445).intern();
            return;
        }

        final long elapsed = durationMs / 1000L;
        if (useSharedLedger) {
            if (SmiManager.getInstance().isEnabled()) {
                if (elapsed < AppMode.getThreshold()) {
                    if (SharedFlag.getInstance().isEnabled()) {
                        if (SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
                            recordAttempt();
                        } else {
                            recordRetry();
                        }
                    }
                }else {
                    addUsedSecondsGated((int) elapsed);
                }
            }else {
                addTotalSecondsGated((int) elapsed);
            }
        } else {
            if (SmiManager.getInstance().isEnabled()) {
                if (elapsed < AppMode.getThreshold()) {
                    if (SharedFlag.getInstance().isEnabled()) {
                        if (SmiManager.getInstance().getSdState() == SdState.SD_AVAILABLE) {
                            recordAttempt();
                        } else {
                            recordRetry();
                        }
                    }
                } else {
                    addUsedSeconds((int) elapsed);
                }
            }else {
                addTotalSeconds((int) elapsed);
            }
        }
    }

    /**
     * Increments, then persists, so after the call the stored value always equals the in-memory
     * count; the key triple matches the constructor's load and reset's removal list.
     */
    private void recordAttempt() {
        attemptCount++;
        PreferenceStore.putInt(decodeString(42, '\u59cb', 64).intern(), attemptCount);
        decodeString(20, '\0', 230).intern();
        decodeString(35, '\u56b6', 563).intern();
    }

    private void recordRetry() {
        retryCount++;
        PreferenceStore.putInt(decodeString(43, '\0', 106).intern(), retryCount);
        decodeString(20, '\0', 230).intern();
        decodeString(36, '\0', 598).intern();
    }

    /**
     * Adds to usedSeconds only if AnalyticsCollector.isWithinOneDay accepts the amount; otherwise
     * nothing changes and nothing is logged.
     */
    private void addUsedSeconds(final int durationSeconds) {
        if (durationSeconds <= 0) {
            return;
        }

        final long seconds = durationSeconds;
        if (AnalyticsCollector.getInstance().isWithinOneDay(seconds)) {
            usedSeconds += seconds;
            PreferenceStore.putLong(decodeString(32, '\0', 0).intern(), usedSeconds);
            decodeString(20, '\0', 230).intern();
            decodeString(28, '\u714a', 822).intern();
            // The running total is saved either way, but the secondaryStore log and its start and
            // hour entries are updated and saved only when SharedFlag is enabled.
            if (SharedFlag.getInstance().isEnabled()) {
                secondaryStore.recordStart(seconds);
                PreferenceStore.putString(decodeString(29, '\u7380', 294).intern(), secondaryStore.getStartLog());
                PreferenceStore.putString(decodeString(26, '\u1005', 352).intern(), secondaryStore.getHourLog());
                decodeString(20, '\0', 230).intern();
                decodeString(28, '\0', 850).intern();
                secondaryStore.getStartLog();
                decodeString(20, '\0', 230).intern();
                decodeString(25, '\ud576', 878).intern();
                secondaryStore.getHourLog();
            }
        }
    }

    /**
     * Unlike addUsedSeconds, there is no isWithinOneDay check here, so any positive amount is
     * added to totalSeconds.
     */
    private void addTotalSeconds(final int durationSeconds) {
        if (durationSeconds > 0) {
            totalSeconds += durationSeconds;
            PreferenceStore.putLong(decodeString(32, '\ud69f', 32).intern(), totalSeconds);
            decodeString(20, '\0', 230).intern();
            decodeString(28, '\0', 766).intern();
            if (SharedFlag.getInstance().isEnabled()) {
                // Only the duration log is saved, because recordDuration is the only UsageLog
                // change made here.
                secondaryStore.recordDuration(durationSeconds);
                PreferenceStore.putString(decodeString(29, '\uc679', 323).intern(), secondaryStore.getDurationLog());
                decodeString(20, '\0', 230).intern();
                decodeString(28, '\u2d3c', 794).intern();
                secondaryStore.getDurationLog();
            }
        }
    }

    /**
     * Follows the same steps as addUsedSeconds, but the log entry goes to primaryStore and is
     * saved under primaryStore's keys.
     */
    private void addUsedSecondsGated(final int durationSeconds) {
        if (durationSeconds <= 0) {
            return;
        }

        final long seconds = durationSeconds;
        if (AnalyticsCollector.getInstance().isWithinOneDay(seconds)) {
            usedSeconds += seconds;
            PreferenceStore.putLong(decodeString(32, '\0', 0).intern(), usedSeconds);
            decodeString(20, '\0', 230).intern();
            decodeString(27, '\0', 688).intern();
            if (SharedFlag.getInstance().isEnabled()) {
                primaryStore.recordStart(seconds);
                PreferenceStore.putString(decodeString(28, '\0', 149).intern(), primaryStore.getStartLog());
                PreferenceStore.putString(decodeString(25, '\0', 205).intern(), primaryStore.getHourLog());
                decodeString(20, '\0', 230).intern();
                decodeString(27, '\ud684', 715).intern();
                primaryStore.getStartLog();
                decodeString(20, '\0', 230).intern();
                decodeString(24, '\0', 742).intern();
                primaryStore.getHourLog();
            }
        }
    }

    /**
     * Mirrors addTotalSeconds but writes to primaryStore's duration log.
     */
    private void addTotalSecondsGated(final int durationSeconds) {
        if (durationSeconds > 0) {
            totalSeconds += durationSeconds;
            PreferenceStore.putLong(decodeString(32, '\ud69f', 32).intern(), totalSeconds);
            decodeString(20, '\0', 230).intern();
            decodeString(27, '\0', 634).intern();
            if (SharedFlag.getInstance().isEnabled()) {
                primaryStore.recordDuration(durationSeconds);
                PreferenceStore.putString(decodeString(28, '\u9d2d', 177).intern(), primaryStore.getDurationLog());
                decodeString(20, '\0', 230).intern();
                decodeString(27, '\u339c', 661).intern();
                primaryStore.getDurationLog();
            }
        }
    }

    /**
     * Does nothing when SharedFlag is disabled. Otherwise it removes the six log keys and the two
     * counter keys in one removeAll call, replaces both stores with empty UsageLog instances and
     * zeroes both counters.
     */
    protected final void reset() {
        if (SharedFlag.getInstance().isEnabled()) {
            final List<String> list = new ArrayList<String>();
            list.add(decodeString(28, '\0', 149).intern());
            list.add(decodeString(28, '\u9d2d', 177).intern());
            list.add(decodeString(29, '\u7380', 294).intern());
            list.add(decodeString(29, '\uc679', 323).intern());
            list.add(decodeString(25, '\0', 205).intern());
            list.add(decodeString(26, '\u1005', 352).intern());
            list.add(decodeString(42, '\u59cb', 64).intern());
            list.add(decodeString(43, '\0', 106).intern());
            PreferenceStore.removeAll(list);
            primaryStore = new UsageLog();
            secondaryStore = new UsageLog();
            retryCount = 0;
            attemptCount = 0;
            // Keep usedSeconds and totalSeconds intact
        }
    }

    /**
     * getPrimaryName returns primaryStore's start log and getPrimaryId returns its duration log;
     * the Secondary getters do the same for secondaryStore.
     */
    public final String getPrimaryName() {
        return primaryStore.getStartLog();
    }

    public final String getPrimaryId() {
        return primaryStore.getDurationLog();
    }

    public final JSONObject getPrimaryJson() {
        return primaryStore.toJson();
    }

    public final String getSecondaryName() {
        return secondaryStore.getStartLog();
    }

    public final String getSecondaryId() {
        return secondaryStore.getDurationLog();
    }

    public final JSONObject getSecondaryJson() {
        return secondaryStore.toJson();
    }

    public final int getAttemptCount() {
        return attemptCount;
    }

    public final long getUsedSeconds() {
        return usedSeconds;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    static {
        // Runs once, before any constructor, and fills the key and the table that every
        // decodeString call depends on.
        UsageTracker.xorKey = -8996308419662829106L;
        UsageTracker.stringTable = decode("");
        try {
            UsageTracker.flowState = 1;
            UsageTracker.flowSeed = 0;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Reads exactly 903 chars from the ISO-8859-1 bytes of input, two bytes per char in
     * ByteBuffer's default big-endian order; any exception is rethrown as is through sneakyThrow.
     */
    static private char[] decode(final String input) {
        try {
            final byte[] bytes = input.getBytes("ISO-8859-1");
            final char[] result = new char[903];
            ByteBuffer.wrap(bytes).asCharBuffer().get(result, 0, 903);
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rebuilds a string from a slice of the packed character table.
    static private String decodeString(final int length, final char key, final int offset) {
        // offset plus length must stay within the 903 characters that decode produces.
        try {
            final char[] out = new char[length];
            int i = 0;
            // With flowSeed at 0, flowState becomes 29 inside the loop, which is odd, so every
            // character takes the first branch and i advances by one until length characters are
            // built.
            UsageTracker.flowState = (UsageTracker.flowSeed + 123) % 128;
            while (i < length) {
                UsageTracker.flowState = (UsageTracker.flowSeed + 29) % 128;
                if (UsageTracker.flowState % 2 != 0) {
                    // Each output character is the table character at offset + i, XORed with i
                    // times xorKey and with key, then narrowed to 16 bits by the char cast; a key
                    // of '\0' leaves only the xorKey term.
                    out[i] = (char)(UsageTracker.stringTable[offset + i] ^ i * UsageTracker.xorKey ^ key);
                    ++i;
                }
                else {
                    out[i] = (char)((UsageTracker.stringTable[offset + i] & (i | UsageTracker.xorKey)) - key);
                    i += 95;
                }
            }
            return new String(out);
        }
        catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Generic erasure removes the cast to T, so any Throwable, checked or not, is thrown without
     * being declared; the RuntimeException return type only lets callers write throw
     * sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    static private <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T)t;
    }
}
