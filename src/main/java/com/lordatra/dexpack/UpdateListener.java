package com.lordatra.dexpack;

/**
 * Receives an update with its elapsed time and code.
 */
public interface UpdateListener {
    void onUpdate(UpdateEvents.UpdateInfo updateInfo, long elapsed, int code);
}
