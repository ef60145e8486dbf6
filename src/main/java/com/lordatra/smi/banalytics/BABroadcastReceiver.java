/*
 * Receives broadcasts and logs each intent's action. When the action matches one string, it
 * reports a status to the SmiWorker singleton. Every string, including the log tag and message,
 * comes from decodeString, which builds it from key arrays and static seeds. The branches depend
 * on static counters that both methods update.
 */
package com.lordatra.smi.banalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lordatra.smi.SmiWorker;

public class BABroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "";

    // default constructor is a must.

    public BABroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        // The worker singleton is fetched even when the action turns out to be null or unmatched.
        SmiWorker gatewayRequestHandler = SmiWorker.getInstance();

        String action = intent.getAction();
        Log.i(decodeString(1779238048, (short)0, (byte)0, -1, 2056064518 ).intern(), decodeString(1779238022, (short)0, (byte)0, -1, 2056064535 ).intern() + action);
        // An intent with no action is logged and then ignored.
        if (action != null) {

            if(action.equalsIgnoreCase(decodeString(1779238040, (short)0, (byte)0, -1, 2056064544 ).intern())) {
                // Example: with flowState 0 the sum is 95 (odd), so notifyStatus(false) is called.
                // With flowState 1 it is 96 (even), so notifyStatus(true) is called.
                int state = flowState + 95;
                firstVal = state % 128;
                if (state % 2 == 0) {
                    gatewayRequestHandler.notifyStatus(true);
                } else {
                    gatewayRequestHandler.notifyStatus(false);
                }
                int after = flowState + 81;
                firstVal = after % 128;
            }
        }
    }

    /**
     * Added both to lengthDelta and to any length read from a key array.
     */
    private static int keyVal;
    // Flow counters; branches below depend on their parity.
    private static int flowState;
    private static int seedInt = -1779237957;
    private static short[] keyShorts;
    private static int firstVal = 1;
    private static byte [] keyBytes = {};
    /**
     * Added to keyIndex to turn it into a position in keyBytes or keyShorts.
     */
    private static int offset = -2056064518;

    /**
     * The string length is lengthDelta + keyVal. A result of -1 means the length is read from
     * keyBytes, or from keyShorts when keyBytes is null, at offset + keyIndex. A non-positive
     * length returns an empty string.
     */
    private static String decodeString(int charSeed, short delta, byte mask, int lengthDelta, int keyIndex) {
        StringBuilder stringBuilder = new StringBuilder();
        int base = keyVal;
        int byteValue = lengthDelta + base;
        int extraStep = 0;
        int forLoop = 1;
        boolean lengthFromKey;
        if (byteValue == -1) {
            int state = firstVal + 81;
            flowState = state % 128;
            lengthFromKey = true;
        } else {
            lengthFromKey = false;
        }
        if (lengthFromKey) {
            int state = firstVal + 109;
            flowState = state % 128;
            if (state % 2 != 0) {
                int trap = 38 / 0;
            }
            if (keyBytes == null) {
                byteValue = (short) (keyShorts[offset + keyIndex] + base);
            } else {
                byteValue = (byte) (keyBytes[offset + keyIndex] + base);
            }
        }
        if( byteValue > 0 ) {
            // Starts at the entry for the last character and walks down. Example: a key-stored
            // length of 3 gives offset+keyIndex+2, then +1, and stops before the length entry
            // itself.
            int stringIndex = keyIndex + byteValue - 2 + offset;
            if (lengthFromKey) {
                int state = firstVal + 71;
                flowState = state % 128;
                extraStep = 1;
            }
            stringIndex += extraStep;
            // The first character is charSeed + seedInt narrowed to char. The loop then adds
            // length - 1 more characters, each one built from the previous.
            char charToappend = (char)(charSeed + seedInt );
            stringBuilder.append( charToappend);
            while (forLoop < byteValue) {
                int state = flowState;
                int next = state + 97;
                firstVal = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                if( keyBytes == null) {
                    // The compound assignment narrows the XOR result back to char implicitly.
                    charToappend += (short) (keyShorts[stringIndex] + delta) ^ mask;
                    stringIndex--;
                }
                else {
                    state += 59;
                    firstVal = state % 128;
                    if (state % 2 == 0) {
                        int nextIndex = stringIndex + 102;
                        charToappend = (char) (charToappend >> ((byte) (keyBytes[stringIndex] >> delta) | mask));
                        stringIndex = nextIndex;
                    } else {
                        // Each key byte plus delta is narrowed to byte before XOR with mask and
                        // then added to the running character.
                        charToappend = (char) (charToappend + ((byte) (keyBytes[stringIndex] + delta) ^ mask));
                        stringIndex--;
                    }
                }
                stringBuilder.append( charToappend);
                forLoop++;
            }
        }
        return stringBuilder.toString();
    }
}
