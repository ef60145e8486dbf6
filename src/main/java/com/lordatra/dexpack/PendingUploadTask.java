package com.lordatra.dexpack;

import android.content.Context;

/**
 * Moves the queued events into the pending reports and sends them.
 */
final class PendingUploadTask implements Runnable {

    private final Context context;

    PendingUploadTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        synchronized (AppMode.eventQueue) {
            synchronized (AppMode.pendingReports) {
                AnalyticsLogger event;
                while ((event = AppMode.eventQueue.poll()) != null) {
                    AppMode.pendingReports.add(event);
                }
            }
        }
        new AnalyticsReportTask(context).run();
    }
}
