package com.lordatra.dexpack;

import org.json.JSONArray;
import org.json.JSONException;

final class CacheRefreshTask implements Runnable {
    private static char keyPart1 = '\u3065';
    private static char keyPart3 = '\u73dd';
    private static char keyPart4 = '\u084a';
    private static char keyPart2 = '\uc54e';
    private static int branchSeed = 1;
    private static int branchState;
    private JSONArray items;

    CacheRefreshTask(JSONArray items) {
        this.items = items;
    }

    // Decodes an obfuscated string constant two chars at a time.
    private static String decode(String s) {
        int step = branchSeed + 89;
        branchState = step % 128;
        int parity = step % 2;
        char[] input = s != null ? s.toCharArray() : null;
        char[] output = new char[input.length];
        char[] pair = new char[2];
        for (int i = 0; i < input.length; i += 2) {
            int loopStep = branchState + 37;
            branchSeed = loopStep % 128;
            int loopParity = loopStep % 2;
            pair[0] = input[i];
            int second = i + 1;
            pair[1] = input[second];
            XteaCharDecipher.decipher(pair, keyPart1, keyPart2, keyPart3, keyPart4);
            output[i] = pair[0];
            output[second] = pair[1];
        }
        char length = output[0];
        String result = new String(output, 1, length);
        int endStep = branchSeed + 23;
        branchState = endStep % 128;
        int endParity = endStep % 2;
        return result;
    }

    @Override
    public final void run() {
        int step = branchState + 51;
        branchSeed = step % 128;
        int parity = step % 2;
        if (!FeatureFlags.cacheEntries.isEmpty()) {
            FeatureFlags.cacheEntries.clear();
        }
        int next = branchSeed + 61;
        branchState = next % 128;
        int nextParity = next % 2;
        for (int index = 0; index < items.length(); index++) {
            int loopStep = branchState + 95;
            branchSeed = loopStep % 128;
            int loopParity = loopStep % 2;
            try {
                FeatureFlags.cacheEntries.add(items.getString(index));
            } catch (JSONException e) {
                String tag = FeatureFlags.TAG;
                decode("").intern();
            }
        }
    }
}
