/*
 * Routes error and message logging to both the Android log, through LogUtils, and the error report
 * in TracebackController. Each public entry point reads a caller's line number from a fixed
 * stack-frame depth and swallows every Throwable, so logging never throws back to the caller. Most
 * paths end in logInternal, which logs extra lines only in JSON mode and then calls reportError;
 * logMessage builds its own report.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;
import android.util.Log;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

public final class LogHelper {

    public static void logThrowable(String tag, String message, Throwable e, boolean silent) {
        try {
            // Same as logWithLine with withLine false, wrapped in its own catch.
            logWithLine(tag, message, e, silent, false);
        } catch (Throwable err) {
        }
    }

    public static void logWithLine(String tag, String message, Throwable e, boolean silent, boolean withLine) {
        try {
            // The fixed index means the line number is only meaningful for calls arriving through
            // the expected chain of wrappers; adding or removing a call layer shifts it to another
            // frame.
            int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();
            if (silent) {
                LogUtils.LogError(tag, message);
                if (e != null) {
                    LogUtils.LogError(tag, decodeChars('\0', 8, 0).intern(), e);
                }
            } else {
                LogUtils.LogError(tag, new StringBuilder().append(decodeChars('\0', 19, 8).intern()).append(lineNumber).toString());
                LogUtils.LogError(tag, message, e);
            }

            String appendedMessage = new StringBuilder().append(decodeChars('\ue03a', 10, 27).intern()).append(lineNumber).toString();

            // asJson is false, so logInternal only reports; the withLine argument travels into the
            // noLog slot of reportError.
            logInternal(tag, message, appendedMessage, lineNumber, e, null, false, withLine);
        } catch (Throwable err) {
        }
    }

    public static void logWithJson(String tag, String message, String appended, Throwable e, JSONObject jsonObject) {
        try {
            // Uses frame 5, one deeper than the other entry points, to match a longer call chain.
            logInternal(tag, message, appended, Thread.currentThread().getStackTrace()[5].getLineNumber(), e, jsonObject, true, false);
        } catch (Throwable err) {
        }
    }

    public static void logWithLocation(String tag, String message, String appended, Throwable e) {
        try {
            logInternal(tag, message, appended, Thread.currentThread().getStackTrace()[4].getLineNumber(), e, null, false, false);
        } catch (Throwable err) {
        }
    }

    private static void logInternal(String tag, String message, String appended, int lineNumber, Throwable e, JSONObject jsonObject, boolean asJson, boolean noLog) {
        String appendedMessage = appended;
        if (asJson) {
            // Only in JSON mode is the line number appended to the caller's text; otherwise
            // appended is reported unchanged.
            appendedMessage = new StringBuilder().append(appended).append(decodeChars('\0', 1, 37).intern()).append(lineNumber).toString();
            LogUtils.LogError(tag, new StringBuilder().append(decodeChars('\0', 11, 38).intern()).append(appendedMessage).append(decodeChars('\u0fbe', 13, 49).intern()).toString());
            LogUtils.LogError(tag, message, e);
        }

        // Android's Log.getStackTraceString returns an empty string for a null Throwable, so
        // reports without an exception still get a non-null trace.
        TracebackController.getInstance().reportError(tag, message, appendedMessage, Log.getStackTraceString(e), jsonObject, noLog);
    }

    public static void logMessage(String tag, String message, String appended, String additional) {
        try {
            int lineNumber = Thread.currentThread().getStackTrace()[4].getLineNumber();

            // A null or empty appended text stops here with nothing logged or reported, even
            // though the line number was already read.
            if (TextUtils.isEmpty(appended)) {
                return;
            }

            String appendedMessage = new StringBuilder().append(appended).append(decodeChars('\0', 1, 37).intern()).append(lineNumber).toString();
            LogUtils.LogError(tag, new StringBuilder().append(decodeChars('\0', 11, 38).intern()).append(appendedMessage).append(decodeChars('\u0fbe', 13, 49).intern()).toString());
            // The additional text is added after a separator only when non-null; a null adds
            // nothing, and the same value becomes the trace field of the report.
            LogUtils.LogError(tag, new StringBuilder().append(message).append(additional != null ? new StringBuilder().append(decodeChars('\0', 1, 62).intern()).append(additional).toString() : "").toString());
            TracebackController.getInstance().reportError(tag, message, appendedMessage, additional, null, false);
        } catch (Throwable err) {
        }
    }

    private static long keyMultiplier = 547426766465327868L;
    private static char[] encodedChars = {};

    // Decodes an obfuscated string stored in encodedChars.
    private static String decodeChars(char key, int length, int offset) {
        char[] o = new char[length];

        for (int i = 0; i < length; i++) {
            // XORs the key, the stored char and i times keyMultiplier (overflow wraps in long),
            // then keeps the low 16 bits; for i = 0 the multiplier term is zero. The callers read
            // adjacent slices of encodedChars, starting at offsets 0, 8, 27, 37, 38, 49 and 62.
            o[i] = (char) (key ^ (encodedChars[offset + i] ^ (i * keyMultiplier)));
        }
        return new String(o);
    }
}
