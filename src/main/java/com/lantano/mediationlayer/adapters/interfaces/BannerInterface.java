/*
 * Banner contract: on top of the GeneralInterface lifecycle, a banner can be shown inside a
 * LantanoMediationBannerView and hidden from either an activity or such a view.
 */
package com.lantano.mediationlayer.adapters.interfaces;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.LantanoMediationBannerView;

public interface BannerInterface extends GeneralInterface {

    /**
     * Returns whether the banner was placed.
     */
    boolean show(@NonNull LantanoMediationBannerView lantanoMediationBannerView, @NonNull String extra);

    void hide(@NonNull Activity activity);

    void hide(@NonNull LantanoMediationBannerView lantanoMediationBannerView);
}
