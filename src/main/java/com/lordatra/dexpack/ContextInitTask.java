package com.lordatra.dexpack;

import android.content.Context;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;

final class ContextInitTask implements Runnable {
    private static boolean decodeFromBytes = true;
    private static int branchSeed = 1;
    private static int branchState;
    private static char[] alphabet = {};
    private static int charOffset = 210;
    private static boolean decodeFromChars = true;
    private SmiResult result;

    ContextInitTask(SmiResult smiResult) {
        this.result = smiResult;
    }

    // Decodes an obfuscated string constant from one of three encodings.
    private static String decode(int[] codes, String chars, int shift, String bytes) {
        try {
            int index = 0;
            byte[] byteData = bytes != null ? bytes.getBytes("") : null;
            char[] charData = chars != null ? chars.toCharArray() : null;
            char[] table = alphabet;
            int offset = charOffset;
            if (decodeFromBytes) {
                int length = byteData.length;
                char[] out = new char[length];
                for (; index < length; index++) {
                    int step = branchState + 9;
                    branchSeed = step % 128;
                    int parity = step % 2;
                    out[index] = (char) (table[byteData[length - 1 - index] + shift] - offset);
                }
                return new String(out);
            }
            if (decodeFromChars) {
                int step = branchSeed + 95;
                branchState = step % 128;
                int length;
                char[] out;
                if (step % 2 != 0) {
                    length = charData.length;
                    out = new char[length];
                    index = 1;
                } else {
                    length = charData.length;
                    out = new char[length];
                }
                while (index < length) {
                    int next = branchState + 31;
                    branchSeed = next % 128;
                    if (next % 2 == 0) {
                        out[index] = (char) (table[charData[(length - 1) / index] >>> shift] << offset);
                        index += 126;
                        continue;
                    }
                    out[index] = (char) (table[charData[length - 1 - index] - shift] - offset);
                    index++;
                }
                return new String(out);
            }
            int length = codes.length;
            char[] out = new char[length];
            for (; index < length; index++) {
                out[index] = (char) (table[codes[length - 1 - index] - shift] - offset);
            }
            return new String(out);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void run() {
        int step = branchSeed + 65;
        branchState = step % 128;
        int parity = step % 2;
        done: {
            failed: {
                Context context;
                try {
                    context = SmiManager.getInstance().getAppContext();
                    if (context == null) {
                        break done;
                    }
                } catch (Exception e) {
                    break failed;
                }
                int next = branchState + 93;
                branchSeed = next % 128;
                int nextParity = next % 2;
                try {
                    AnalyticsLogger.setup(context);
                    FeatureFlags.initFeatures(context, this.result, null);
                    break done;
                } catch (Exception e) {
                    // handled by the failure path below
                }
            }
            String tag = FeatureFlags.TAG;
            decode(null, null, 127, "").intern();
            decode(null, null, 127, "").intern();
            decode(null, null, 127, "").intern();
            return;
        }
        int next = branchState + 119;
        branchSeed = next % 128;
        int nextParity = next % 2;
        decode(null, null, 127, "").intern();
        decode(null, null, 127, "").intern();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
