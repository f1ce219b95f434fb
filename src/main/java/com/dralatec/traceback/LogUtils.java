/*
 * Wraps android.util.Log behind one static switch: LogDebug and LogWarning write only while
 * logDebug is true, while both LogError forms and ExtLogError always write at error level.
 */
package com.dralatec.traceback;

import android.util.Log;

/**
 * The library's log: debug and warning lines only while logDebug is on, errors always.
 */
public final class LogUtils {

    /**
     * A plain static field, not volatile, that any caller may change; it starts false, so debug
     * and warning output is off by default.
     */
    public static boolean logDebug = false;

    private LogUtils() {
    }

    public static void LogDebug(String tag, String message) {
        if (logDebug) {
            Log.d(tag, message);
        }
    }

    public static void LogWarning(String tag, String message) {
        if (logDebug) {
            Log.w(tag, message);
        }
    }

    public static void LogError(String tag, String message) {
        Log.e(tag, message);
    }

    public static void LogError(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void ExtLogError(String tag, String message) {
        Log.e(tag, message);
    }
}
