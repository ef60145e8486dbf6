package com.lordatra.smi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lordatra.dexpack.AppInfo;
import com.lordatra.dexpack.AppMode;
import com.lordatra.smi.DeviceInfo;
import com.lordatra.dexpack.EventScheduler;
import com.lordatra.dexpack.InitThread;
import com.lordatra.dexpack.TokenGenerator;
import com.lordatra.smi.banalytics.AnalyticsCollector;
import com.lordatra.smi.banalytics.SyncAlarmScheduler;

public final class SmiWorker {

    private static char[] decodeTable;
    private static long decodeKey;
    static int sequenceIndex = 1;
    private static SmiWorker instance;
    static int sequenceNext;
    private HandlerThread workerThread;
    private Handler workerHandler;

    static {
        initDecodeTables();
        instance = null;
        int i = sequenceIndex + 37;
        sequenceNext = i % 128;
        int i2 = i % 2;
    }

    private SmiWorker() {
        decodeString('\u0000', 15, 0).intern();
        decodeString('\u0000', 20, 15).intern();
        workerThread = new HandlerThread(decodeString('\u0000', 10, 35).intern());
        workerThread.start();
        workerHandler = new WorkerMessageHandler(this, workerThread.getLooper());
    }

    // Posts an empty message with the given code unless one is already queued.
    final void sendWhat(int i) {
        int next = sequenceNext + 13;
        sequenceIndex = next % 128;
        int parity = next % 2;
        try {
            Message message = null;
            if (parity != 0) {
                if (!workerHandler.hasMessages(i)) {
                    message = workerHandler.obtainMessage(i);
                    int next2 = sequenceIndex + 97;
                    sequenceNext = next2 % 128;
                    int parity2 = next2 % 2;
                }
            } else {
                workerHandler.hasMessages(i);
                throw null;
            }
            if (message != null) {
                int next3 = sequenceIndex + 121;
                sequenceNext = next3 % 128;
                if (next3 % 2 == 0) {
                    workerHandler.sendMessage(message);
                } else {
                    workerHandler.sendMessage(message);
                    int i2 = 32 / 0;
                }
            }
        } catch (Exception e) {
            decodeString('\u0000', 15, 0).intern();
            decodeString('\ufb10', 12, 45).intern();
        }
    }

    static boolean isIdentityMatched() {
        AppInfo appInfo = InitThread.simInfo;
        String token = appInfo != null ? new String(appInfo.getToken()) : "";
        new DeviceInfo(SmiManager.getInstance().getAppContext()).run();
        boolean equalsIgnoreCase = token.equalsIgnoreCase(InitThread.simInfo.getToken());
        boolean matched = true;
        if (equalsIgnoreCase) {
            Log.i(decodeString('\u0000', 15, 0).intern(), decodeString('\u46b5', 62, 380).intern());
            int next = sequenceNext + 57;
            sequenceIndex = next % 128;
            int parity = next % 2;
        } else {
            matched = false;
        }
        int next = sequenceIndex + 119;
        sequenceNext = next % 128;
        int parity = next % 2;
        return matched;
    }

    static void refreshAppState() {
        int next = sequenceIndex + 111;
        sequenceNext = next % 128;
        String intern = (next % 2 != 0 ?
                decodeString('\u0000', 78, 0) : decodeString('\u0000', 15, 0)).intern();
        Log.i(intern, (next % 2 == 0 ?
                decodeString('\u0000', 29, 121) : decodeString('\u0000', 18, 123)).intern());
        TokenGenerator.refreshToken();
        AppMode.updateAppState(SmiManager.getInstance().getAppContext());
        int next2 = sequenceIndex + 11;
        sequenceNext = next2 % 128;
        int parity = next2 % 2;
    }

    public static synchronized SmiWorker getInstance() {
        int next = sequenceNext + 69;
        sequenceIndex = next % 128;
        int parity = next % 2;
        if (instance == null) {
            instance = new SmiWorker();
            int next2 = sequenceIndex + 21;
            sequenceNext = next2 % 128;
            int parity2 = next2 % 2;
        }
        SmiWorker worker = instance;
        int next3 = sequenceNext + 43;
        sequenceIndex = next3 % 128;
        if (next3 % 2 != 0) {
            return worker;
        }
        throw null;
    }

