/*
 * Keeps an AlarmManager alarm that drives periodic analytics uploads, and persists the alarm due
 * time, the last sync time and any payload whose upload failed in PreferenceStore. The constructor
 * restores those values and arms the alarm. syncData runs when the alarm fires: it checks
 * isAlarmDue, builds the payload through AnalyticsCollector and posts it with ReportSender, and
 * counts only status 200 as success. A non-200 reply or an exception hands the payload to
 * uploadToken, which stores it for sendNow to retry. Once past the due check, syncData reaches
 * scheduleAlarm on both the normal and the throwing path, so the alarm is armed again.
 */
package com.lordatra.smi.banalytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lordatra.dexpack.PreferenceStore;
import com.lordatra.dexpack.FeatureFlags;
import com.lordatra.dexpack.InitThread;
import com.lordatra.dexpack.ProxyMode;
import com.lordatra.dexpack.RemoteConfig;
import com.lordatra.dexpack.ReportSender;
import com.lordatra.smi.SmiManager;

/**
 * Schedules the analytics sync alarm and uploads the analytics payload when it fires.
 * A payload that could not be uploaded is stored in PreferenceStore and sent later by
 * {@link #sendNow()}.
 */
public final class SyncAlarmScheduler {

    // Branch-selection counters updated throughout the class
    private static int dispatchCounter = 1;
    private static long decodeKey = 3357683848329003452L;
    private static int dispatchState;
    private static char[] encodedChars = {};

    /**
     * Fetched on the first scheduleAlarm call and reused afterwards.
     */
    private AlarmManager alarmManager;
    /**
     * Milliseconds on the SystemClock.elapsedRealtime clock, the same clock the alarm type in
     * scheduleAlarm uses; it is not wall-clock time.
     */
    private long alarmDueTime;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, reduced by the configured offset when
     * syncData saves it.
     */
    private long lastSyncTime;
    /**
     * True while a failed payload is held in PreferenceStore; sendNow clears it after a 200 reply.
     */
    private boolean dataSent;

    public SyncAlarmScheduler() {
        // Default due time of one sync interval from now, used when nothing is stored; a 15-minute
        // interval puts it 900000 ms ahead.
        alarmDueTime = SystemClock.elapsedRealtime() + FeatureFlags.getSyncIntervalMinutes() * 60 * 1000;
        // A payload left stored by an earlier run marks pending data at startup, so sendNow can
        // still deliver it.
        dataSent = PreferenceStore.contains(decodeString('\0', 20, 50).intern());
        // The stored due time wins over the default. elapsedRealtime restarts at boot, so a value
        // saved before a reboot may lie far ahead; scheduleAlarm pulls such values back.
        this.alarmDueTime = PreferenceStore.getLong(decodeString('\0', 18, 70).intern(), alarmDueTime);
        this.lastSyncTime = PreferenceStore.getLong(decodeString('\0', 22, 88).intern(), System.currentTimeMillis());
        // Arms the alarm as soon as the scheduler exists, using the restored or default due time.
        scheduleAlarm();
    }

    /**
     * Decodes a string from the encoded character table.
     */
    private static String decodeString(final char c, final int length, final int offset) {
        int i2 = dispatchCounter + 47;
        dispatchState = i2 % 128;
        int i3 = i2 % 2;
        char[] cArr = new char[length];
        int i4 = 0;
        while (i4 < length) {
            int i5 = dispatchCounter + 89;
            dispatchState = i5 % 128;
            if (i5 % 2 == 0) {
                // Each output char is the table char at offset plus index, XORed with index times
                // decodeKey and with c; the char cast keeps only the low 16 bits.
                cArr[i4] = (char) (int) (encodedChars[offset + i4] ^ i4 * decodeKey ^ c);
                i4++;
                continue;
            }
            cArr[i4] = (char) (int) ((encodedChars[offset / i4] & (i4 ^ decodeKey)) / c);
            i4 += 68;
        }
        String s = new String(cArr);
        int i6 = dispatchState + 105;
        dispatchCounter = i6 % 128;
        if (i6 % 2 != 0) {
            return s;
        }
        throw null;
    }

