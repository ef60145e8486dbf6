package com.lordatra.dexpack;

import org.json.JSONArray;
import org.json.JSONException;

final class ListReloadTask implements Runnable {
    private static char keyPart1 = '\ub841';
    private static char keyPart4 = '\u4434';
    private static char keyPart3 = '\u4e65';
    private static int branchSeed = 1;
    private static char keyPart2 = '\ud62c';
    private static int branchState;
    private JSONArray entries;

    ListReloadTask(JSONArray jSONArray) {
        this.entries = jSONArray;
    }

    // Decodes an obfuscated string constant two chars at a time.
    private static String decode(String s) {
        char[] input = null;
        int step = branchState + 91;
        branchSeed = step % 128;
        converted: {
            if (step % 2 != 0) {
                if (s == null) {
                    break converted;
                }
            } else {
                int trap = 20 / 0;
                if (s == null) {
                    break converted;
                }
            }
            input = s.toCharArray();
            int next = branchSeed + 89;
            branchState = next % 128;
            int nextParity = next % 2;
        }
        char[] output = new char[input.length];
        char[] pair = new char[2];
        int loopStep = branchState + 79;
        branchSeed = loopStep % 128;
        int loopParity = loopStep % 2;
        for (int i = 0; i < input.length; i += 2) {
            pair[0] = input[i];
            int second = i + 1;
            pair[1] = input[second];
            XteaCharDecipher.decipher(pair, keyPart1, keyPart2, keyPart3, keyPart4);
            output[i] = pair[0];
            output[second] = pair[1];
        }
        char length = output[0];
        String result = new String(output, 1, length);
        int endStep = branchState + 91;
        branchSeed = endStep % 128;
        int endParity = endStep % 2;
        return result;
    }

    @Override
    public final void run() {
        int step = branchState + 83;
        branchSeed = step % 128;
        if (step % 2 != 0) {
            if (!FeatureFlags.listEntries.isEmpty()) {
                int clearStep = branchState + 73;
                branchSeed = clearStep % 128;
                if (clearStep % 2 == 0) {
                    FeatureFlags.listEntries.clear();
                    int trap = 82 / 0;
                } else {
                    FeatureFlags.listEntries.clear();
                }
            }
            int next = branchState + 111;
            branchSeed = next % 128;
            int nextParity = next % 2;
            int index = 0;
            while (true) {
                if (index >= entries.length()) {
                    return;
                }
                int loopStep = branchSeed + 111;
                branchState = loopStep % 128;
                int loopParity = loopStep % 2;
                added: {
                    try {
                        if (loopParity == 0) {
                            FeatureFlags.listEntries.add(entries.getString(index));
                            break added;
                        }
                        FeatureFlags.listEntries.add(entries.getString(index));
                    } catch (JSONException e) {
                        String tag = FeatureFlags.TAG;
                        decode("").intern();
                        break added;
                    }
                    throw null;
                }
                index++;
            }
        }
        FeatureFlags.listEntries.isEmpty();
        throw null;
    }
}
