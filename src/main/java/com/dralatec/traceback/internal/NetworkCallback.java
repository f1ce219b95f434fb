package com.dralatec.traceback.internal;

import org.json.JSONObject;

/**
 * Told what a connection to the service gave: its data, and its status.
 */
public interface NetworkCallback {

    void onDataReceived(JSONObject data);

    void onStatusChanged(HttpResponse response);
}