    /**
     * Due only when alarmDueTime is positive and elapsedRealtime is strictly past it; a zero or
     * negative due time is never due.
     */
    private boolean isAlarmDue() {
        int state = dispatchState;
        int i = state + 123;
        dispatchCounter = i % 128;
        int i2 = i % 2;
        boolean due = true;
        if (this.alarmDueTime > 0) {
            state += 41;
            dispatchCounter = state % 128;
            int i4 = state % 2;
            if (SystemClock.elapsedRealtime() > this.alarmDueTime) {
                int i5 = dispatchCounter + 31;
                dispatchState = i5 % 128;
                int i6 = i5 % 2;
            } else {
                due = false;
            }
        } else {
            due = false;
        }
        decodeString('\u8894', 11, 5).intern();
        decodeString('\u4673', 19, 138).intern();
        return due;
    }

    /**
     * Moves the due time one interval ahead and saves it without arming the alarm; syncData arms
     * it later through its closing scheduleAlarm call.
     */
    private void resetDueTime() {
        int i = dispatchState + 37;
        dispatchCounter = i % 128;
        int i2 = i % 2;
        this.alarmDueTime = SystemClock.elapsedRealtime() + (FeatureFlags.getSyncIntervalMinutes() * 60 * 1000);
        PreferenceStore.putLong(decodeString('\0', 18, 70).intern(), this.alarmDueTime);
        decodeString('\u8894', 11, 5).intern();
        decodeString('\u8b4a', 28, 110).intern();
        int i3 = dispatchState + 105;
        dispatchCounter = i3 % 128;
        int i4 = i3 % 2;
    }

    private void scheduleAlarm() {
        long elapsedRealtime;
        int i = dispatchCounter + 123;
        dispatchState = i % 128;
        int i2 = i % 2;
        if (i2 != 0) {
            long interval = (FeatureFlags.getSyncIntervalMinutes() >> 100) / 20177;
            elapsedRealtime = SystemClock.elapsedRealtime() / interval;
            if (this.alarmDueTime > elapsedRealtime && this.alarmDueTime - elapsedRealtime > interval) {
                int i3 = dispatchCounter + 7;
                dispatchState = i3 % 128;
                int i4 = i3 % 2;
                this.alarmDueTime = elapsedRealtime;
            }
        } else {
            // Worked example: with a 900000 ms interval and elapsedRealtime 1000000, the next
            // regular time is 1900000. A due time of 5000000 lies 3100000 past it, more than one
            // interval, so it becomes 1900000. A due time of 2500000 lies only 600000 past it and
            // is kept.
            long interval2 = FeatureFlags.getSyncIntervalMinutes() * 60 * 1000;
            long elapsedRealtime2 = SystemClock.elapsedRealtime() + interval2;
            // Pull back a due time that lies more than one interval past the next regular one
            if (!(this.alarmDueTime <= elapsedRealtime2) && this.alarmDueTime - elapsedRealtime2 > interval2) {
                int i3 = dispatchCounter + 7;
                dispatchState = i3 % 128;
                int i4 = i3 % 2;
                elapsedRealtime = elapsedRealtime2;
                this.alarmDueTime = elapsedRealtime;
            }
        }
        Context appContext = SmiManager.getInstance().getAppContext();
        boolean z = this.alarmManager == null;
        if (z) {
            int i5 = dispatchState + 31;
            dispatchCounter = i5 % 128;
            int i6 = i5 % 2;
            this.alarmManager = (AlarmManager) appContext.getSystemService(decodeString('\0', 5, 0).intern());
        }
        // Request code 0 with the same action gives the same PendingIntent every time, so cancel
        // removes the previous alarm before the new one is set. 134217728 is FLAG_UPDATE_CURRENT.
        PendingIntent broadcast = PendingIntent.getBroadcast(appContext, 0, new Intent(decodeString('\0', 16, 34).intern()), 134217728);
        this.alarmManager.cancel(broadcast);
        // Type 3 is ELAPSED_REALTIME, which fires at alarmDueTime on the boot-relative clock and
        // does not wake a sleeping device.
        this.alarmManager.set(3, this.alarmDueTime, broadcast);
        decodeString('\u8894', 11, 5).intern();
        decodeString('\0', 18, 16).intern();
    }

