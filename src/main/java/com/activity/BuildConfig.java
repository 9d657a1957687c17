package com.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.symax30";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "23.11.15";
  public static final int VERSION_CODE = 57;
}
