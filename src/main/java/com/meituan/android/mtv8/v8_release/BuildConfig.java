package com.meituan.android.mtv8.v8_release;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meituan.android.mtv8.v8_release";
  public static final String BUILD_TYPE = "release";
}