    /**
     * Uploads the payload stored by an earlier failed sync, if there is one.
     * On success the stored payload is removed.
     */
    public final synchronized void sendNow() {
        // A null or empty stored value means there is nothing to resend.
        String str = PreferenceStore.getString(decodeString('\0', 20, 50).intern(), null);
        if (str == null || str.isEmpty()) {
            decodeString('\u8894', 11, 5).intern();
            decodeString('\0', 30, 354).intern();
            return;
        }
        String reportEndpoint = FeatureFlags.getReportEndpoint();
        if (reportEndpoint.isEmpty()) {
            AnalyticsCollector.getInstance().stop();
            // Unlike syncData, this method does not catch the failure; sneakyThrow lets the
            // checked exception reach the caller undeclared.
            throw sneakyThrow(new Exception(decodeString('\ude0d', 36, 203).intern()));
        }

        boolean enabled;
        // Without a loaded config the boolean passed to postReport is false.
        RemoteConfig remoteConfig = InitThread.config;
        if (remoteConfig != null) {
            enabled = remoteConfig.isEnabled();
            int i6 = dispatchCounter + 115;
            dispatchState = i6 % 128;
        } else {
            enabled = false;
        }
        Context appContext = SmiManager.getInstance().getAppContext();
        boolean z = enabled;
        ReportSender.postReport(appContext, reportEndpoint, str, z, ProxyMode.DEFAULT);

        // Only an exact 200 clears the stored payload; any other code leaves it in place for the
        // next call.
        if (ReportSender.getStatusCode() == 200) {
            int i7 = dispatchState + 115;
            dispatchCounter = i7 % 128;
            int i8 = i7 % 2;
            PreferenceStore.remove(decodeString('\0', 20, 50).intern());
            this.dataSent = false;
            decodeString('\u8894', 11, 5).intern();
            decodeString('\0', 19, 239).intern();
            decodeString('\0', 19, 300).intern();
        }
    }

    /**
     * Called when the alarm fires.
     * <p>
     * If the alarm is due, builds the analytics payload and uploads it. A payload whose
     * upload fails is stored for a later retry. Afterwards the last sync time is saved and
     * the alarm is scheduled again, also when an error occurred.
     */
    public final synchronized void syncData() {
        // A call before the due time returns without touching or rearming the alarm.
        if (isAlarmDue() ? false : true) {
            decodeString('\u8894', 11, 5).intern();
            decodeString('\0', 46, 157).intern();
            return;
        }
        String pendingPayload = null;
        try {
            try {
                String reportEndpoint = FeatureFlags.getReportEndpoint();
                if (reportEndpoint.isEmpty()) {
                    AnalyticsCollector.getInstance().stop();
                    // The due time is moved ahead before the throw. pendingPayload is still null
                    // here, so the catch hands uploadToken nothing and nothing is stored.
                    resetDueTime();
                    throw new Exception(decodeString('\ude0d', 36, 203).intern());
                }
                boolean z;
                RemoteConfig remoteConfig = InitThread.config;
                if (remoteConfig != null) {
                    int i3 = dispatchState + 99;
                    dispatchCounter = i3 % 128;
                    int i4 = i3 % 2;
                    if (i4 == 0) {
                        remoteConfig.isEnabled();
                        throw null;
                    }
                    z = remoteConfig.isEnabled();
                } else {
                    z = false;
                }
                String buildJsonPayload = AnalyticsCollector.getInstance().buildJsonPayload();
                decodeString('\u8894', 11, 5).intern();
                decodeString('\0', 19, 239).intern();
                // From here on a failure keeps the built payload for a retry
                pendingPayload = buildJsonPayload;
                decodeString('\u8894', 11, 5).intern();
                decodeString('\0', 19, 239).intern();
                // An empty payload reaches the catch, and uploadToken ignores it because it is
                // empty.
                if (buildJsonPayload == null || buildJsonPayload.isEmpty()) {
                    throw new Exception(decodeString('\0', 42, 258).intern());
                }
                Context appContext = SmiManager.getInstance().getAppContext();
                ReportSender.postReport(appContext, reportEndpoint, buildJsonPayload, z, ProxyMode.DEFAULT);
                if (ReportSender.getStatusCode() == 200) {
                    AnalyticsCollector.getInstance().stop();
                    resetDueTime();
                    decodeString('\u8894', 11, 5).intern();
                    decodeString('\0', 19, 239).intern();
                    decodeString('\0', 19, 300).intern();
                } else {
                    // A non-200 reply stores the payload; uploadToken also stops the collector and
                    // moves the due time ahead.
                    uploadToken(buildJsonPayload);
                    int i5 = dispatchState + 59;
                    dispatchCounter = i5 % 128;
                    int i6 = i5 % 2;
                }
                // Saved only when no exception left the try block, so a failed sync leaves the
                // previous last sync time in place.
                this.lastSyncTime = System.currentTimeMillis() - FeatureFlags.getSyncTimeOffset();
                PreferenceStore.putLong(decodeString('\0', 22, 88).intern(), this.lastSyncTime);
            } catch (Exception ex) {
                uploadToken(pendingPayload);
                decodeString('\u8894', 11, 5).intern();
                decodeString('\ubbe0', 35, 319).intern();
            }
        } catch (Throwable tr) {
            scheduleAlarm();
            throw tr;
        }
        // Normal exit, including after an absorbed exception, rearms the alarm with the due time
        // set above.
        scheduleAlarm();
    }

