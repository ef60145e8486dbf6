package com.lordatra.dexpack;

/**
 * Notified by ConnectivityReceiver2 when the session's connectivity state changes.
 */
public interface EventListener {
    void onEvent(AppState appState);
}
