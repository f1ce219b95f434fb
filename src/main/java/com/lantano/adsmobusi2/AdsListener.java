package com.lantano.adsmobusi2;

import android.support.annotation.NonNull;

public abstract class AdsListener {

    public abstract void onLoad(@NonNull AdType adType, boolean loaded);

    public abstract void onShow(@NonNull AdType adType);

    public abstract void onClick(@NonNull AdType adType);

    /**
     * Banners never close themselves, so this one is optional.
     */
    public void onClose(@NonNull AdType adType) {
    }
}
