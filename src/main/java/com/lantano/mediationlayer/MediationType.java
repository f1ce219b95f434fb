package com.lantano.mediationlayer;

/**
 * Ad formats; they cross to Unity as ordinals.
 */
public enum MediationType {
    BANNER,
    INTERSTITIAL,
    VIDEO,
    REWARDED_VIDEO
}
