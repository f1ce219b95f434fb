package com.dralatec.traceback;

/**
 * Told when an integration's ad is displayed and closed.
 */
public interface AdListener {

    void adDisplayed(String integration, Advertising.AdType adType);

    void adClosed(String integration, Advertising.AdType adType);
}