    /**
     * Stores a payload that could not be uploaded so that {@link #sendNow()} can send it later.
     *
     * @param token the payload to keep; ignored when null or empty
     */
    private void uploadToken(String token) {
        int i = dispatchState + 69;
        dispatchCounter = i % 128;
        int i2 = i % 2;
        // Null and empty payloads are ignored, so callers may pass pendingPayload before it has
        // been set.
        if (token != null && token.length() > 0) {
            int i3 = dispatchState + 15;
            dispatchCounter = i3 % 128;
            int i4 = i3 % 2;
            decodeString('\u8894', 11, 5).intern();
            decodeString('\u6bb5', 25, 384).intern();
            // Writes to the same key each time, so a newer failed payload replaces an older one
            // that was never sent.
            PreferenceStore.putString(decodeString('\0', 20, 50).intern(), token);
            this.dataSent = true;
            AnalyticsCollector.getInstance().stop();
            resetDueTime();
        }
    }

    /**
     * Returns the wall-clock value restored in the constructor or saved by the last sync that
     * completed without an exception.
     */
    protected final long getLastSyncTime() {
        int i = dispatchCounter + 91;
        dispatchState = i % 128;
        if (i % 2 != 0) {
            long j = this.lastSyncTime;
            int trap = 60 / 0;
            return j;
        }
        return this.lastSyncTime;
    }

    /**
     * Resets the due time to one sync interval from now, saves it and reschedules the alarm.
     */
    public final void restartAlarm() {
        // Unlike resetDueTime this arms the alarm at once. The new due time sits at most one
        // interval ahead, so scheduleAlarm keeps it.
        int i = dispatchState + 73;
        dispatchCounter = i % 128;
        int i2 = i % 2;
        this.alarmDueTime = SystemClock.elapsedRealtime() + (FeatureFlags.getSyncIntervalMinutes() * 60 * 1000);
        PreferenceStore.putLong(decodeString('\0', 18, 70).intern(), this.alarmDueTime);
        decodeString('\u8894', 11, 5).intern();
        decodeString('\u8b4a', 28, 110).intern();
        scheduleAlarm();
        int i3 = dispatchCounter + 39;
        dispatchState = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * @return true while a payload stored after a failed upload has not been sent yet
     */
    protected final synchronized boolean isDataSent() {
        int i = dispatchState + 7;
        dispatchCounter = i % 128;
        if (i % 2 == 0) {
            boolean sent = this.dataSent;
            int trap = 90 / 0;
            return sent;
        }
        return this.dataSent;
    }

    /**
     * Throws a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
