package com.dralatec.traceback;

import android.content.Intent;

import com.dralatec.traceback.internal.AppContext;
import com.dralatec.traceback.internal.BroadcastHelper;
import com.dralatec.traceback.internal.DeviceInfo;

import org.json.JSONObject;

/**
 * Local events go through the app's in-process broadcasts: the data as JSON text, and each object
 * by the id it is cached under until its handlers have run.
 */
public final class LocalEventManager {

    private LocalEventManager() {
    }

    public static void register(String localEventKey, LocalEvent localEvent) {
        DeviceInfo.registerLocalEvent(AppContext.getInstance().getContext(), localEventKey, localEvent);
    }

    public static void post(String localEventKey, JSONObject userInfo, Object... objects) {
        Intent event = new Intent(localEventKey).putExtra(LocalEventConsts.EVENT_KEY_USER_INFO, userInfo.toString());
        for (int i = 0; i < objects.length; i++) {
            event.putExtra(LocalEventConsts.EVENT_KEY_OBJECT_UUID + i, DeviceInfo.cacheObject(objects[i], localEventKey));
        }
        BroadcastHelper.getInstance(AppContext.getInstance().getContext()).sendBroadcast(event);
    }
}
