package com.lordatra.dexpack;

/**
 * Connectivity state of the SDK session as passed to the EventListener.
 */
public enum AppState {
    START(0),
    CONNECTED(1),
    DISCONNECTED(2);

    private static int current = START.id;

    private final int id;

    AppState(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static void setCurrent(int id) {
        current = id;
    }
}
