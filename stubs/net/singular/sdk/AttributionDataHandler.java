// Stand-in for the Singular SDK, which is not available here: only the members this project calls.
package net.singular.sdk;

import org.json.JSONObject;

public interface AttributionDataHandler {

    void handle(JSONObject attribution);
}
