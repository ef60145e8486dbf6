package com.lordatra.dexpack;

import android.content.Context;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.banalytics.AnalyticsCollector;
import com.lordatra.smi.banalytics.TrafficMeter;

public final class SdMessages {

    private static String availableText;
    private static String gwHealthCheckFailureText;
    private static String stateFourText;
    private static String stateFiveText;
    private static String stateSixText;
    private static String stateSevenText;
    private static String stateEightText;
    private static String stateNineText;
    private static String defaultStatusText;

    private static String metricsTemplate;
    private static Context context;
    private static int lastStatus = -1;
    private static boolean statusChanged = false;

    static {
        initDecodeKeys();
        String fallbackText = decodeString('\uB056', 25, 133).intern();
        decodeString('\u0000', 5, 100).intern();
        availableText = decodeString('\u0000', 28, 105).intern();
        defaultStatusText = fallbackText;
        stateFourText = fallbackText;
        stateFiveText = fallbackText;
        stateSixText = fallbackText;
        stateSevenText = fallbackText;
        stateEightText = fallbackText;
        stateNineText = fallbackText;
        gwHealthCheckFailureText = decodeString('\u0000', 79, 158).intern();
        metricsTemplate = decodeString('\u0000', 9, 237).intern();
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void setStatusTexts(final String available,
                                      final String defaultText,
                                      final String gwSdntAvail,
                                      final String authFail,
                                      final String foreignSim,
                                      final String asy,
                                      final String stateNine,
                                      final String stateEight,
                                      final String metricsText) {
        availableText = available;
        defaultStatusText = defaultText;
        stateFourText = gwSdntAvail;
        stateFiveText = authFail;
        stateSixText = foreignSim;
        stateSevenText = asy;
        stateNineText = stateNine;
        stateEightText = stateEight;
        metricsTemplate = metricsText;
    }

    public static Context getContext() {
        return context;
    }

    // Combines the message with the usage metrics when a metrics template is configured.
    private static String formatMessage(final String message) {
        long consumed = AnalyticsCollector.getInstance().getSessionStats().getTotalMinutes();
        AnalyticsCollector.getInstance().buildAnalytics();
        long remaining = TrafficMeter.getTotalMegabytes();
        if (metricsTemplate == null) {
            return message;
        }
        String result = message;
        if (!metricsTemplate.isEmpty() && consumed > 0L && remaining > 0L
                && metricsTemplate.contains(decodeString('\uE723', 2, 35).intern())
                && metricsTemplate.contains(decodeString('\u0000', 2, 37).intern())) {
            String basic = metricsTemplate.replace(decodeString('\uE723', 2, 35).intern(),
                    decodeString('\u0000', 2, 39).intern())
                    .replace(decodeString('\u0000', 2, 37).intern(),
                            decodeString('\u0000', 2, 39).intern());
            String metrics = String.format(basic, consumed, remaining);
            result = String.format(decodeString('\u54F8', 5, 41).intern(), message, metrics);
        }
        return result;
    }

    static void initDecodeKeys() {
        decodeSeed = -6647452122883198982L;
        decodeTable = new char[]{};
    }

    protected static String statusTextFor(final int status) {
        String statusText;
        decodeString('\uE07B', 17, 0).intern();
        decodeString('\uAA6D', 18, 17).intern();
        lastStatus = status;
        if (status == SdState.SD_AVAILABLE.getStatusCode()) {
            statusText = availableText;
            if (AppMode.current == AppModeKind.STATUS_TEXT || AppMode.current == AppModeKind.ALL) {
                statusText = formatMessage(statusText);
            }
            statusChanged = true;
        } else if (status == 4) {
            statusText = stateFourText;
        } else if (status == 5) {
            statusText = stateFiveText;
        } else if (status == 6) {
            statusText = stateSixText;
        } else if (status == 7) {
            statusText = stateSevenText;
        } else if (status == 8) {
            statusText = stateEightText;
        } else if (status == 9) {
            statusText = stateNineText;
        } else if (status == SdReason.SD_NOT_AVAILABLE_GW_HEALTH_CHECK_FAILURE.getStatusCode()) {
            statusText = gwHealthCheckFailureText;
        } else {
            statusText = defaultStatusText;
        }
        return statusText;
    }

    protected static String statusMessageFor(final int code) {
        String message;
        if (code != SdState.SD_AVAILABLE.getStatusCode()) {
            message = statusTextFor(code);
        } else {
            message = availableText;
            if (AppMode.current == AppModeKind.STATUS_MESSAGE || AppMode.current == AppModeKind.ALL) {
                message = formatMessage(message);
            }
        }
        return message;
    }

    public static boolean hasPendingStatus() {
        boolean hasPending = statusChanged
                && lastStatus != SdState.SD_AVAILABLE.getStatusCode()
                && lastStatus != -1;
        decodeString('\u5E0C', 26, 46).intern();
        return hasPending;
    }

    public static int getLastStatus() {
        statusChanged = false;
        decodeString('\uA6EA', 28, 72).intern();
        return lastStatus;
    }

    private static String decodeString(final char keyOffset, final int length, final int position) {
        final char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (decodeTable[position + index] ^ index * decodeSeed ^ keyOffset);
        }
        return new String(chars);
    }

    private static long decodeSeed;
    private static char[] decodeTable;
}
