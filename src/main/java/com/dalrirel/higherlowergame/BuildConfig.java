package com.dalrirel.higherlowergame;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalrirel.higherlowergame";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 600381;
  public static final String VERSION_NAME = "2.4.8";
  public static final boolean USE_CRASHLYTICS = true;
  public static final String GIT_SHA = "d30bbb01";
  public static final String BUILD_TIME = "2018-04-20T10:20Z";
}
