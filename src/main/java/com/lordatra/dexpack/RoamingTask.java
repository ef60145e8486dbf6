package com.lordatra.dexpack;

import android.telephony.TelephonyManager;

import java.util.TimerTask;

/**
 * Declares the network roaming-related logic.
 */
final class RoamingTask extends TimerTask {

    private static long cipherKey = -7880175920693675647L;
    private static int flowIndex;
    private static int flowCounter = 1;
    private RoamingMonitor owner;

    /**
     * Constructs a new {@link RoamingTask}.
     */
    RoamingTask(RoamingMonitor roamingMonitor) {
        owner = roamingMonitor;
    }

    private static String decode(String str) {
        Object o = str;
        int i = flowIndex + 9;
        flowCounter = i % 128;
        if (i % 2 != 0) {
            char[] charArray = (char[]) (str != null ? str.toCharArray() : o);
            char c = charArray[0];
            char[] cArr = new char[charArray.length - 1];
            for (int i1 = 1; i1 < charArray.length; i1++) {
                int i2 = flowCounter + 65;
                flowIndex = i2 % 128;
                int i3 = i2 % 2;
                cArr[i1 - 1] = (char) (int) (charArray[i1] ^ i1 * c ^ cipherKey);
            }
            return new String(cArr);
        }
        throw null;
    }

    @Override
    public final void run() {
        RoamingMonitor.getTag();
        decode("").intern();
        boolean isNetworkRoaming = ((TelephonyManager) RoamingMonitor.contextOf(owner)
                .getSystemService(decode("").intern())).isNetworkRoaming();
        if (RoamingMonitor.hasStateChanged(isNetworkRoaming, InitThread.isEnabled())) {
            InitThread.setEnabled(isNetworkRoaming);
            if (!InitThread.isReady()) {
                handled:
                {
                    try {
                        if (isNetworkRoaming) {
                            int i = flowCounter + 119;
                            flowIndex = i % 128;
                            FeatureFlags.onRoamingStarted();
                            if (i % 2 != 0) {
                                int i2 = 1 / 0;
                            }
                            return;
                        }
                        FeatureFlags.onRoamingEnded();
                    } catch (Exception unused) {
                        break handled;
                    }
                    int i = flowIndex + 31;
                    flowCounter = i % 128;
                    if (i % 2 != 0) {
                        return;
                    }
                    throw null;
                }
                RoamingMonitor.getTag();
                decode("").intern();
            }
        }
        int i = flowIndex + 119;
        flowCounter = i % 128;
        if (i % 2 == 0) {
            int i1 = 81 / 0;
        }
    }
}
