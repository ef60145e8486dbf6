package com.lordatra.smi;

import android.app.Application;
import android.content.Context;

import com.lordatra.dexpack.SdInitThread;

import java.util.List;

/**
 * Entry point of the sponsored-data SDK. It keeps the application context, follows the app's
 * activities and starts the initialisation thread, which reports the outcome to the context when
 * that is an SdStateChangeListener.
 */
public final class SmiSdk {

    private SmiSdk() {
    }

    /**
     * @param apiKey      the key the SDK was issued for the app
     * @param context     the application; results go to it when it is an SdStateChangeListener
     * @param userId      the app's user or package identifier, kept encrypted on the device
     * @param iconRes     drawable of the sponsored-data notification, kept as the SD slot
     * @param showMessage whether the SDK starts its local monitoring
     * @param allowedUrls hosts and URLs that sponsored data covers
     */
    public static void initSponsoredData(String apiKey, Context context, String userId, int iconRes,
                                         boolean showMessage, List<String> allowedUrls) {
        SmiManager.getInstance().attach(context);
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        }
        new SdInitThread(apiKey, context, userId, iconRes, showMessage, allowedUrls, null).start();
    }
}
