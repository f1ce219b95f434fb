/*
 * Adapts a LocalEvent callback by passing each event's JSON object, together with the owner, to
 * ChartboostIntegration.handleLocalEvent, and it drops the extra params.
 */
package com.dralatec.traceback.integrations.chartboost;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

class LocalEventAdapter extends LocalEvent {

    private ChartboostIntegration owner;

    LocalEventAdapter(ChartboostIntegration owner_) {
        owner = owner_;
    }

    @Override
    public void onEvent(JSONObject eventObject, Object... params) {
        ChartboostIntegration.handleLocalEvent(owner, eventObject);
    }
}
