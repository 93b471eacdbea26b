package com.pridevan.billing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pridevan.billing";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "go";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "0.10";
}
