/*
 * Supplies the interstitial type and launches AdsInterstitialActivity with the ad and listener;
 * loading and single use come from AdsFullScreen.
 */
package com.lantano.adsmobusi2;

import android.app.Activity;
import android.support.annotation.NonNull;

public final class AdsInterstitial extends AdsFullScreen {

    @NonNull
    @Override
    AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    void start(@NonNull Activity activity, @NonNull AdInfo adInfo, AdsListener listener) {
        AdsInterstitialActivity.start(activity, adInfo, listener);
    }
}
