package com.lordatra.dexpack;

import android.content.Context;

import com.lordatra.smi.SmiResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event (time, name, parameters, tag, whether it is kept when a send fails), and
 * the SDK's event log: log() records an event into the pending reports, which
 * AnalyticsReportTask sends as buildPayload().
 */
public final class AnalyticsLogger {

    /** What an event is about. */
    public enum EventKind {
        STARTUP,
        CONFIG,
        CONNECTIVITY,
        REPORT,
        LOG,
        ERROR
    }

    /** How serious an event is. */
    public enum LogLevel {
        INFO,
        WARNING,
        ERROR
    }

    private final String timestamp;
    private final String name;
    private final HashMap<String, String> params;
    private final String tag;
    private final boolean retainable;

    public AnalyticsLogger(String timestamp, String name, HashMap<String, String> params, String tag,
                           boolean retainable) {
        this.timestamp = timestamp;
        this.name = name;
        this.params = params;
        this.tag = tag;
        this.retainable = retainable;
    }

    public static String eventName(EventKind kind) {
        return kind.name().toLowerCase();
    }

    public static String levelName(LogLevel level) {
        return level.name().toLowerCase();
    }

    /** Records an event with its level, message and status code (-1 when there is none). */
    public static void log(String event, String level, String message, int code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("message", message);
        params.put("code", String.valueOf(code));
        AnalyticsLogger entry = new AnalyticsLogger(String.valueOf(System.currentTimeMillis()), event,
                params, level, true);
        synchronized (AppMode.pendingReports) {
            AppMode.pendingReports.add(entry);
        }
    }

    /** Records the SDK status code. */
    public static void log(int status) {
        log(eventName(EventKind.LOG), levelName(LogLevel.INFO), String.valueOf(status), status);
    }

    /** Records a state change that was delivered to the app. */
    public static void logResult(SmiResult result) {
        log(eventName(EventKind.LOG), levelName(LogLevel.INFO), String.valueOf(result.getSdState()),
                result.getStatusCode());
    }

    /** Starts the periodic sending of the pending reports. */
    public static void setup(Context context) {
        EventScheduler.schedulePeriodicTask(context);
    }

    /** Sends the pending reports soon, without waiting for the next period. */
    public static void flush(Context context) {
        EventScheduler.scheduleOneShotTask(context);
    }

    /**
     * The pending reports, with the priority events moved in first, as one JSON object. Events
     * that are not retainable leave the pending list once they are in a payload.
     */
    public static JSONObject buildPayload() throws JSONException {
        JSONArray events = new JSONArray();
        synchronized (AppMode.priorityQueue) {
            synchronized (AppMode.pendingReports) {
                AnalyticsLogger event;
                while ((event = AppMode.priorityQueue.poll()) != null) {
                    AppMode.pendingReports.add(event);
                }
                for (int i = 0; i < AppMode.pendingReports.size(); i++) {
                    event = AppMode.pendingReports.get(i);
                    events.put(event.toJson());
                    if (!event.retainable) {
                        AppMode.pendingReports.remove(i--);
                    }
                }
            }
        }
        JSONObject payload = new JSONObject();
        payload.put("events", events);
        return payload;
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("time", timestamp);
        json.put("name", name);
        json.put("tag", tag);
        if (params != null) {
            JSONObject values = new JSONObject();
            for (Map.Entry<String, String> param : params.entrySet()) {
                values.put(param.getKey(), param.getValue());
            }
            json.put("params", values);
        }
        return json;
    }
}
