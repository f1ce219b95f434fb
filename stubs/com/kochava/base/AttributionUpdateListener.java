// Stand-in for the Kochava SDK, which is not available here: only the members this project calls.
package com.kochava.base;

public interface AttributionUpdateListener {

    void onAttributionUpdated(String attribution);
}
