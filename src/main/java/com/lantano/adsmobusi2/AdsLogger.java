package com.lantano.adsmobusi2;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Single-instance debug logger under one tag. Nothing is written until setLogging(true), which
 * also writes a version line; d then joins its arguments into one line.
 */
public enum AdsLogger {

    INSTANCE;

    public static final String TAG = "LantanoAds";

    private boolean logging = false;

    public void setLogging(boolean loggable) {
        if (loggable) {
            Log.d(TAG, TAG + " version " + LantanoAds.VERSION + "/30010");
        }
        this.logging = loggable;
    }

    public void d(Object... o) {
        if (logging) {
            final String log = makeString(o);
            Log.d(TAG, log);
        }
    }

    @NonNull
    private String makeString(Object[] o) {
        final StringBuilder stringBuilder = new StringBuilder();
        for (Object tmp : o) {
            // Each argument is followed by a space, so d("a", 1) logs "a 1 " with a trailing
            // space, and null arguments print as "null".
            stringBuilder.append(tmp).append(" ");
        }
        return stringBuilder.toString();
    }

}
