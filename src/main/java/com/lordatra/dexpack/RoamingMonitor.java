package com.lordatra.dexpack;

import android.content.Context;

import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Monitors Packet data roaming.
 */
public final class RoamingMonitor {

    private static long cipherKey;
    private static char[] encodedChars;
    static int flowIndex;
    static String tag;
    static int flowCounter;

    /**
     * The {@link ScheduledFuture} reference to the scheduled monitor.
     */
    private ScheduledFuture future = null;

    /**
     * The monitor {@link TimerTask}.
     */
    private TimerTask task;

    /**
     * The application's {@link Context} reference.
     */
    Context context = null;

    static {
        flowCounter = 1;
        initCipher();
        tag = decode('\0', 18, 51).intern();
        int i = flowIndex + 93;
        flowCounter = i % 128;
        if (i % 2 == 0) {
            int i1 = 88 / 0;
        }
    }

    public RoamingMonitor(Context context2) {
        context = context2;
    }

    private static String decode(char c, int i, int i2) {
        int i3 = flowCounter + 77;
        flowIndex = i3 % 128;
        char[] cArr;
        int i4;
        if (i3 % 2 == 0) {
            cArr = new char[i];
            i4 = 0;
        } else {
            cArr = new char[i];
            i4 = 1;
        }
        while (i4 < i) {
            int i5 = flowIndex + 35;
            flowCounter = i5 % 128;
            if (i5 % 2 == 0) {
                cArr[i4] = (char) (int) ((encodedChars[i2 >>> i4] | i4 * cipherKey) - c);
                i4 += 102;
                continue;
            }
            cArr[i4] = (char) (int) (encodedChars[i2 + i4] ^ i4 * cipherKey ^ c);
            i4++;
        }
        return new String(cArr);
    }

    static Context contextOf(RoamingMonitor monitor) {
        int i = flowCounter + 35;
        flowIndex = i % 128;
        Context monitorContext = monitor.context;
        if (i % 2 == 0) {
            return monitorContext;
        }
        throw null;
    }

    static boolean stateChanged(boolean z, boolean z2) {
        boolean z3 = false;
        decode('\u8642', 33, 0).intern();
        decode('\0', 12, 33).intern();
        if (z == z2) {
            int i = flowIndex + 109;
            int i1 = i % 128;
            flowCounter = i1;
            if (i % 2 == 0) {
                z3 = true;
            }
            i1 += 87;
            flowIndex = i1 % 128;
            if (i1 % 2 == 0) {
                return z3;
            }
            throw null;
        }
        return true;
    }

    static String getTag() {
        int i = flowIndex + 125;
        int i1 = flowCounter = i % 128;
        int i2 = i % 2;
        String value = tag;
        int i3 = i1 + 119;
        flowIndex = i3 % 128;
        if (i3 % 2 == 0) {
            return value;
        }
        throw null;
    }

    static boolean hasStateChanged(boolean z, boolean z2) {
        int i = flowIndex + 51;
        flowCounter = i % 128;
        int i1 = i % 2;
        boolean changed = stateChanged(z, z2);
        int i2 = flowCounter + 109;
        flowIndex = i2 % 128;
        if (i2 % 2 == 0) {
            return changed;
        }
        throw null;
    }

    /**
     * Stops the monitoring.
     */
    public final void stop() {
        int i = flowIndex + 79;
        flowCounter = i % 128;
        if (i % 2 == 0) {
            decode('\0', 36, 119).intern();
        } else {
            decode('\0', 6, 45).intern();
        }
        if (this.future == null) {
            this.future = null;
            this.task = null;
            return;
        }
        this.future.cancel(false);
        int i1 = flowCounter + 93;
        flowIndex = i1 % 128;
        int i2 = i1 % 2;
        this.future = null;
        this.task = null;
    }

    /**
     * Starts the monitoring, checking every given number of minutes.
     */
    public final void start(int i) {
        this.task = new RoamingTask(this);
        this.future = FeatureFlags.executor.scheduleWithFixedDelay(this.task, i, i, TimeUnit.MINUTES);
        int i2 = flowIndex + 83;
        flowCounter = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
    }

    static void initCipher() {
        cipherKey = 3048408033225514789L;
        encodedChars = new char[]{};
    }
}
