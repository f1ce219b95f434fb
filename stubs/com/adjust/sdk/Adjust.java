// Stand-in for the Adjust SDK, which is not available here: only the members this project calls.
package com.adjust.sdk;

public final class Adjust {

    private static final AdjustInstance defaultInstance = new AdjustInstance();

    private Adjust() {
    }

    public static AdjustInstance getDefaultInstance() {
        return defaultInstance;
    }

    /** The device's Adjust id, once the SDK's activity handler has one. */
    public static String getAdid() {
        ActivityHandler handler = defaultInstance.activityHandler;
        return handler == null ? null : handler.adid;
    }
}
