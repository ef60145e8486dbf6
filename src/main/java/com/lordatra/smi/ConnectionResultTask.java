package com.lordatra.smi;

import com.lordatra.dexpack.AppMode;
import com.lordatra.dexpack.AnalyticsLogger;

final class ConnectionResultTask implements Runnable {
    private static int charOffset = 135;
    private static int sequenceNext;
    private static int sequenceIndex = 1;
    private SmiResult result;

    ConnectionResultTask(SmiResult r2) {
        this.result = r2;
    }

    // Shifts, rotates and optionally reverses the characters of an encoded string.
    private static String unscrambleText(int i, int i2, String str, int i3, boolean z) {
        int i5 = sequenceNext + 75;
        sequenceIndex = i5 % 128;
        int i6 = i5 % 2;
        char[] cArr = str != null ? str.toCharArray() : null;
        char[] cArr3 = new char[i];
        for (int i9 = 0; i9 < i; i9++) {
            cArr3[i9] = (char) (cArr[i9] + i3);
            cArr3[i9] -= charOffset;
        }
        if (i2 > 0) {
            int i10 = sequenceNext + 55;
            sequenceIndex = i10 % 128;
            int i11 = i10 % 2;
            char[] cArr4 = new char[i];
            System.arraycopy(cArr3, 0, cArr4, 0, i);
            int i12 = i - i2;
            System.arraycopy(cArr4, 0, cArr3, i12, i2);
            System.arraycopy(cArr4, i2, cArr3, 0, i12);
        }
        if (z) {
            int i13 = sequenceIndex + 111;
            sequenceNext = i13 % 128;
            int i14 = i13 % 2;
            char[] cArr5 = new char[i];
            int i15 = 0;
            while (i15 < i) {
                int i16 = sequenceIndex + 87;
                sequenceNext = i16 % 128;
                if (i16 % 2 != 0) {
                    cArr5[i15] = cArr3[i - i15 >> 0];
                    i15 += 116;
                    continue;
                }
                cArr5[i15] = cArr3[i - i15 - 1];
                i15++;
            }
            int i20 = sequenceNext + 23;
            sequenceIndex = i20 % 128;
            int i21 = i20 % 2;
            cArr3 = cArr5;
        }
        return new String(cArr3);
    }

    @Override
    public final void run() {
        int i = sequenceNext + 95;
        sequenceIndex = i % 128;
        int i2 = i % 2;
        try {
            if (AppMode.deliverResult(SmiManager.getInstance().getAppContext(), this.result, null)) {
                int i3 = sequenceNext + 111;
                sequenceIndex = i3 % 128;
                int i4 = i3 % 2;
                AppMode.onResultDelivered();
                AnalyticsLogger.logResult(this.result);
                AnalyticsLogger.flush(SmiManager.getInstance().getAppContext());
            }
        } catch (Exception unused) {
            unscrambleText(15, 14, "", 234, false).intern();
            unscrambleText(29, 1, "", 233, false).intern();
        }
        unscrambleText(20, 15, "", 235, false).intern();
        unscrambleText(25, 3, "", 232, true).intern();
        int i5 = sequenceNext + 81;
        sequenceIndex = i5 % 128;
        if (i5 % 2 != 0) {
            return;
        }
        throw null;
    }
}
