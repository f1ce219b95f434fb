package com.lantano.adsmobusi2;

/**
 * The back end's format n is values()[n - 1].
 */
public enum AdType {
    BANNER,
    INTERSTITIAL,
    VIDEO
}
