// Stand-in for the Adjust SDK, which is not available here: only the members this project calls.
package com.adjust.sdk;

public final class ActivityHandler {

    String adid;
    /** The attribution the SDK received; read by reflection. */
    AdjustAttribution attribution;
}
