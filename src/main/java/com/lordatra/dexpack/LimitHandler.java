package com.lordatra.dexpack;

import android.content.Context;
import android.os.Handler;

import com.lordatra.smi.SmiManager;

/**
 * Reports to the app, on its main thread, that the sponsored data limit was reached, with the
 * status code the configuration gives for it.
 */
public final class LimitHandler {

    private LimitHandler() {
    }

    public static void handle(final int code) {
        final Context context = SmiManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppMode.deliverResult(context, AppMode.createResult(code), null);
            }
        });
    }
}
