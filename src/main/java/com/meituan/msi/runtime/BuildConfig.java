package com.meituan.msi.runtime;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.meituan.msi.runtime";
  public static final String BUILD_TYPE = "release";
}
