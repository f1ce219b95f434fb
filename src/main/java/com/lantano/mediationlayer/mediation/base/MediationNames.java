/*
 * Integer ids for networks as the set-up names them, plus a switch that turns an id into the
 * display name used in debug logs.
 */
package com.lantano.mediationlayer.mediation.base;

import android.support.annotation.NonNull;

/**
 * Network ids of the set-up and their readable names.
 */
public final class MediationNames {

    /**
     * The reflection builder compares these ids with == against Config.getName(), so they must
     * match the set-up's values exactly.
     */
    public static final int LANTANO = 1001;
    public static final int UNITYADS = 1004;
    public static final int VUNGLE = 1005;
    public static final int CHARTBOOST = 1007;
    public static final int APPLOVIN = 1008;
    public static final int LANTANO_CROSS = 1010;
    public static final int LANTANO_CUSTOM = 1011;
    public static final int IRONSOURCE = 1017;

    private MediationNames() {
    }

    @NonNull
    public static String convertMediationIntToStringName(int name) {
        // Any id not listed, including the 0 that the no-op entries and the default Config report,
        // falls through to "Unknown".
        switch (name) {
            case LANTANO:
                return "Lantano";
            case UNITYADS:
                return "UnityAds";
            case VUNGLE:
                return "Vungle";
            case CHARTBOOST:
                return "Chartboost";
            case APPLOVIN:
                return "AppLovin";
            case LANTANO_CROSS:
                return "LantanoCross";
            case LANTANO_CUSTOM:
                return "LantanoCustom";
            case IRONSOURCE:
                return "IronSource";
            default:
                return "Unknown";
        }
    }
}
