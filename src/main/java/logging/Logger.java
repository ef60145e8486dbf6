package logging;

import android.util.Log;

/**
 * The app's log: every call goes to android.util.Log under the given tag, at the level its name
 * says.
 */
public class Logger {

    /** Whether debug lines of the app's "print" tag reach the log. */
    public static boolean isEnabled() {
        return Log.isLoggable("print", Log.DEBUG);
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message, Throwable t) {
        Log.d(tag, String.valueOf(message), t);
    }

    public static void log(String message) {
        log("print", message);
    }

    public static void log(String tag, int value) {
        log(tag, String.valueOf(value));
    }

    public static void print(String tag, String message) {
        log(tag, message);
    }

    public static void logMessage(String message) {
        log("print", message);
    }

    public static void logEvent(String tag, String event) {
        log(tag, event);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void info(String tag, String message, Throwable t) {
        Log.i(tag, String.valueOf(message), t);
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, String.valueOf(message), t);
    }

    public static void e(String tag, String message, Throwable t) {
        error(tag, message, t);
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void logError(String tag, String message, Throwable t) {
        error(tag, message, t);
    }
}