    static void reportConnectionResult() {
        String intern;
        int next = sequenceNext + 61;
        sequenceIndex = next % 128;
        if (next % 2 != 0) {
            decodeString('\u0000', 15, 0).intern();
            intern = decodeString('\u3c62', 27, 306);
        } else {
            decodeString('\u0000', 69, 1).intern();
            intern = decodeString('\u3c62', 80, 31809);
        }
        intern.intern();
        AppMode.ConnectionState connectionState = AppMode.ConnectionState.NOT_CONNECTED;
        try {
            connectionState = AppMode.getConnectionState();
        } catch (Exception unused) {
        }
        if (connectionState == AppMode.ConnectionState.NOT_CONNECTED) {
            decodeString('\u0000', 15, 0).intern();
            decodeString('\u0000', 21, 333).intern();
            SmiResult smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
            new Handler(SmiManager.getInstance().getAppContext().getMainLooper()).post(new ConnectionResultTask(smiResult));
            return;
        }
        decodeString('\u0000', 15, 0).intern();
        decodeString('\u288d', 26, 354).intern();
        int next2 = sequenceNext + 49;
        sequenceIndex = next2 % 128;
        if (next2 % 2 == 0) {
            int i = 46 / 0;
        }
    }

    static void restartServices() {
        int next = sequenceIndex + 47;
        sequenceNext = next % 128;
        int length;
        int offset;
        if (next % 2 == 0) {
            decodeString('\u0000', 15, 0).intern();
            length = 27;
            offset = 242;
        } else {
            decodeString('\u0000', 123, 0).intern();
            length = 116;
            offset = 21017;
        }
        decodeString('\u7093', length, offset).intern();
        AppMode.performSync();
    }

    static void checkSdAvailability() {
        int next = sequenceIndex + 111;
        sequenceNext = next % 128;
        int i = next % 2;
        try {
            Log.i(decodeString('\u0000', 15, 0).intern(), decodeString('\u0000', 23, 78).intern());
            SmiManager instance2 = SmiManager.getInstance();
            if (SmiManager.readDecryptedValue().isEmpty() || !AppMode.isEnabled()) {
                return;
            }
            TokenGenerator.refreshToken();
            SmiManager manager = SmiManager.getInstance();
            Context context = SmiManager.getInstance().getAppContext();
            SmiManager.loadSettings();
            manager.startMonitoring(context, instance2.getSdSlot(), SmiManager.isFlagSet());
        } catch (Exception e) {
            AppMode.onMonitoringError();
            decodeString('\u0000', 15, 0).intern();
            decodeString('\u0000', 20, 101).intern();
            return;
        }
        int next2 = sequenceIndex + 51;
        sequenceNext = next2 % 128;
        int i2 = next2 % 2;
    }

    public final synchronized void checkGatewayConnection() {
        int next = sequenceIndex + 63;
        sequenceNext = next % 128;
        if (next % 2 != 0) {
        }
        sendWhat(5);
        int next2 = sequenceIndex + 77;
        sequenceNext = next2 % 128;
        if (next2 % 2 != 0) {
            Object obj = null;
            obj.getClass();
        }
    }

    public final void scheduleSync() {
        int next = sequenceIndex + 21;
        sequenceNext = next % 128;
        int i = next % 2;
        sendWhat(4);
        int next2 = sequenceNext + 97;
        sequenceIndex = next2 % 128;
        int i2 = next2 % 2;
    }

    public final void resetSession() {
        int next = sequenceIndex + 9;
        sequenceNext = next % 128;
        if (next % 2 != 0) {
        }
        sendWhat(0);
    }

    public final void triggerRefresh() {
        int next = sequenceIndex + 105;
        sequenceNext = next % 128;
        int i = next % 2;
        sendWhat(3);
        int next2 = sequenceNext + 21;
        sequenceIndex = next2 % 128;
        if (next2 % 2 == 0) {
            int i3 = 55 / 0;
        }
    }

    static void applySyncSetting(Message message) {
        int next = sequenceNext + 109;
        sequenceIndex = next % 128;
        int parity = next % 2;
        Bundle data = message.getData();
        boolean z = data.getBoolean(decodeString('\u0000', 21, 57).intern(), false);
        decodeString('\u0000', 15, 0).intern();
        decodeString('\u82bf', 54, 159).intern();
        SyncAlarmScheduler scheduler = AnalyticsCollector.getInstance().getSettings();
        if (z) {
            int next2 = sequenceIndex + 101;
            sequenceNext = next2 % 128;
            int parity2 = next2 % 2;
            scheduler.sendNow();
            if (parity2 == 0) {
                return;
            }
            throw null;
        }
        scheduler.syncData();
    }

