/*
 * Handles the two outcomes of a network request for a SessionManager. When data is received, it
 * logs and stores the JSON text, then posts work to the main Looper that passes the data to the
 * session manager and marks the session ready. When the status changes, it logs the response code
 * and registers a ConnectivityEvent for EVENT_NETWORK_CONNECTED. That event later unregisters its
 * receiver and resumes the session through this object's sessionManager field.
 */
package com.dralatec.traceback.internal;

import android.os.Handler;
import android.os.Looper;

import com.dralatec.traceback.LocalEventConsts;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

final class ServiceCallback implements NetworkCallback {

    /**
     * Package-visible so that ConnectivityEvent can resume this same session through its owner.
     */
    final SessionManager sessionManager;

    ServiceCallback(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Override
    public void onDataReceived(final JSONObject data) {

        /* Store first */
        LogUtils.LogDebug(decodeString(true, 19, 11, "", 147).intern(),
                decodeString(true, 30, 11, "", 154).intern() + data.toString());
        // The store runs on the calling thread before the post, so the data is saved even before
        // the posted work runs.
        AppContext.getInstance().store(decodeString(true, 13, 11, "", 157).intern(), data.toString(),
                decodeString(false, 18, 11, "", 161).intern());

        /* Start communicating */
        new Handler(Looper.getMainLooper()).post(new SafeRunnable() {
            @Override
            public void safeRun() {
                // Holding the manager's monitor across both calls keeps any other code that
                // synchronizes on it from running between handling the data and signaling
                // readiness.
                synchronized (sessionManager) {
                    SessionManager.handleSessionData(sessionManager, data);
                    SessionManager.onSessionReady(sessionManager);
                }
            }
        });
    }

    @Override
    public void onStatusChanged(HttpResponse response) {
        // The value stays -1 when response is null, so the logged message still carries a code.
        int responseCode = -1;
        if (response != null) {
            responseCode = response.getStatus().getCode();
        }

        String errorMessage = decodeString(false, 34, 28, "", 152).intern() + responseCode;
        LogUtils.LogError(decodeString(true, 19, 11, "", 147).intern(), errorMessage);

        // wait for the network to come back before resuming
        DeviceInfo.registerLocalEvent(AppContext.getInstance().getContext(),
                LocalEventConsts.EVENT_NETWORK_CONNECTED,
                new ConnectivityEvent(ServiceCallback.this));
    }

    private static int charOffset = 58;

    /* Decodes an obfuscated string constant: shift, rotate and optionally reverse */
    private static String decodeString(boolean reverse, int length, int rotation, String input, int offset) {
        char[] chars = input != null ? input.toCharArray() : null;
        char[] shifted = new char[length];
        for (int index = 0; index < length; ++index) {
            // Each char moves by offset minus charOffset, so code 100 with an offset of 147
            // becomes 100 + 147 - 58 = 189. The result is then rotated left and, last, optionally
            // reversed, which is a different order from DualPreparedListener's decoding.
            shifted[index] = (char) (chars[index] + offset);
            shifted[index] -= charOffset;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(shifted, 0, copy, 0, length);
            System.arraycopy(copy, 0, shifted, length - rotation, rotation);
            System.arraycopy(copy, rotation, shifted, 0, length - rotation);
        }
        char[] result;
        if (reverse) {
            result = new char[length];
            for (int index = 0; index < length; ++index) {
                result[index] = shifted[length - index - 1];
            }
        } else {
            result = shifted;
        }
        return new String(result);
    }
}
