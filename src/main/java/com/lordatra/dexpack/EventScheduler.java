package com.lordatra.dexpack;

import android.content.Context;
import android.os.Bundle;

import com.lordatra.smi.SmiManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Scheduler engine using AppMode's ScheduledExecutorService:
 * - schedulePeriodicTask: repeating report task (every N minutes).
 * - scheduleOneShotTask: single report task after a fixed delay.
 * - cancelPeriodicTask: stops the repeating task.
 */
public final class EventScheduler {

    /** Encoded string table used by decode(). */
    private static char[] encodedChars;

    /** Key mixed into every decoded character. */
    private static long xorKey;

    /** Handle to the active repeating task; non-null while scheduler is polling. */
    private static ScheduledFuture periodicTask = null;

    /** Handle to the pending one-shot task; used to check if already scheduled. */
    private static ScheduledFuture oneShotTask = null;

    static {
        initStrings();
    }

    /**
     * Starts periodic polling at AppMode.getDelay() minutes.
     * No-op if already running or AppMode is disabled.
     *
     * @param context app context for AnalyticsReportTask
     */
    public static void schedulePeriodicTask(Context context) {
        if (AppMode.isEnabled()) {
            if (periodicTask == null) {
                periodicTask = AppMode.scheduler.scheduleWithFixedDelay(
                        new AnalyticsReportTask(context),
                        AppMode.getDelay(), AppMode.getDelay(), TimeUnit.MINUTES);
            }
        }
    }

    /**
     * Schedules a single report run 20 seconds from now.
     * No-op if AppMode is disabled.
     *
     * @param context app context for AnalyticsReportTask
     */
    public static void scheduleOneShotTask(Context context) {
        if (!AppMode.isEnabled()) {
            return;
        }
        AppMode.scheduler.schedule(new AnalyticsReportTask(context), 20L, TimeUnit.SECONDS);
    }

    /**
     * Cancels the periodic task, if any.
     */
    public static void cancelPeriodicTask() {
        if (periodicTask != null) {
            // False = let a currently running execution finish.
                periodicTask.cancel(false);

            periodicTask = null;
        }
    }

    /**
     * Adds an event to one of the dispatch queues.
     * Priority events go to AppMode.priorityQueue and start the periodic task.
     * Other events go to AppMode.eventQueue and arm the one-shot task if enabled.
     * Each queue is capped at 1000 entries; the oldest is dropped if full.
     *
     * @param eventData Bundle containing the event name and optionally extras
     *                  (Properties), tag, value, a retainable flag (default true)
     *                  and a priority flag (default false)
     */
    public static void queueEvent(Bundle eventData) {
        // Unpack required event name.
        String name = eventData.getString(decode('\uc8e7', 9, 0).intern());

        HashMap<String, String> extras = null;
        if (eventData.containsKey(decode('\0', 12, 9).intern())) {
            Properties props = (Properties) eventData.getSerializable(decode('\0', 12, 9).intern());
            extras = new HashMap<String, String>();
            for (String key : props.stringPropertyNames()) {
                extras.put(key, props.getProperty(key));
            }
        }

        String tag = "";
        if (eventData.containsKey(decode('\0', 5, 21).intern())) {
            tag = eventData.getString(decode('\0', 5, 21).intern());
        }

        String value = "";
        if (eventData.containsKey(decode('\0', 11, 26).intern())) {
            value = eventData.getString(decode('\0', 11, 26).intern());
        }

        // Defaults to true when absent.
        boolean isRetainable = true;
        if (eventData.containsKey(decode('\ub46f', 4, 37).intern())) {
            isRetainable = eventData.getBoolean(decode('\ub46f', 4, 37).intern());
        }

        // Default: normal queue. True routes to the priority queue.
        boolean isAddPriority = false;
        if (eventData.containsKey(decode('\u2693', 3, 41).intern())) {
            isAddPriority = eventData.getBoolean(decode('\u2693', 3, 41).intern());
        }

        AnalyticsLogger log = new AnalyticsLogger(getTimestamp(), name, extras, tag, isRetainable);

        if (!isAddPriority) {
            synchronized (AppMode.eventQueue) {
                if (AppMode.eventQueue.size() == 1000) {
                    AppMode.eventQueue.poll(); // trim on overflow
                }
                AppMode.eventQueue.offer(log);
            }

            Context ctx = SmiManager.getInstance().getAppContext();
            boolean triggerOneShot = AppMode.isOneShotEnabled();
            if (triggerOneShot && (EventScheduler.oneShotTask == null || EventScheduler.oneShotTask.isCancelled() ||
                    EventScheduler.oneShotTask.isDone())) {
                PendingUploadTask task = new PendingUploadTask(ctx);
                EventScheduler.oneShotTask = AppMode.scheduler.schedule(task, AppMode.getOneShotDelay(), TimeUnit.MINUTES);
            }
        } else {
            synchronized (AppMode.priorityQueue) {
                if (AppMode.priorityQueue.size() == 1000) {
                    AppMode.priorityQueue.poll(); // trim on overflow
                }
                AppMode.priorityQueue.offer(log);
            }
            schedulePeriodicTask(SmiManager.getInstance().getAppContext());
        }
    }

    public static String getTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat(decode('\u1d09', 19, 334).intern());
        sdf.setTimeZone(TimeZone.getTimeZone(decode('\0', 3, 353).intern()));
        return sdf.format(new Date()).replace(decode('\0', 1, 356).intern(), decode('\uf059', 1, 357).intern());
    }

    /** Decodes {@code length} characters of the string table starting at {@code offset}. */
    private static String decode(char key, int length, int offset) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * xorKey ^ key);
        }
        return new String(chars);
    }

    static void initStrings() {
        xorKey = 336305310438274086L;
        encodedChars = new char[]{};
    }

}
