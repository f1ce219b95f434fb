package com.lantano.adsmobusi2;

import android.support.annotation.NonNull;

public interface LantanoAds {

    /**
     * Also printed by AdsLogger when logging is enabled.
     */
    String VERSION = "3.0.1";

    /**
     * Set ad parameters and start loading ad to the view
     *
     * @param adConfig Ad configuration
     */
    void load(@NonNull AdConfig adConfig);

    /**
     * Start load ad into webView
     */

    void load();

    /**
     * Set ad parameters
     *
     * @param adConfig Ad configuration
     */
    void setAdConfig(@NonNull AdConfig adConfig);

    /**
     * Set callback listener for Ads Events
     *
     * @param adsListener AdsListener interface
     */
    void setListener(@NonNull AdsListener adsListener);

    /**
     * Tells if ad is loaded into webView
     *
     * @return boolean if ad is loaded
     */
    boolean isLoaded();
}
