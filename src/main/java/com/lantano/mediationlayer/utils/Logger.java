/*
 * A singleton logger that writes to Android Log under one tag and echoes each message to an
 * optional LoggerDelegate. d only outputs while logging is on, and D always outputs; both build
 * the message with makeString.
 */
package com.lantano.mediationlayer.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

public enum Logger {
    INSTANCE;

    private boolean logging = false;
    private static final String TAG = "LantanoMediation";
    private LoggerDelegate listener;

    public boolean isLogging() {
        return logging;
    }

    public void setLogging(boolean loggable) {
        if (loggable) {
            // The version line goes straight to Log, not through d, so the delegate never receives
            // it.
            Log.d(TAG, "LantanoMediation version 1.14.5/11450");
        }

        logging = loggable;
    }

    public void d(Object... objects) {
        if (logging) {
            String log = makeString(objects);

            Log.d(TAG, log);

            if (listener != null) {
                listener.d(log);
            }
        }
    }

    public void D(Object... objects) {
        String log = makeString(objects);

        Log.d(TAG, log);

        if (listener != null) {
            listener.d(log);
        }
    }

    @NonNull
    private String makeString(Object[] objects) {
        StringBuilder stringBuilder = new StringBuilder();
        for (Object object : objects) {
            stringBuilder.append(object);

            // A space follows every non-blank element. A null element appends "null" with no space
            // after it, so ("Load:", null, "x") becomes "Load: nullx" after the final trim.
            if (object != null && !object.toString().trim().isEmpty()) stringBuilder.append(" ");
        }
        return stringBuilder.toString().trim();
    }

    public void setListener(@Nullable LoggerDelegate listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public interface LoggerDelegate {
        void d(@Nullable String log);
    }
}
