package com.lordatra.smi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.lordatra.dexpack.AppMode;
import com.lordatra.dexpack.PasswordCipher;
import com.lordatra.dexpack.PreferenceStore;
import com.lordatra.dexpack.StatusReporter;
import com.lordatra.dexpack.TaskPool;
import com.lordatra.smi.banalytics.AnalyticsCollector;

import java.util.List;

/**
 * Holds the SDK's configuration and run state: the application context, whether the app is in
 * the foreground (enabled), the last sponsored-data state, and the local monitoring pool.
 */
public final class SmiManager {

    /** Preference holding the user identifier, encrypted with PasswordCipher. */
    private static final String KEY_USER_ID = "smi_user_id";

    private static SmiManager instance;

    private static int sdSlot = -1;
    private static boolean monitoringFlag;

    private Context appContext;
    private volatile boolean enabled;
    private volatile SdState sdState = SdState.SD_NOT_AVAILABLE;
    private Analytics analytics;
    private TaskPool taskPool;

    /** True while an activity of the app is resumed. */
    public volatile boolean ready;

    private SmiManager() {
    }

    public static synchronized SmiManager getInstance() {
        if (instance == null) {
            instance = new SmiManager();
        }
        return instance;
    }

    /** Keeps the context that the SDK works with and reports to. */
    void attach(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /**
     * Stores the configuration the app passed to the SDK. The user identifier is kept encrypted
     * in the preferences, the API key goes out with every report.
     */
    public static void configure(String appKey, String token, int sdType, boolean flag,
                                 List<String> enabledList, List<String> disabledList) {
        sdSlot = sdType;
        monitoringFlag = flag;
        StatusReporter.setToken(appKey);
        PreferenceStore.putBoolean(AppMode.FLAG_KEY, flag);
        PasswordCipher cipher = PasswordCipher.getInstance();
        if (cipher != null && token != null && !token.isEmpty()) {
            PreferenceStore.putString(KEY_USER_ID, cipher.encrypt(token));
        }
        getInstance().analytics = new Analytics();
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Switched on while the app is on screen; the analytics timers follow it. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (appContext != null && AppMode.isEnabled()) {
            AnalyticsCollector.getInstance().setActive(enabled);
        }
    }

    public SdState getSdState() {
        return sdState;
    }

    public void setSdState(SdState sdState) {
        this.sdState = sdState;
    }

    /** Status code of the last reported state. */
    public int getStatus() {
        return sdState.getStatusCode();
    }

    /** The analytics record of this run; null until the SDK is configured. */
    public Analytics getAnalytics() {
        return analytics;
    }

    public int getSdSlot() {
        return sdSlot;
    }

    /**
     * Called when an activity resumes (ready) and shortly after one pauses (not ready): a resumed
     * app checks the sponsored-data state again, a paused one closes its usage sample.
     */
    public void handleAppResume(Activity activity) {
        if (!AppMode.isEnabled()) {
            return;
        }
        if (ready) {
            SmiWorker.getInstance().resetSession();
        } else {
            AnalyticsCollector.getInstance().pause();
        }
    }

    /**
     * Starts (or reconfigures) the local monitoring pool when monitoring is switched on (the slot
     * is the one the app configured), then
     * reports the state: available when the mobile gateway is reachable, otherwise the gateway
     * check reports the failure.
     */
    public synchronized void startMonitoring(Context context, int slot, boolean flag) {
        if (flag) {
            if (taskPool == null) {
                taskPool = new TaskPool(new AppMode());
                taskPool.allocatePort();
                taskPool.start();
            } else {
                taskPool.configure(new AppMode());
            }
        }
        AnalyticsCollector.getInstance().setCollecting(flag);
        if (AppMode.getConnectionState() == AppMode.ConnectionState.CONNECTED) {
            new Handler(context.getMainLooper()).post(new ConnectionResultTask(new SmiResult(SdState.SD_AVAILABLE)));
        } else {
            SmiWorker.getInstance().checkGatewayConnection();
        }
    }

    /** The stored user identifier, decrypted; empty when none is stored. */
    public static String readDecryptedValue() {
        String stored = PreferenceStore.getString(KEY_USER_ID, null);
        PasswordCipher cipher = PasswordCipher.getInstance();
        if (stored == null || stored.isEmpty() || cipher == null) {
            return "";
        }
        return cipher.decrypt(stored);
    }

    /** Reloads the monitoring switch from the preferences. */
    public static void loadSettings() {
        monitoringFlag = PreferenceStore.getBoolean(AppMode.FLAG_KEY, monitoringFlag);
    }

    public static boolean isFlagSet() {
        return monitoringFlag;
    }
}
