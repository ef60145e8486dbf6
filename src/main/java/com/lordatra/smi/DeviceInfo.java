package com.lordatra.smi;

import android.content.Context;

import com.lordatra.dexpack.RemoteConfigSyncThread;

/**
 * Refreshes the device's identity records from the configuration server, in the calling
 * thread, so that the caller can compare them with the ones held before.
 */
public final class DeviceInfo implements Runnable {

    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        new RemoteConfigSyncThread(context).run();
    }
}
