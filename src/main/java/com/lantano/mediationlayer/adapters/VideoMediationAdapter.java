/*
 * Video adapter: it builds its waterfall through a ReflectionMediationAdapter typed to Mediation
 * and tags every show as VIDEO for the shared show path of MediationAdapter.
 */
package com.lantano.mediationlayer.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.lantano.mediationlayer.MediationType;
import com.lantano.mediationlayer.adapters.base.MediationAdapter;
import com.lantano.mediationlayer.adapters.base.ReflectionMediationAdapter;
import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.mediation.base.Mediation;

import java.util.List;

public class VideoMediationAdapter extends MediationAdapter<Mediation> {

    @Override
    protected List<Mediation> internalGetMediation(@NonNull String[] localMediationClazz, @NonNull List<Config> adapterConfig) {
        // Each call makes a new builder and passes it, with the class names and set-up entries, to
        // the base class's three-argument internalGetMediation.
        return internalGetMediation(new ReflectionMediationAdapter<Mediation>(), localMediationClazz, adapterConfig);
    }

    public boolean show(@NonNull Activity activity, @NonNull String extra) {
        // The extra is passed on as given.
        return internalShow(activity, extra, MediationType.VIDEO);
    }
}
