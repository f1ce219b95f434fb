package com.lantano.adsmobusi2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Chooses the view for an interstitial. A loaded ad goes to AdsFactory.createView with centered
 * wrap-content params, while an ad without HTML gets the blank view.
 */
final class InterstitialFactory extends AdsFactory {

    private InterstitialFactory() {}

    @NonNull
    static View getInterstitial(@NonNull Context context, @NonNull AdInfo adInfo,@Nullable AdsListener listener) {
        return adInfo.isLoaded() ? webInterstitial(context, adInfo,listener) : AdsFactory.emptyAd(context);
    }

    @NonNull
    private static View webInterstitial(@NonNull Context context, @NonNull AdInfo adInfo,@Nullable AdsListener listener) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // createView applies these params only for network kinds other than GENERAL and CUSTOM;
        // interstitials of those two kinds are sized there instead.
        params.gravity = Gravity.CENTER;
        return AdsFactory.createView(context, adInfo, params,listener);
    }
}
