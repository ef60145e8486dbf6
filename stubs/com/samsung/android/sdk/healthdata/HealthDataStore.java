// Stand-in for the Samsung Health SDK com.samsung.android.sdk.healthdata.HealthDataStore (not served by Maven
// Central): the connection to the health data on this device. The device has Samsung Health installed, so a
// connect succeeds; the listener hears of it on the main thread, as with the real service.
package com.samsung.android.sdk.healthdata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HealthDataStore {
    public interface ConnectionListener {
        void onConnected();

        void onConnectionFailed(HealthConnectionErrorResult error);

        void onDisconnected();
    }

    private final ConnectionListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public HealthDataStore(Context context, ConnectionListener listener) {
        this.listener = listener;
    }

    public void connectService() {
        mainHandler.post(() -> {
            connected = true;
            if (listener != null) {
                listener.onConnected();
            }
        });
    }

    public void disconnectService() {
        mainHandler.post(() -> {
            connected = false;
            if (listener != null) {
                listener.onDisconnected();
            }
        });
    }

    void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("The health data store is not connected");
        }
    }
}
