package com.lordatra.smi.banalytics;

import android.text.TextUtils;

import com.lordatra.dexpack.IntMath;
import com.lordatra.dexpack.AppMode;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UsageLog {
    private static int flowSeed = 1;
    private static int flowState;
    private static char[] table = {};
    private static char tableWidth = '\u0006';
    private volatile StringBuilder sDurationLog;
    private volatile StringBuilder sStartLog;
    private volatile StringBuilder sHourLog;

    public UsageLog() {
        sDurationLog = new StringBuilder();
        sStartLog = new StringBuilder();
        sHourLog = new StringBuilder();
    }

    public UsageLog(String start, String duration, String hour) {
        if (start != null && !start.isEmpty()) {
            sStartLog = new StringBuilder(start);
        } else {
            sStartLog = new StringBuilder();
        }
        if (duration != null && !duration.isEmpty()) {
            sDurationLog = new StringBuilder(duration);
        } else {
            sDurationLog = new StringBuilder();
        }
        if (hour != null && !hour.isEmpty()) {
            sHourLog = new StringBuilder(hour);
            return;
        }
        sHourLog = new StringBuilder();
    }

    protected final synchronized void recordStart(long duration) {
        sStartLog.append(new StringBuilder().append(duration).append(decrypt(1, (byte) 0, "").intern()).toString());
        StringBuilder hourLog = sHourLog;
        StringBuilder entry = new StringBuilder();
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(System.currentTimeMillis() - AppMode.getTimeOffset());
        int hour = calendar.get(11);
        decrypt(7, (byte) 85, "").intern();
        decrypt(15, (byte) 42, "").intern();
        hourLog.append(entry.append(hour).append(decrypt(1, (byte) 0, "").intern()).toString());
        flowSeed = (flowState + 49) % 128;
    }

    protected final synchronized void recordDuration(long duration) {
        sDurationLog.append(new StringBuilder().append(duration).append(decrypt(1, (byte) 0, "").intern()).toString());
        int i = flowSeed + 19;
        flowState = i % 128;
        if (i % 2 == 0) {
            return;
        }
        throw null;
    }

    protected final String getStartLog() {
        int i = flowSeed + 21;
        flowState = i % 128;
        if (i % 2 == 0) {
            return sStartLog.toString();
        }
        sStartLog.toString();
        throw null;
    }

    protected final String getDurationLog() {
        int i = flowSeed + 91;
        flowState = i % 128;
        if (i % 2 == 0) {
            String log = sDurationLog.toString();
            int next = flowSeed + 21;
            flowState = next % 128;
            if (next % 2 == 0) {
                return log;
            }
            throw null;
        }
        sDurationLog.toString();
        throw null;
    }

    protected final String getHourLog() {
        flowState = (flowSeed + 99) % 128;
        String log = sHourLog.toString();
        int i = flowState + 9;
        flowSeed = i % 128;
        if (i % 2 != 0) {
            return log;
        }
        throw null;
    }

    protected final JSONObject toJson() {
        try {
            String log = sStartLog.toString();
            String hour = sHourLog.toString();
            if (log != null && log.length() > 0) {
                flowSeed = (flowState + 101) % 128;
                if (hour != null && hour.length() > 0) {
                    JSONObject jObject = new JSONObject();
                    JSONArray jHourArray = new JSONArray();
                    JSONArray jstartArray = new JSONArray();
                    String[] hArray = splitLog(hour);
                    flowState = (flowSeed + 63) % 128;
                    for (String value : hArray) {
                        flowSeed = (flowState + 7) % 128;
                        jHourArray.put(Integer.valueOf(value));
                    }
                    String[] sArray = splitLog(log);
                    for (String value : sArray) {
                        jstartArray.put(Integer.valueOf(value));
                    }
                    jObject.put(decrypt(2, (byte) 112, "").intern(), jHourArray);
                    jObject.put(decrypt(6, (byte) 58, "").intern(), jstartArray);
                    decrypt(7, (byte) 85, "").intern();
                    decrypt(15, (byte) 115,
                            "")
                            .intern();
                    return jObject;
                }
            }
            decrypt(7, (byte) 85, "").intern();
            decrypt(25, (byte) 45,
                    "")
                    .intern();
            int i = flowSeed + 19;
            flowState = i % 128;
            if (i % 2 != 0) {
                int trap = 24 / 0;
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Drops the trailing separator and splits the log into its entries.
    private static String[] splitLog(String objStr) {
        StringBuilder st = new StringBuilder(objStr);
        st.deleteCharAt(st.lastIndexOf(decrypt(1, (byte) 0, "").intern()));
        String[] sa = TextUtils.split(st.toString(), decrypt(1, (byte) 0, "").intern());
        flowSeed = (flowState + 97) % 128;
        return sa;
    }

    // Decodes an obfuscated string pairwise through the character table.
    private static String decrypt(int length, byte delta, String source) {
        char[] input = null;
        if (source != null) {
            flowState = (flowSeed + 125) % 128;
            input = source.toCharArray();
        }
        char[] key = table;
        char width = tableWidth;
        char[] out = new char[length];
        if (length % 2 != 0) {
            flowState = (flowSeed + 35) % 128;
            length--;
            out[length] = (char) (input[length] - delta);
        }
        if (length > 1) {
            flowState = (flowSeed + 109) % 128;
            for (int pos = 0; pos < length; pos += 2) {
                int step = flowSeed + 113;
                flowState = step % 128;
                char first;
                char second;
                if (step % 2 != 0) {
                    first = input[pos];
                    second = input[pos >>> 0];
                } else {
                    first = input[pos];
                    second = input[pos + 1];
                }
                if (first == second) {
                    out[pos] = (char) (first - delta);
                    out[pos + 1] = (char) (second - delta);
                    continue;
                }
                int firstRow = IntMath.div(first, width);
                int firstColumn = IntMath.mod(first, width);
                int secondRow = IntMath.div(second, width);
                int secondColumn = IntMath.mod(second, width);
                if (firstColumn == secondColumn) {
                    int nextFirstRow = IntMath.modWrap(firstRow, width);
                    int nextSecondRow = IntMath.modWrap(secondRow, width);
                    out[pos] = key[IntMath.multiplyAdd(nextFirstRow, firstColumn, width)];
                    out[pos + 1] = key[IntMath.multiplyAdd(nextSecondRow, secondColumn, width)];
                    flowSeed = (flowState + 5) % 128;
                } else if (firstRow != secondRow) {
                    out[pos] = key[IntMath.multiplyAdd(firstRow, secondColumn, width)];
                    out[pos + 1] = key[IntMath.multiplyAdd(secondRow, firstColumn, width)];
                } else {
                    int nextFirstColumn = IntMath.modWrap(firstColumn, width);
                    int nextSecondColumn = IntMath.modWrap(secondColumn, width);
                    out[pos] = key[IntMath.multiplyAdd(firstRow, nextFirstColumn, width)];
                    out[pos + 1] = key[IntMath.multiplyAdd(secondRow, nextSecondColumn, width)];
                    flowState = (flowSeed + 27) % 128;
                }
            }
        }
        return new String(out);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
