package com.lordatra.dexpack;

/**
 * Provides a shared, global flag.
 *
 */
public class SharedFlag {

    // the instance
    private static SharedFlag instance = null;
    private boolean enabled = false;

    /**
     * Creates a shared flag.
     */
    private SharedFlag() {
    }

    /**
     * @return the instance of the shared flag
     */
    public static SharedFlag getInstance() {
        synchronized (SharedFlag.class) {
            if (instance == null) {
                synchronized (SharedFlag.class) {
                    instance = new SharedFlag();
                }
            }
            return instance;
        }
    }

    /** @return the {@code enabled} field's value */
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the value of the enabled field.
     *
     * @param newVal the new value to set.
     */
    public final void setEnabled(boolean newVal) {
        enabled = newVal;
    }

}
