/*
 * Supplies the video type and launches AdsVideoActivity with the stored ad and listener, reusing
 * AdsFullScreen's loading and single-use rules.
 */
package com.lantano.adsmobusi2;

import android.app.Activity;
import android.support.annotation.NonNull;

public final class AdsVideo extends AdsFullScreen {

    @NonNull
    @Override
    AdType getAdType() {
        return AdType.VIDEO;
    }

    @Override
    void start(@NonNull Activity activity, @NonNull AdInfo adInfo, AdsListener listener) {
        AdsVideoActivity.start(activity, adInfo, listener);
    }
}
