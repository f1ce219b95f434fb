/*
 * Callbacks an app implements to hear about mediation events. All but onInit carry the ad format.
 * Close, click, show and reward also carry the adapter id, and errors, shows and rewards carry the
 * extra.
 */
package com.lantano.mediationlayer.delegates;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.models.Info;

/**
 * Mediation events, as DelegateManager hands them on.
 */
public interface LantanoMediationListener {

    void onInit(boolean state);

    void onMediationTypeLoad(@NonNull MediationType type);

    void onError(@NonNull String description, @NonNull MediationType type, @NonNull String extra);

    /**
     * name may be null, unlike the other string arguments.
     */
    void onClose(@NonNull MediationType type, @NonNull String adapterId, @Nullable String name);

    void onClick(@NonNull MediationType type, @NonNull String adapterId, @Nullable String name);

    void onShow(@NonNull MediationType type, @NonNull String adapterId, @NonNull String extra, @NonNull Info info);

    void onReward(@NonNull MediationType type, @NonNull String adapterId, @NonNull String extra);
}
