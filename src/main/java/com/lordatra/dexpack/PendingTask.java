package com.lordatra.dexpack;

/**
 * An entry of DelayedTaskQueue, stamped with the time it was queued.
 */
final class PendingTask {

    final long queuedAt = System.currentTimeMillis();
}
