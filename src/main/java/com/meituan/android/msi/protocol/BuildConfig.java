package com.meituan.android.msi.protocol;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.meituan.android.msi.protocol";
  public static final String BUILD_TYPE = "release";
}
