/*
 * Static guards for the public API. The check methods throw IllegalArgumentException or
 * IllegalStateException with a message built from the StringsConstants error prefix.
 * isEmptyOrNull, checkExtra and checkInitialized return a value instead of throwing.
 */
package com.lantano.mediationlayer.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import com.lantano.mediationlayer.mediation.base.MediationNames;
import com.lantano.mediationlayer.mediation.base.utils.HasDependencies;

/**
 * Argument and state checks of the public calls, worded by StringsConstants.
 */
public final class PreConditions {

    private PreConditions() {
    }

    public static boolean isEmptyOrNull(@Nullable String text) {
        // A string of only spaces does not count as empty.
        return text == null || text.isEmpty();
    }

    /**
     * A null extra becomes the empty string.
     */
    public static String checkExtra(@Nullable String extra) {
        return extra == null ? "" : extra;
    }

    /**
     * An argument typed as Context selects this overload and gets the context-specific message
     * rather than the generic one.
     */
    public static void check(@Nullable Context context) {
        if (context == null) {
            throw new IllegalArgumentException(StringsConstants.ERROR.PREFIX + StringsConstants.ERROR.NO_CONTEXT);
        }
    }

    public static void check(@Nullable Object object) {
        if (object == null) {
            throw new IllegalArgumentException(StringsConstants.ERROR.PREFIX + StringsConstants.ERROR.NULL_PARAMS);
        }
    }

    public static void checkAppId(@Nullable String appId) {
        // A null id and an empty id both fail.
        if (isEmptyOrNull(appId)) {
            throw new IllegalArgumentException(StringsConstants.ERROR.PREFIX + StringsConstants.ERROR.NO_ID);
        }
    }

    /**
     * The studio's own ads are the mediation every set-up falls back on.
     */
    public static void checkMandatoryMediation() {
        // A missing library is reported as a state error, unlike the argument checks above.
        if (!HasDependencies.INSTANCE.check(MediationNames.LANTANO, "com.lantano.adsmobusi2.LantanoAds")) {
            throw new IllegalStateException(StringsConstants.ERROR.PREFIX + StringsConstants.ERROR.NO_DEFAULT_MEDIATION);
        }
    }

    /**
     * Logs and returns false when not initialized, so callers can stop without catching an
     * exception.
     */
    public static boolean checkInitialized(boolean initialized) {
        if (!initialized) {
            Logger.INSTANCE.D(StringsConstants.TEXT.NOT_INITIALIZED);
        }
        return initialized;
    }
}
