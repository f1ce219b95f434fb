/*
 * Base for rewarded-video mediations: it fixes the reported type to REWARDED_VIDEO and adds a
 * public userRewarded flag that starts false.
 */
package com.lantano.mediationlayer.mediation;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.interfaces.GeneralInterface;
import com.lantano.mediationlayer.mediation.base.Mediation;

public abstract class RewardedMediation extends Mediation implements GeneralInterface {

    public boolean userRewarded = false;

    @NonNull
    @Override
    public MediationType getType() {
        return MediationType.REWARDED_VIDEO;
    }
}
