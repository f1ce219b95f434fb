package com.dralatec.traceback;

/**
 * Told each value fetched for the key it asked for.
 */
public interface OnValueReceivedListener {

    void onValueReceived(String key, String value);
}
