package com.dralatec.traceback.internal;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

/**
 * Waits for a NETWORK_CONNECTED event, then unregisters itself and resumes the session.
 * <p/>
 * This LocalEvent is created in the {@link ServiceCallback#onStatusChanged(HttpResponse)}
 * callback when a request fails.
 */
final class ConnectivityEvent extends LocalEvent {

    private ServiceCallback owner;

    ConnectivityEvent(ServiceCallback owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onEvent(JSONObject eventData, Object... context) {

        /* If we're here, network connectivity was regained */
        BroadcastHelper.getInstance(AppContext.getInstance().getContext())
                .unregisterReceiver(getBroadcastReceiver());

        /* Resume the session */
        SessionManager.resumeSession(owner.sessionManager);
    }

}
