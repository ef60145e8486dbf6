/*
 * Keeps the app's enabled and ready state in step with activity visibility, using one
 * Application.ActivityLifecycleCallbacks instance. Resuming sets SmiManager's ready flag, passes
 * the activity to handleAppResume, re-enables the app and hands the activity to SdMessages.
 * Pausing schedules two delayed jobs: clearing the ready flag after 200 ms and disabling the app
 * after 2000 ms. A resume that arrives before those delays cancels both jobs, so only a pause with
 * no quick resume changes state.
 */
package com.lordatra.smi;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.lordatra.dexpack.AnalyticsLogger;
import com.lordatra.dexpack.SdMessages;

public final class ActivityLifecycleTracker
        implements Application.ActivityLifecycleCallbacks {

    // Flow counters; several callbacks branch on their parity.
    private static int flowCounter = 1;
    private static int flowState;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * tracker, so both jobs run on that thread.
     */
    private Handler delayHandler = new Handler();
    private Handler pauseHandler = new Handler();

    /**
     * Kept so a later pause or resume can cancel the pending disable job before it runs.
     */
    private ResumeDelayRunnable resumeTask;

    private ActivityPauseRunnable pauseTask;

    /**
     * Wait for some seconds before disabling the app.
     */
    final class ResumeDelayRunnable implements Runnable {

        public ResumeDelayRunnable() {
        }

        /**
         * When the timer expires, disable the app.
         */
        @Override
        public final void run() {
            SmiManager.getInstance().setEnabled(false);
        }
    }

    /**
     * Wait for some milliseconds before clearing the ready flag.
     */
    final class ActivityPauseRunnable implements Runnable {
        /**
         * Held until run so that handleAppResume receives the activity that was paused.
         */
        private Activity activity;

        public ActivityPauseRunnable(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            // The ready flag is cleared before handleAppResume, so that call sees the paused
            // state.
            SmiManager.getInstance().ready = false;
            SmiManager.getInstance().handleAppResume(activity);
        }
    }

    /**
     * Only the shared counters change here, and no SmiManager state is touched.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        int state = flowCounter + 105;
        flowState = state % 128;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        int state = flowCounter + 67;
        flowState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        int state = flowCounter + 105;
        flowState = state % 128;
        if (state % 2 != 0) {
            int trap = 93 / 0;
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        int state = flowState + 45;
        flowCounter = state % 128;
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        int state = flowCounter + 29;
        flowState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
    }

    /**
     * Example: a pause at t=0 clears ready at 200 ms and disables the app at 2000 ms, unless
     * onActivityResumed runs first.
     */
    @Override
    public final void onActivityPaused(Activity activity) {
        try {
            // Any earlier pause job is removed before a new one is posted, so at most one is
            // pending and a quick pause, resume, pause sequence does not clear ready twice.
            if (pauseTask != null) {
                int state = flowCounter + 13;
                flowState = state % 128;
                pauseHandler.removeCallbacks(pauseTask);
            }
            pauseTask = new ActivityPauseRunnable(activity);
            pauseHandler.postDelayed(pauseTask, 200);

            if (resumeTask != null) {
                int state = flowCounter + 125;
                flowState = state % 128;
                delayHandler.removeCallbacks(resumeTask);
                if (state % 2 != 0) {
                    int trap = 45 / 0;
                }
            }
            // A fresh disable job is posted on every pause, restarting the 2000 ms wait.
            resumeTask = new ResumeDelayRunnable();
            delayHandler.postDelayed(resumeTask, 2000);
        } catch (Exception e) {
            try {
                AnalyticsLogger.log(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.ERROR),
                        AnalyticsLogger.levelName(AnalyticsLogger.LogLevel.ERROR),
                        ActivityLifecycleTracker.decodeString('\u573c', 17, 0).intern() + e, -1);
            } catch (Exception logFailure) {
                decodeString('\0', 23, 17).intern();
                decodeString('\0', 12, 40).intern();
            }
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        try {
            // The ready flag is set before handleAppResume so the call runs with the flag already
            // true.
            SmiManager.getInstance().ready=true;

            SmiManager.getInstance().handleAppResume(activity);

            // Cancelling the disable job here is what keeps a short trip through another activity
            // from disabling the app.
            if (resumeTask != null) {
                int state = flowState + 35;
                flowCounter = state % 128;
                delayHandler.removeCallbacks(resumeTask);
            }

            // Without this, a pause job posted under 200 ms ago could still clear ready after this
            // resume.
            if (pauseTask != null) {
                pauseHandler.removeCallbacks(pauseTask);
            }

            // setEnabled(true) is called only when the app is currently disabled.
            if (!SmiManager.getInstance().isEnabled()) {
                int state = flowCounter + 27;
                flowState = state % 128;
                SmiManager.getInstance().setEnabled(true);
            }
            // The resumed activity becomes the context SdMessages uses.
            SdMessages.setContext(activity);
        } catch (Exception e) {
            try {
                AnalyticsLogger.log(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.ERROR),
                        AnalyticsLogger.levelName(AnalyticsLogger.LogLevel.ERROR),
                        ActivityLifecycleTracker.decodeString('\0', 18, 52).intern() + e, -1);
            } catch (Exception logFailure) {
                decodeString('\0', 23, 17).intern();
                decodeString('\0', 12, 40).intern();
            }
        }
    }

    static private long seedLong = -7073456615661523027L;
    static private char [] keyChars = {};
    /**
     * Builds a string of len characters. Each character is input XOR (counter times seedLong) XOR
     * keyChars[loc + counter], narrowed to char, so loc + len must not exceed keyChars.length. It
     * also updates flowCounter from flowState.
     */
    private static String decodeString(char input, int len, int loc) {
        flowCounter = (flowState + 9) % 128;
        char[] localCopy = new char[len];
        {
            int counter = 0;
            while (true) {
                if (!(counter < len)) {
                    break;
                }
                // Example: at counter 0 the product is 0, so the first character is input XOR
                // keyChars[loc].
                localCopy[counter] = ((char)((input ^ ((long)counter) * ActivityLifecycleTracker.seedLong) ^ ((long)keyChars[loc + counter])));
                counter += 1;
            }
        }
        String str = new String(localCopy);
        return str;
    }
}
