/*
 * Reacts to application state events by recording the new state id and, only when the app mode is
 * enabled, logging the SMI manager status on the start state and resetting the worker session. A
 * private decoder rebuilds strings from a static char table that the static initializer fills
 * through initData before anything else runs. The counter and state fields are scratch values
 * shared by every method, and they never change a result.
 */
package com.lordatra.dexpack;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiWorker;

/**
 * Listener that stores the state it receives and, when the mode allows it,
 * hands the SMI manager's status to the logger for the start state and runs
 * the gateway request handler.
 */
public final class SessionInitializer implements EventListener {
    private static int counter = 1;
    private static int state;
    private static char[] data;

    static {
        initData();
        decodeString("", false, new int[]{}).intern();
        counter = (state + 15) % 128;
        if ((counter % 2 != 0)) {
        }
    }

    /**
     * offsets holds start, length, subtract amount and rotation count in that order, so it needs
     * at least four entries. The steps run in a fixed order: key pass, rotation, reversal,
     * subtraction.
     */
    private static String decodeString(String s, boolean reverse, int[] offsets) {
        try {
            byte[] key = s != null ? s.getBytes("") : null;
            int start = offsets[0];
            int fullLen = offsets[1];
            int delta = offsets[2];
            int shiftStart = offsets[3];
            char[] copy = new char[fullLen];
            char[] source = SessionInitializer.data;
            // This local shadows the static table, so every later step works on the copy and never
            // on the shared array.
            char[] data = copy;
            System.arraycopy(source, start, copy, 0, fullLen);
            if (key != null) {
                char[] temp = new char[fullLen];
                char prev = 0;
                // Each output char is twice the input char plus the key bit, minus the previous
                // output char, so key must have at least fullLen bytes. Example: inputs 5 and 3
                // with key bits 1 and 0 give 11, then 6 - 11, which wraps to 65531 as a char.
                for (int i = 0; !(!(i < fullLen)); i++) {
                    state = (counter + 93) % 128;
                    if ((state % 2 != 0)) {
                        if (key[i] == 1) {
                            counter = (state + 119) % 128;
                            temp[i] = (char) ((data[i] << 1) + 1 - prev);
                        } else {
                            temp[i] = (char) ((data[i] << 1) - prev);
                        }
                    } else {
                        if (key[i] == 1) {
                            counter = (state + 119) % 128;
                            temp[i] = (char) ((data[i] << 1) + 1 - prev);
                        } else {
                            temp[i] = (char) ((data[i] << 1) - prev);
                        }
                    }
                    prev = temp[i];
                    state = (counter + 61) % 128;
                    if ((state % 2 != 0)) {
                    }
                }
                data = temp;
            }

            // Rotates left by shiftStart, so "abcde" with shiftStart 2 becomes "cdeab". A value of
            // 0 or less skips the step.
            if (!(!((shiftStart > 0)))) {
                char[] temp = new char[fullLen];
                System.arraycopy(data, 0, temp, 0, fullLen);
                System.arraycopy(temp, 0, data, fullLen - shiftStart, shiftStart);
                System.arraycopy(temp, shiftStart, data, 0, fullLen - shiftStart);
            }
            boolean reversed = reverse;
            if (reversed) {
                char[] temp = new char[fullLen];
                for (int i = 0; i < fullLen; i++) {
                    counter = (state + 115) % 128;
                    if ((counter % 2 != 0)) {
                    }
                    temp[i] = data[fullLen - i - 1];
                }
                data = temp;
            }
            // Subtracts the same amount from every char, and the char cast wraps any result below
            // zero.
            if (delta > 0) {
                for (int i = 0; i < fullLen; i++) {
                    state = (counter + 49) % 128;
                    if ((state % 2 != 0)) {
                    }
                    data[i] = (char) (data[i] - offsets[2]);
                }
            }
            String decoded = new String(data);
            counter = (state + 13) % 128;
            if ((counter % 2 != 0)) {
            }
            return decoded;
        } catch (Throwable throwable) {
            // sneakyThrow lets a checked exception such as UnsupportedEncodingException leave this
            // method without a throws clause.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void onEvent(AppState appState) {
        state = (counter + 37) % 128;
        if ((state % 2 != 0)) {
        }
        decodeString("", false, new int[]{}).intern();
        // Runs whatever the mode is, so the current state id is always updated even when logging
        // and the session reset are skipped.
        AppState.setCurrent(appState.getId());
        if (AppMode.isEnabled()) {
            if (AppState.START == appState) {
                AnalyticsLogger.log(SmiManager.getInstance().getStatus());
                state = (counter + 117) % 128;
                if ((state % 2 != 0)) {
                }
            }
            // Runs for every state while the mode is enabled, not only for START.
            SmiWorker.getInstance().resetSession();
        }
    }

    static void initData() {
        data = new char[] { };
    }

    /**
     * The cast to T is erased, so the original throwable is rethrown unchanged. The
     * RuntimeException return type only lets callers write throw and have the compiler treat that
     * path as ending.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
