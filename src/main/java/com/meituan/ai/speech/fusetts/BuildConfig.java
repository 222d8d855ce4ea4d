package com.meituan.ai.speech.fusetts;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.meituan.ai.speech.fusetts";
  public static final String BUILD_TYPE = "release";
  public static final int SDK_VERSION_CODE = 1;
}
