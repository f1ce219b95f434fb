// Stand-in for the Kochava SDK, which is not available here: only the members this project calls.
package com.kochava.base;

public final class Tracker {

    /** The configured tracker, found by reflection; null until the SDK is configured. */
    private static Tracker instance;

    private String deviceId;
    private String attribution;
    private AttributionListener attributionListener;
    private AttributionUpdateListener attributionUpdateListener;

    private Tracker() {
    }

    public static String getDeviceId() {
        return instance == null ? null : instance.deviceId;
    }

    /** The attribution as JSON text, once received. */
    public static String getAttribution() {
        return instance == null ? null : instance.attribution;
    }
}
