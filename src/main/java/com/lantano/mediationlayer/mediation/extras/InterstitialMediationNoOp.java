/*
 * An interstitial entry that does nothing: init and retry never call their listener, isLoaded and
 * show return false, and hasDependencies returns true.
 */
package com.lantano.mediationlayer.mediation.extras;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.mediation.InterstitialMediation;

/**
 * A interstitial entry of no network, so a failure of the whole interstitial waterfall can be reported by type.
 */
public final class InterstitialMediationNoOp extends InterstitialMediation {

    @Override
    public int getName() {
        // No MediationNames constant is 0, so this entry shows as "Unknown".
        return 0;
    }

    /**
     * The listener is never called back.
     */
    @Override
    public void init(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener mediationAdapterListener) {
    }

    @Override
    public void retry(@NonNull Activity activity, @NonNull MediationAdapter.MediationAdapterListener mediationAdapterListener) {
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        return false;
    }

    @Override
    public boolean hasDependencies() {
        // Returning true keeps this entry from being dropped by the dependency check in
        // ReflectionMediationAdapter.
        return true;
    }
}
