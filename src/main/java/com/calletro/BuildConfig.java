package com.calletro;

import com.calletro.util.AppData;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.calletro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobileGoogleZapp";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String FLAVOR_platform = "mobile";
  public static final String FLAVOR_vendor = "google";
  public static final String FLAVOR_flavor = "zapp";
  public static final String LIBRARY_PACKAGE_NAME = "com.calletro";
  public static final AppData.ApplicationStore STORE = AppData.ApplicationStore.android;
}
