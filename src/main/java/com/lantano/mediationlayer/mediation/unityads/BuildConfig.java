package com.lantano.mediationlayer.mediation.unityads;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.lantano.mediationlayer.mediation.unityads";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "fat";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 11450;
    public static final String VERSION_NAME = "1.14.5";
}
