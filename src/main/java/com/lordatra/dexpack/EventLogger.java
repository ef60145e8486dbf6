package com.lordatra.dexpack;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

final class EventLogger implements UpdateListener {
    private static char maskChar;
    private static int branchSeed = 1;
    private static long maskLong = 4150383728356490241L;
    private static int maskInt;
    private static int branchState;
    private long elapsed;
    private int code;

    EventLogger(long j, int i) {
        this.elapsed = j;
        this.code = i;
    }

    // Decodes an obfuscated string constant with a rolling key stream.
    private static String decode(String seed, char mask, int offset, String key, String data) {
        int step = branchState + 37;
        branchSeed = step % 128;
        if (step % 2 != 0) {
            char[] dataChars = data != null ? data.toCharArray() : null;
            char[] keyChars = null;
            if (key != null) {
                int next = branchState + 13;
                branchSeed = next % 128;
                int nextParity = next % 2;
                keyChars = key.toCharArray();
            }
            char[] seedChars = null;
            if (seed != null) {
                seedChars = seed.toCharArray();
                int next = branchSeed + 63;
                branchState = next % 128;
                int nextParity = next % 2;
            }
            char[] keyCopy = keyChars.clone();
            char[] seedCopy = seedChars.clone();
            keyCopy[0] = (char) (mask ^ keyCopy[0]);
            seedCopy[2] += (char) offset;
            int length = dataChars.length;
            char[] out = new char[length];
            int loopStart = branchSeed + 111;
            branchState = loopStart % 128;
            int loopStartParity = loopStart % 2;
            for (int i = 0; i < length; i++) {
                int loopStep = branchState + 109;
                branchSeed = loopStep % 128;
                int loopParity = loopStep % 2;
                CharMixer.mixState(keyCopy, seedCopy, i);
                out[i] = (char) (int) (dataChars[i] ^ keyCopy[(i + 3) % 4] ^ maskLong ^ maskInt ^ maskChar);
            }
            return new String(out);
        }
        throw null;
    }

    @Override
    public final void onUpdate(UpdateEvents.UpdateInfo updateInfo, long j, int i) {
        Log.i(FeatureFlags.TAG,
                new StringBuilder()
                .append(decode("", '\u75bb', 365740324, "", "").intern())
                .append(updateInfo.name()).toString());
        JSONObject jsonObject = new JSONObject();
        String name = updateInfo.name();
        done: {
            failed: {
                try {
                    try {
                        jsonObject.put(decode("", '\0', 0, "", "").intern(), updateInfo.name());
                        jsonObject.put(decode("", '\u4cdd', 0, "", "").intern(), this.elapsed);
                        jsonObject.put(decode("", '\u291b', 1475985220, "", "").intern(), this.code);
                        jsonObject.put(decode("", '\uf8f8', 1061652463, "", "").intern(), j);
                        jsonObject.put(decode("", '\0', 0, "", "").intern(), i);
                    } catch (Exception e) {
                        String tag = FeatureFlags.TAG;
                        decode("", '\0', 0, "", "").intern();
                        break failed;
                    }
                } catch (Throwable e) {
                    TextUtils.isEmpty(jsonObject.toString());
                    throw e;
                }
                if (!TextUtils.isEmpty(jsonObject.toString())) {
                    int step = branchSeed + 27;
                    branchState = step % 128;
                    if (step % 2 != 0) {
                        jsonObject.toString();
                        throw null;
                    }
                    name = jsonObject.toString();
                    int next = branchState + 37;
                    branchSeed = next % 128;
                    int nextParity = next % 2;
                }
                break done;
            }
            if (!TextUtils.isEmpty(jsonObject.toString())) {
                name = jsonObject.toString();
            }
        }
        String tag = FeatureFlags.TAG;
        decode("", '\ua7a9', 1874895974, "", "").intern();
        AnalyticsLogger.log(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.LOG), AnalyticsLogger.levelName(AnalyticsLogger.LogLevel.INFO), name, -1);
        int end = branchState + 123;
        branchSeed = end % 128;
        int endParity = end % 2;
    }
}
