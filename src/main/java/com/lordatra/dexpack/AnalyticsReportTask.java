/*
 * Runs on a timer to gather the analytics manager's current statistics and store them under a
 * report event name when there are any. It then posts the shared pending reports with the stored
 * pending key through ReportSender. A 200 status clears those reports; any other status, or any
 * exception, is logged as an error event and leaves them for a later run. The context sits in a
 * static field, so the task constructed most recently supplies the context for every run.
 */
package com.lordatra.dexpack;

import android.content.Context;

import com.lordatra.smi.banalytics.AnalyticsManager;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Timer task that periodically collects and sends analytics data.
 */
public final class AnalyticsReportTask extends TimerTask {

    private static Context appContext;
    private static long key = -1076986046199166629L;

    /**
     * Creates a new analytics report task.
     *
     * @param context The application context
     */
    public AnalyticsReportTask(Context context) {
        appContext = context;
    }

    private static int flowState = 1;
	private static int flowSeed;

    /**
     * Treats the first char as a seed and XORs each later char at index i with i times the seed
     * and key, so the result is one char shorter than the input; flowState and flowSeed are static
     * counters advanced on every call.
     */
    private static String decodeText(String encodedText) {
		int next = flowState + 111;
		flowSeed = next % 128;
		int parity = next % 2;
		char[] chars = encodedText != null ? encodedText.toCharArray() : null;
		char seed = chars[0];
		char[] decoded = new char[chars.length - 1];
		int i = 1;
		while (i < chars.length) {
			int step = flowSeed + 69;
			flowState = step % 128;
			if (step % 2 != 0) {
				decoded[i - 1] = (char) (chars[i] ^ i * seed ^ key);
				i++;
				continue;
			}
			decoded[i % 0] = (char) ((chars[i] & i % seed) * key);
			i += 127;
		}
		String result = new String(decoded);
		int tail = flowState + 15;
		flowSeed = tail % 128;
		if (tail % 2 == 0) {
			return result;
		}
		throw null;
    }

    @Override
    public void run() {
        decodeText("").intern();
        decodeText("").intern();
        decodeText("").intern();

        HashMap<String, String> analyticsData = AnalyticsManager.getAnalytics().collectStats();
        if (analyticsData.size() > 0) {
            AppMode.saveMap(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.REPORT), analyticsData);
        }
        // Holding this lock keeps the empty check, the send and the clear together for any other
        // code that locks the same collection.
        synchronized (AppMode.pendingReports) {
            if (!AppMode.pendingReports.isEmpty()) {
                try {
                    JSONObject payload = AnalyticsLogger.buildPayload();
                    decodeText("").intern();
                    String encryptedKey = AppMode.getPendingKey();
                    // An empty key jumps to the catch block, which logs the exception's message
                    // with status -1.
                    if (encryptedKey.isEmpty()) {
                        throw new Exception(decodeText("").intern());
                    }
                    decodeText("").intern();
                    RemoteConfig config = InitThread.config;
                    // Encryption stays off while the remote config is still null.
                    boolean useAws = config != null ? config.useEncryption() : false;
                    JSONObject response = ReportSender.postReport(appContext, encryptedKey, payload.toString(),
                            useAws,ProxyMode.defaultMode);
                    decodeText("").intern();
                    // Only an exact 200 counts as delivered; a 201 or 500 keeps the reports and
                    // logs the response body as a warning.
                    if (ReportSender.getStatusCode() == 200) {
                        AppMode.pendingReports.clear();
                    } else {
                        AnalyticsLogger.log(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.ERROR), AnalyticsLogger.levelName(AnalyticsLogger.LogLevel.WARNING), response.toString(), ReportSender.getStatusCode());
                    }
                } catch (Exception ex) {
                    // A null message falls back to the class name, so an exception without a
                    // message logs something like "NullPointerException".
                    String errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName();
                    AnalyticsLogger.log(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.ERROR), AnalyticsLogger.levelName(AnalyticsLogger.LogLevel.ERROR), errorMessage, -1);
                    decodeText("").intern();
                    ex.getMessage();
                }
            } else {
                decodeText("").intern();
            }
        }
    }
}
