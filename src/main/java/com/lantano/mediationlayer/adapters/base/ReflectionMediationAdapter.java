package com.lantano.mediationlayer.adapters.base;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.adapters.models.Config;
import com.lantano.mediationlayer.mediation.base.Mediation;
import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.StringsConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the waterfall in the set-up's order: for each entry, the local class of the same network id
 * and type whose SDK is present, set up with that entry.
 */
public class ReflectionMediationAdapter<MEDIATION extends Mediation> {

    @NonNull
    @SuppressWarnings("unchecked")
    public List<MEDIATION> getLocalMediations(@NonNull String[] localMediationClazz, @NonNull List<Config> adapterConfig) {
        List<MEDIATION> mediations = new ArrayList<>();
        for (Config config : adapterConfig) {
            MEDIATION found = null;
            for (String clazz : localMediationClazz) {
                try {
                    MEDIATION mediation = (MEDIATION) Class.forName(clazz).newInstance();
                    if (mediation.getName() == config.getName()
                            && (config.getType() == null || mediation.getType() == config.getType())) {
                        found = mediation;
                        break;
                    }
                } catch (Exception ignored) {
                    // A class that is not in the build is not offered.
                }
            }
            if (found == null || !found.hasDependencies()) {
                Logger.INSTANCE.d(StringsConstants.DEBUG.NO_DEPENDENCIES, MediationNames.convertMediationIntToStringName(config.getName()));
            } else {
                found.setUp(config);
                mediations.add(found);
            }
        }
        return mediations;
    }
}
