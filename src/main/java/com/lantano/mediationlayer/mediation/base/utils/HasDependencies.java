/*
 * Tries each class name in order with Class.forName and stops at the first one that is missing. It
 * logs the network's display name and that class name, then returns false.
 */
package com.lantano.mediationlayer.mediation.base.utils;

import android.support.annotation.NonNull;

import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.utils.Logger;
import com.lantano.mediationlayer.utils.StringsConstants;

/**
 * Tells whether a network's SDK classes are on the class path.
 */
public enum HasDependencies {
    INSTANCE;

    public boolean check(int name, @NonNull String... clazzes) {
        for (String clazz : clazzes) {
            try {
                Class.forName(clazz);
            } catch (ClassNotFoundException e) {
                // Only ClassNotFoundException is caught here; any other loading error reaches the
                // caller.
                Logger.INSTANCE.d(StringsConstants.DEBUG.NO_DEPENDENCIES, MediationNames.convertMediationIntToStringName(name), clazz);
                return false;
            }
        }
        // Also reached when no names are given, so an empty list counts as present.
        return true;
    }
}
