package com.lordatra.smi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lordatra.dexpack.CharPermuter;

final class WorkerMessageHandler extends Handler {
    private static long isFieldPublic = -2229824905417333848L;
    private static int valueOwner = 1;
    private static int isFieldAccessible;
    private SmiWorker owner;

    WorkerMessageHandler(SmiWorker owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    // Permutes the encoded characters, then XOR-decodes everything after the 4-char header.
    private static String decodeLabel(String s) {
        char[] chars = s != null ? s.toCharArray() : null;
        char[] permuted = CharPermuter.permute(isFieldPublic, chars);
        int i = 4;
        while (true) {
            if (i >= permuted.length) {
                String decoded = new String(permuted, 4, permuted.length - 4);
                int next = valueOwner + 81;
                isFieldAccessible = next % 128;
                if (next % 2 == 0) {
                    return decoded;
                }
                throw null;
            }
            int next = isFieldAccessible + 3;
            valueOwner = next % 128;
            if (next % 2 == 0) {
                permuted[i] = (char) ((permuted[i] ^ permuted[i >> 4]) & i * 5 % isFieldPublic);
                i += 63;
                continue;
            }
            permuted[i] = (char) (permuted[i] ^ permuted[i % 4] ^ (i - 4) * isFieldPublic);
            i++;
        }
    }

    @Override
    public final void handleMessage(Message message) {
        int next = valueOwner + 19;
        isFieldAccessible = next % 128;
        int i = next % 2;
        try {
            decodeLabel("").intern();
            decodeLabel("").intern();
            if (message == null) {
                return;
            }
            switch (message.what) {
                case 0:
                    SmiWorker.checkSdAvailability();
                    return;
                case 1:
                    SmiWorker.refreshAppState();
                    return;
                case 2:
                    SmiWorker.queueEvents(message.getData());
                    break;
                case 3:
                    SmiWorker.handleIdentityFailure(owner);
                    return;
                case 4:
                    SmiWorker.restartServices();
                    return;
                case 5:
                    SmiWorker.reportConnectionResult();
                    return;
                case 6:
                    SmiWorker.handleExpiry(owner);
                    return;
                case 7:
                    SmiWorker.applySyncSetting(message);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            decodeLabel("").intern();
            decodeLabel("").intern();
            return;
        }
        int next2 = valueOwner + 5;
        isFieldAccessible = next2 % 128;
        int i2 = next2 % 2;
    }
}
