package com.calletro.zapproot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.calletro.zapproot";
  /**
   * @deprecated For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.calletro.zapproot";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobileGoogleZapp";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // Field from product flavor: mobileGoogleZapp
  public static final String FLAVOR_flavor = "zapp";
  // Field from product flavor: mobileGoogleZapp
  public static final String FLAVOR_platform = "mobile";
  // Field from product flavor: mobileGoogleZapp
  public static final String FLAVOR_vendor = "google";
}
