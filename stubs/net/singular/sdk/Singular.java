// Stand-in for the Singular SDK, which is not available here: only the members this project calls.
package net.singular.sdk;

import org.json.JSONObject;

public final class Singular {

    /** Whether the SDK was initialised; the first boolean field, read by reflection. */
    private static boolean initialized;
    private static JSONObject attribution;

    private Singular() {
    }

    /** Hands the attribution to the handler once the SDK has received it. */
    public static void getAttributionData(AttributionDataHandler handler) {
        if (initialized && attribution != null) {
            handler.handle(attribution);
        }
    }
}
