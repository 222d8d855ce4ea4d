package com.meituan.android.msi.knb.event;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.meituan.android.msi.knb.event";
  public static final String BUILD_TYPE = "release";
}
