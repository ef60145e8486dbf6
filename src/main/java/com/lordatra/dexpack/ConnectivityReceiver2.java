/*
 * Tracks network changes in static fields shared by every instance. init records the type of any
 * network already connected and creates the intent-filter check. onReceive reads the active
 * network, refreshes AppMode.networkType and the connected flag, and on a move to mobile or to
 * Wi-Fi updates lastNetworkType and notifies the registered EventListener. init and setListener
 * should run before broadcasts arrive, so the monitor and listener are in place. The counters tick
 * and sequence move modulo 128 on most paths, and the parity of each sum picks a branch.
 */
package com.lordatra.dexpack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.banalytics.AnalyticsCollector;

/**
 * Listen to the Connectivity (Network) state
 */
public final class ConnectivityReceiver2 extends BroadcastReceiver {
    /**
     * Counter in 0..127 that is updated together with sequence: each update adds a constant to the
     * other counter and reduces the result modulo 128.
     */
    private static int tick;
    private static EventListener listener;
    private static IntentFilterCheck monitor;

    /**
     * After Connectivity change, check if the last state was connected (true) or not.
     */
    public static boolean wasConnected() {
        // Example with sequence 1: step is 110, so tick becomes 110, then nextStep is 227 and
        // sequence becomes 99; 227 is odd, so the 57 branch returns connected.
        int step = sequence + 109;
        int next = tick = step % 128;
        int parity = step % 2;
        boolean result = connected;
        int nextStep = next + 117;
        sequence = nextStep % 128;
        if ((nextStep % 2 == 0 ? 56 : 57) == 57) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Holds a ConnectivityManager TYPE_ constant; the static block sets -1, so the first mobile or
     * Wi-Fi connection always differs from it and counts as a switch.
     */
    private static int lastNetworkType;
    /**
     * Read by wasConnected; onReceive rewrites it on every broadcast that gets past the
     * connectivity-manager null check.
     */
    private static boolean connected;

    /**
     * Set the listener for connectivity events
     */
    public static void setListener(EventListener newListener) {
        int step = sequence + 27;
        int next = step % 128;
        tick = next;
        int odd = step % 2 != 0 ? 1 : 0;
        // The listener is stored before the parity check, so it is replaced on every call path.
        listener = newListener;
        if (odd != 1) {
            next += 115;
            sequence = next % 128;
            if ((next % 2 == 0 ? 78 : 28) == 28) {
                return;
            }
            try {
                throw null;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * Precondition for onReceive, which calls monitor.accepts in the mobile branch; seeding
     * lastNetworkType from an already connected network keeps a later Wi-Fi broadcast for that
     * same network from counting as a switch.
     */
    public static void init(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(decode('\u1b30', 12, 0).intern());
        // Without a connectivity service nothing is recorded and monitor stays null.
        if (manager == null) {
            int step = tick + 81;
            sequence = step % 128;
            int parity = step % 2;
            decode('\0', 28, 12).intern();
            return;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            int step = sequence + 21;
            tick = step % 128;
            int parity = step % 2;
            lastNetworkType = networkInfo.getType();
            decode('\0', 23, 40).intern();
        }
        // Created only once, so repeated init calls reuse the same monitor.
        if (monitor == null) {
            monitor = new ConnectivityReceiver();
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            decode('\u91a7', 12, 63).intern();
            /*
            Get the connectivity manager
             */
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(decode('\u1b30', 12, 0).intern());
            if (connMgr == null) {
                decode('\0', 28, 12).intern();
                int step = sequence + 43;
                tick = step % 128;
                int parity = step % 2;
                return;
            }
            /*
            Get the network state and type
             */
            final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // AppMode.networkType is refreshed from the telephony network type on every broadcast,
            // whatever the connection state.
            TelephonyManager teMgr = (TelephonyManager) context.getSystemService(decode('\0', 5, 75).intern());
            AppMode.networkType = AppMode.fromNetworkType(teMgr.getNetworkType());

            /*
            Update the connected flag.
             */
            if (networkInfo != null && !networkInfo.isConnected()
                    && networkInfo.getType() != ConnectivityManager.TYPE_WIFI
                    && !SmiManager.getInstance().isEnabled()) {
                // connected becomes true only when an active network exists but is not connected,
                // is not Wi-Fi, and SmiManager is disabled, and then only when the sum is even;
                // every other case stores false.
                int step = sequence + 91;
                tick = step % 128;
                connected = step % 2 == 0;
            } else {
                connected = false;
                int step = sequence + 85;
                tick = step % 128;
                int parity = step % 2;
            }

            // Mobile is checked first and returns after its work, so the Wi-Fi check runs only
            // when the mobile branch did not fire.
            if (networkInfo != null && networkInfo.isConnected()) {
                int step = tick + 13;
                sequence = step % 128;
                int parity = step % 2;
                boolean isMobile = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                decode('\0', 6, 80).intern();
                networkInfo.getType();
                decode('\u4e94', 2, 86).intern();

                /*
                If the connectivity is via Mobile network, register the parameters
                 */
                if (isMobile) {
                    int mobileStep = tick + 77;
                    sequence = mobileStep % 128;
                    int mobileParity = mobileStep % 2;
                    // Fires when the monitor accepts the intent or the previous type was not
                    // mobile, so a repeated mobile broadcast fires only if monitor.accepts returns
                    // true.
                    if (monitor.accepts(intent) || lastNetworkType != ConnectivityManager.TYPE_MOBILE) {
                        decode('\0', 31, 88).intern();
                        InitThread.setExtraParams(decode('\0', 2, 119).intern());
                        lastNetworkType = ConnectivityManager.TYPE_MOBILE;
                        AppState state = AppState.CONNECTED;

                        // Invoke the listener
                        EventListener current = listener;
                        if (current != null) {
                            int listenerStep = sequence + 79;
                            tick = listenerStep % 128;
                            int listenerParity = listenerStep % 2;
                            current.onEvent(state);
                        }

                        /*
                        Restart the Analytics collector
                         */
                        final AnalyticsCollector collector = AnalyticsCollector.getInstance();
                        // The collector is stopped before checkSettingsAndSync runs, restarting it
                        // after the move to mobile.
                        collector.stop();
                        collector.checkSettingsAndSync();
                        return;
                    }
                }

                // Switched to Wi-Fi from another network type
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && lastNetworkType != ConnectivityManager.TYPE_WIFI) {
                    // Fires only on a change into Wi-Fi from another recorded type; staying on
                    // Wi-Fi does nothing. The listener receives DISCONNECTED here, unlike the
                    // CONNECTED sent on the mobile path.
                    decode('\0', 29, 121).intern();
                    lastNetworkType = ConnectivityManager.TYPE_WIFI;
                    AppState state = AppState.DISCONNECTED;

                    // Invoke the listener
                    EventListener current = listener;
                    if (current != null) {
                        int listenerStep = tick + 93;
                        sequence = listenerStep % 128;
                        int listenerParity = listenerStep % 2;
                        current.onEvent(state);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception above, such as a null monitor when init was never called, is logged as
            // a connectivity event at ERROR level with the exception text appended. The inner
            // catch keeps a logging failure from escaping onReceive.
            try {
                AnalyticsLogger.log(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.CONNECTIVITY),
                        AnalyticsLogger.levelName(AnalyticsLogger.LogLevel.ERROR),
                        decode('\0', 29, 150).intern() + e, -1);
            } catch (Exception ignored) {
            }
            return;
        }
        int step = sequence + 23;
        tick = step % 128;
        if ((step % 2 != 0 ? 24 : 26) != 24) {
            return;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    /**
     * key, table and sequence are assigned in the static block before its decode call reads them.
     */
    private static long key;
    private static char[] table;
    private static int sequence;

    static void initStatics() {
        key = 977869097646532905L;
        table = new char[]{};
    }

    static {
        // sequence is set before initStatics and decode run, because decode reads it. The
        // remaining assignments give the defaults: no listener, no monitor and no known network
        // type.
        sequence = 1;
        initStatics();
        decode('\0', 5, 179).intern();
        lastNetworkType = -1;
        connected = false;
        listener = null;
        monitor = null;
        int step = tick + 79;
        sequence = step % 128;
        if ((step % 2 == 0 ? 1 : 0) == 1) {
            try {
                int unused = 65 / 0;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }
    }

    /**
     * Builds a string of length chars from table starting at offset. Each char is mixed with key,
     * its position and mask. The counter parity decides at each step whether the next position is
     * filled or the loop skips ahead by 9.
     */
    private static String decode(char mask, int length, int offset) {
        int step = sequence + 95;
        int next = tick = step % 128;
        int parity = step % 2;
        char[] result = new char[length];
        int nextStep = next + 71;
        sequence = nextStep % 128;
        int nextParity = nextStep % 2;
        int index = 0;
        while (index < length) {
            int loopStep = sequence + 105;
            tick = loopStep % 128;
            if (loopStep % 2 == 0) {
                result[index] = (char) (int) (table[offset + index] ^ index * key ^ mask);
                index++;
                continue;
            }
            result[index] = (char) (int) (table[offset << index] + (index & key) - mask);
            index += 9;
        }
        return new String(result);
    }
}
