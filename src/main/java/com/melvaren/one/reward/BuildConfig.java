package com.melvaren.one.reward;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melvaren.one.reward";
  public static final String BUILD_TYPE = "release";
  // Field from flavor: pure
  public static final String FLAVOR = "pure";
  public static final int VERSION_CODE = 1026030;
  public static final String VERSION_NAME = "1.26.301.26.30";
}
