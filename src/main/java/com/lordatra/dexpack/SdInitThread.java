/*
 * Starts the SDK on a worker thread using the settings captured by the constructor. On an
 * unsupported Android version or a failed crypto check it reports a reason to the context when
 * that context implements SdStateChangeListener, logs an info line and stops. When
 * PasswordCipher.getInstance() is non-null it configures SmiManager and then initializes app
 * features with the context. Exceptions are caught and logged as a startup error event.
 */
package com.lordatra.dexpack;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;

import java.util.List;

/**
 * Background thread that initializes the SDK.
 */
public final class SdInitThread extends Thread {

    private Context context;
    private String appKey;
    private String token;
    private int sdType = -1;
    private boolean enabledFlag;
    private List<String> enabledAppGroup;
    private List<String> disabledAppGroup;
    /**
     * Static values XORed into every char that decodeString produces.
     */
    private static int keyInt = -1899130696;
	private static char xorKeyChar;
	private static long keyLong;

    /**
     * Stores the configuration that is handed to the SDK manager when the thread runs.
     */
    public SdInitThread(String appKey,
                        Context context,
                        String token,
                        int sdType,
                        boolean initEnabledFlag,
                        List<String> enabledList,
                        List<String> disabledList) {
        this.appKey = appKey;
        this.context = context;
        this.token = token;
        this.disabledAppGroup = disabledList;
        this.sdType = sdType;
        this.enabledFlag = initEnabledFlag;
        this.enabledAppGroup = enabledList;
    }

    @Override
    public void run() {
        boolean contextIsChangeListener;
        int next = flowSeed + 97;
        flowState = next % 128;
        int parity = next % 2;
        try {
            // The counter's parity selects the threshold: an even value rejects any SDK below 32,
            // an odd one only SDKs below ICE_CREAM_SANDWICH. On a first run with flowSeed still 0,
            // next is 97, which is odd, so the lower threshold applies.
            if (parity == 0 ? Build.VERSION.SDK_INT < 32 : Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                contextIsChangeListener = this.context instanceof SdStateChangeListener;
                if (contextIsChangeListener) {
                    SdStateChangeListener changeListener = (SdStateChangeListener) this.context;
                    SmiResult smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
                    changeListener.onChange(smiResult);
                }
                String tag = decodeString("", "\0\0\0\0", "", 312130949, '\ue2f8').intern();
                String msg = decodeString("", "\0\0\0\0", "", -1383425683, '\ud267').intern();
                Log.i(tag, msg);
                return;
            }
            // A non-null cipher instance is the sole gate here; features are initialized only
            // after SmiManager has received the configuration.
            if (PasswordCipher.getInstance() != null) {
                SmiManager.getInstance();
                SmiManager.configure(this.appKey, this.token, this.sdType, this.enabledFlag, this.enabledAppGroup, this.disabledAppGroup);
                AppMode.initFeatures(this.context);
                return;
            }
            // An even counter value takes the crypto-failure branch, which notifies the listener
            // with its own reason before logging.
            int cryptoCheck = flowState + 113;
            flowSeed = cryptoCheck % 128;
            if (cryptoCheck % 2 == 0) {
                contextIsChangeListener = this.context instanceof SdStateChangeListener;
                if (contextIsChangeListener) {
                    SdStateChangeListener changeListener = (SdStateChangeListener) this.context;
                    SmiResult smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
                    changeListener.onChange(smiResult);
                }
                String tag = decodeString("", "\0\0\0\0", "", 312130949, '\ue2f8').intern();
                String msg = decodeString("", "\0\0\0\0", "", 789350954, '\ud565').intern();
                Log.i(tag, msg);
                return;
            }
            contextIsChangeListener = this.context instanceof SdStateChangeListener;
            throw null;
        } catch (Exception e) {
            // The inner catch discards any failure while logging, so nothing escapes run().
            try {
                AppMode.hasStoredFlag();
                decodeString("", "\0\0\0\0", "", 312130949, '\ue2f8').intern();
                decodeString("", "\0\0\0\0", "", -805739666, '\u6b23').intern();
                StringBuilder stringBuilder = new StringBuilder();
                // The logged text is the decoded prefix followed by the exception's toString(),
                // with status -1.
                AnalyticsLogger.log(AnalyticsLogger.eventName(AnalyticsLogger.EventKind.STARTUP), AnalyticsLogger.levelName(AnalyticsLogger.LogLevel.ERROR), stringBuilder.append(decodeString("", "\0\0\0\0", "", 0, '\0').intern()).append(e).toString(), -1);
            } catch (Exception localException) {
            }
        }
    }

    private static int flowState = 1;
	private static int flowSeed;

    /**
     * Copies the two seeds into four-char working arrays and folds seedChar into state[0] and
     * keyOffset into key[2]. For each position it advances both arrays with CharMixer.mixState,
     * then XORs the encoded char with the state slot just written and the static key values.
     */
    private static String decodeString(String stateSeed, String keySeed, String encodedText, int keyOffset, char seedChar) {
		char[] encoded = null;
		if (encodedText != null) {
			int next = flowSeed + 21;
			flowState = next % 128;
			int parity = next % 2;
			encoded = encodedText.toCharArray();
			int after = flowState + 23;
			flowSeed = after % 128;
			int afterParity = after % 2;
		}
		char[] keyChars = null;
		if (keySeed != null) {
			int next = flowState + 109;
			flowSeed = next % 128;
			if (next % 2 != 0) {
				keySeed.toCharArray();
				throw null;
			}
			keyChars = keySeed.toCharArray();
		}
		char[] state = (stateSeed != null ? stateSeed.toCharArray() : null).clone();
		char[] key = keyChars.clone();
		state[0] = (char) (seedChar ^ state[0]);
		// The cast keeps only the low 16 bits of keyOffset, and the sum wraps within a char.
		key[2] += (char) keyOffset;
		char[] decoded = new char[encoded.length];
		for (int i = 0; i < decoded.length; i++) {
			CharMixer.mixState(state, key, i);
			// mixState has just written state[(i + 3) % 4], so every position uses a fresh state
			// value.
			decoded[i] = (char) (encoded[i] ^ state[(i + 3) % 4] ^ keyLong ^ keyInt ^ xorKeyChar);
		}
		return new String(decoded);
    }
}