    // Posts a message carrying the bundle unless one with the same code is already queued.
    private void sendMessageWithData(int i, Bundle bundle) {
        Message message = null;
        try {
            if (!workerHandler.hasMessages(i)) {
                int next = sequenceNext + 47;
                sequenceIndex = next % 128;
                if (next % 2 != 0) {
                    message = workerHandler.obtainMessage(i);
                } else {
                    workerHandler.obtainMessage(i);
                    throw null;
                }
            }
            if (message == null) {
                return;
            }
            int next2 = sequenceNext + 15;
            sequenceIndex = next2 % 128;
            int parity = next2 % 2;
            if (bundle == null) {
                return;
            }
            message.setData(bundle);
            workerHandler.sendMessage(message);
            return;
        } catch (Exception e) {
            decodeString('\u0000', 15, 0).intern();
            decodeString('\ufb10', 12, 45).intern();
        }
    }

    public final void scheduleWithData(Bundle bundle) {
        int next = sequenceIndex + 25;
        sequenceNext = next % 128;
        if (next % 2 == 0) {
            sendMessageWithData(2, bundle);
        } else {
            sendMessageWithData(3, bundle);
        }
    }

    static void handleIdentityFailure(SmiWorker worker) {
        int next = sequenceNext + 19;
        sequenceIndex = next % 128;
        int length = next % 2;
        decodeString('\u0000', 15, 0).intern();
        decodeString('\u0000', 26, 213).intern();
        if (!isIdentityMatched()) {
            SmiResult result = AppMode.createResult(100010);
            AppMode.deliverResult(SmiManager.getInstance().getAppContext(), result, null);
            InitThread.initCollectors();
            String extraParams = InitThread.getExtraParams();
            InitThread.setExtraParams(new StringBuilder().append(extraParams).append(decodeString('\u6e88', 1, 239).intern())
                    .append(decodeString('\u54b9', 2, 240).intern()).toString());
            worker.sendWhat(0);
        }
        int next2 = sequenceNext + 49;
        sequenceIndex = next2 % 128;
        if (next2 % 2 != 0) {
            return;
        }
        throw null;
    }

    public final void notifyStatus(boolean z) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(decodeString('\u0000', 21, 57).intern(), z);
        sendMessageWithData(7, bundle);
        int next = sequenceNext + 61;
        sequenceIndex = next % 128;
        if (!(next % 2 == 0)) {
            return;
        }
        Object obj = null;
        obj.getClass();
    }

    static void queueEvents(Bundle bundle) {
        decodeString('\u0000', 15, 0).intern();
        decodeString('\u75c5', 9, 150).intern();
        if (bundle != null) {
            int next = sequenceNext + 107;
            sequenceIndex = next % 128;
            int parity = next % 2;
            EventScheduler.queueEvent(bundle);
        }
        int next = sequenceIndex + 101;
        sequenceNext = next % 128;
        int parity = next % 2;
    }

    static void handleExpiry(SmiWorker worker) {
        int next = sequenceIndex + 11;
        sequenceNext = next % 128;
        int parity = next % 2;
        decodeString('\u0000', 15, 0).intern();
        decodeString('\u1c0b', 35, 269).intern();
        InitThread.resetState();
        InitThread.setExtraParams(decodeString('\u2ef1', 2, 304).intern());
        worker.sendWhat(1);
        int next2 = sequenceIndex + 17;
        sequenceNext = next2 % 128;
        int parity2 = next2 % 2;
    }

    public final void resetExpiryState() {
        int next = sequenceNext + 85;
        sequenceIndex = next % 128;
        sendWhat(!(next % 2 == 0) ? 6 : 39);
    }

    // XOR-decodes a slice of the string table.
    static String decodeString(char c, int i, int i2) {
        char[] cArr = new char[i];
        int next = sequenceNext + 39;
        sequenceIndex = next % 128;
        int parity = next % 2;
        for (int i3 = 0; i3 < i; i3++) {
            int next2 = sequenceIndex + 89;
            sequenceNext = next2 % 128;
            int i4 = next2 % 2;
            cArr[i3] = (char) (decodeTable[i2 + i3] ^ i3 * decodeKey ^ c);
        }
        return new String(cArr);
    }

    static void initDecodeTables() {
        decodeKey = -4019190878183665997L;
        decodeTable = new char[]{};
    }
}
