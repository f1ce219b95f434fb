/*
 * Specializes the generic mediation adapter for banners. The base class builds the mediation list
 * through a ReflectionMediationAdapter, and show and hide walk that list. Showing into an activity
 * goes through the base class's internalShow. Showing into a LantanoMediationBannerView is handled
 * here.
 */
package com.lantano.mediationlayer.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.LantanoMediationBannerView;
import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.base.ReflectionMediationAdapter;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.delegates.base.DelegateManager;
import com.lantano.mediationlayer.mediation.BannerMediation;
import com.lantano.mediationlayer.utils.StringsConstants;

import java.util.List;

public class BannerMediationAdapter extends MediationAdapter<BannerMediation> {

    @Override
    protected List<BannerMediation> internalGetMediation(@NonNull String[] localMediationClazz, @NonNull List<Config> adapterConfig) {
        return internalGetMediation(new ReflectionMediationAdapter<BannerMediation>(), localMediationClazz, adapterConfig);
    }

    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        return internalShow(activity, extra, MediationType.BANNER);
    }

    public boolean show(@NonNull LantanoMediationBannerView lantanoMediationBannerView, @NonNull String extra) {
        // Mediations are tried in list order and the first that reports success wins; later ones
        // are not asked.
        for (BannerMediation mediation : mediations) {
            if (mediation.show(lantanoMediationBannerView, extra)) {
                return true;
            }
        }
        // Reached when no mediation showed an ad, including when the list is empty; the NO_ADS
        // error goes out through DelegateManager with the caller's extra string.
        DelegateManager.INSTANCE.notifyOnError(StringsConstants.ERROR.NO_ADS, MediationType.BANNER, extra);
        return false;
    }

    public void hide(@NonNull Activity activity) {
        // Every mediation is asked to hide, since this code keeps no record of which one showed.
        for (BannerMediation mediation : mediations) {
            mediation.hide(activity);
        }
    }

    public void hide(@NonNull LantanoMediationBannerView lantanoMediationBannerView) {
        for (BannerMediation mediation : mediations) {
            mediation.hide(lantanoMediationBannerView);
        }
    }
}
