package com.lantano.mediationlayer.mediation.lantano;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.lantano.mediationlayer.mediation.lantano";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aar";
  public static final int VERSION_CODE = 11450;
  public static final String VERSION_NAME = "1.14.5";
}
