// Stand-in for the Adjust SDK, which is not available here: only the members this project calls.
package com.adjust.sdk;

public final class AdjustInstance {

    /** Set when the SDK starts; read by reflection. */
    ActivityHandler activityHandler;
}
