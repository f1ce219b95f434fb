/*
 * Fixed lists of fully qualified class names, one list per format, which the adapters build by
 * reflection. For each set-up entry the reflection builder tries the names in list order and keeps
 * the first class that matches the network id and type, so list order decides which class wins
 * when two match. The getters return the stored arrays, except the mixed list, which is built anew
 * on each call.
 */
package com.lantano.mediationlayer.mediation.base;

import android.support.annotation.NonNull;

/**
 * The mediation classes each adapter may build by reflection; the set-up picks among them by
 * network id.
 */
public final class ClazzesMediation {

    /**
     * The simple names are joined to this prefix by plain concatenation, so it must end with a
     * dot.
     */
    private static final String LANTANO = "com.lantano.mediationlayer.mediation.lantano.";

    private static final String[] BANNER = {
            LANTANO + "LantanoGeneralBannerMediation",
            LANTANO + "LantanoCrossBannerMediation",
            LANTANO + "LantanoCustomBannerMediation"};

    private static final String[] INTERSTITIAL = {
            LANTANO + "LantanoGeneralInterstitialMediation",
            LANTANO + "LantanoCrossInterstitialMediation",
            LANTANO + "LantanoCustomInterstitialMediation",
            "com.lantano.mediationlayer.mediation.ironsource.IronsourceInterstitialMediation"};

    private static final String[] VIDEO = {
            LANTANO + "LantanoGeneralVideoMediation",
            LANTANO + "LantanoCrossVideoMediation",
            LANTANO + "LantanoCustomVideoMediation"};

    /**
     * Every rewarded entry comes from an outside network. A name whose class is missing from the
     * build fails in Class.forName and is skipped by the reflection builder's catch.
     */
    private static final String[] REWARDED = {
            "com.lantano.mediationlayer.mediation.applovin.ApplovinRewardedMediation",
            "com.lantano.mediationlayer.mediation.chartboost.ChartboostRewardedMediation",
            "com.lantano.mediationlayer.mediation.ironsource.IronsourceRewardedMediation",
            "com.lantano.mediationlayer.mediation.unityads.UnityAdsRewardedMediation",
            "com.lantano.mediationlayer.mediation.vungle.VungleRewardedMediation"};

    private ClazzesMediation() {
    }

    @NonNull
    public static String[] getBannerClazzes() {
        return BANNER;
    }

    @NonNull
    public static String[] getInterstitialClazzes() {
        return INTERSTITIAL;
    }

    @NonNull
    public static String[] getVideoClazzes() {
        return VIDEO;
    }

    @NonNull
    public static String[] getRewardedClazzes() {
        return REWARDED;
    }

    /**
     * Mixed mode: the interstitial adapter serves interstitials and videos.
     */
    @NonNull
    public static String[] getInterVideoClazzes() {
        // Builds a new array with the interstitial names first and the video names after them. For
        // example, 4 interstitial and 3 video names give 7 names, with video starting at index 4.
        String[] clazzes = new String[INTERSTITIAL.length + VIDEO.length];
        System.arraycopy(INTERSTITIAL, 0, clazzes, 0, INTERSTITIAL.length);
        System.arraycopy(VIDEO, 0, clazzes, INTERSTITIAL.length, VIDEO.length);
        return clazzes;
    }
}
