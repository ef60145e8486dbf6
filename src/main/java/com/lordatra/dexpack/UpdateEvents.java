package com.lordatra.dexpack;

/**
 * Holder of the update kinds that an UpdateListener receives.
 */
public final class UpdateEvents {

    private UpdateEvents() {
    }

    /** The kind of an update; its name is what EventLogger records. */
    public enum UpdateInfo {
    }
}
