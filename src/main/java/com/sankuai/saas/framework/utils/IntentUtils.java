/*
 * Reads typed values from an Intent, returning the default for a null intent or empty key. The
 * Extra methods read extras; the Param and Query methods try the data URI's query string first and
 * fall back to extras. Typed readers parse a string extra before asking for a native typed extra.
 * The methods at the end fix the defaults at false, 0 or null.
 */
package com.sankuai.saas.framework.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class IntentUtils {

  private IntentUtils() {
    throw new IllegalStateException("shouldn't init instance");
  }

  /**
   * Boolean.parseBoolean never throws and is true only for "true" in any case. So a non-empty
   * string extra decides the result ("yes" gives false), and the native boolean extra is read only
   * when no such string exists.
   */
  public static boolean getBooleanExtraWithFallback(
      Intent intent, String key, boolean fallback) {
    if (null == intent || TextUtils.isEmpty(key)) {
      return fallback;
    }

    String ret = getStringExtraOrDefault(intent, key, null);
    if (!TextUtils.isEmpty(ret)) {
      try {
        return Boolean.parseBoolean(ret);
      } catch (NumberFormatException ignore) {
      }
    }

    try {
      return intent.getBooleanExtra(key, fallback);
    } catch (Exception ignore) {
    }
    return fallback;
  }

  /**
   * A query parameter that is present, even empty, wins: "?debug=TRUE" gives true and "?debug="
   * gives false.
   */
  public static boolean getBooleanParamOrExtra(
      Intent intent, String key, boolean defaultValue) {
    if (null == intent || TextUtils.isEmpty(key)) {
      return defaultValue;
    }

    String ret = getQueryParameter(intent, key);
    if (null != ret) {
      return Boolean.parseBoolean(ret);
    } else {
      return getBooleanExtraWithFallback(intent, key, defaultValue);
    }
  }

  /**
   * A numeric string extra such as "42" returns 42; a non-numeric one falls through to the native
   * int extra.
   */
  public static int getIntExtraWithFallback(Intent intent, String key, int fallback) {
    if (null == intent || TextUtils.isEmpty(key)) {
      return fallback;
    }

    String ret = getStringExtraOrDefault(intent, key, null);
    if (!TextUtils.isEmpty(ret)) {
      try {
        return Integer.parseInt(ret);
      } catch (NumberFormatException ignore) {
      }
    }

    try {
      return intent.getIntExtra(key, fallback);
    } catch (Exception ignore) {
    }
    return fallback;
  }

  /**
   * A missing parameter makes parseInt(null) throw; that is caught, and the lookup moves to
   * extras.
   */
  public static int getIntQueryParam(Intent intent, String key, int defaultValue) {
    if (null == intent || TextUtils.isEmpty(key)) {
      return defaultValue;
    }

    String ret = getQueryParameter(intent, key);
    try {
      return Integer.parseInt(ret);
    } catch (Exception ignore) {
    }

    return getIntExtraWithFallback(intent, key, defaultValue);
  }

  @Nullable
  public static <T extends Parcelable> T getParcelableExtra(Intent intent, String key) {
    if (null == intent || TextUtils.isEmpty(key)) {
      return null;
    }
    try {
      return intent.getParcelableExtra(key);
    } catch (Exception ignore) {
    }
    return null;
  }

  /**
   * A missing key and any exception while reading the extras both give defaultValue.
   */
  @Nullable
  public static String getStringExtraOrDefault(Intent intent, String key, String defaultValue) {
    if (null == intent || TextUtils.isEmpty(key)) {
      return defaultValue;
    }
    try {
      String ret = intent.getStringExtra(key);
      return null != ret ? ret : defaultValue;
    } catch (Exception ignore) {
    }
    return defaultValue;
  }

  @Nullable
  public static String getStringQueryOrExtra(Intent intent, String key, @Nullable String defaultValue) {
    if (null == intent || TextUtils.isEmpty(key)) {
      return defaultValue;
    }

    String ret = getQueryParameter(intent, key);
    if (null == ret) {
      ret = getStringExtraOrDefault(intent, key, defaultValue);
    }

    return ret;
  }

  /**
   * Unlike its callers, it does not check intent for null; a null data URI gives null.
   */
  @Nullable
  public static String getQueryParameter(Intent intent, @NonNull String key) {
    String ret = null;
    Uri uri = intent.getData();
    if (null != uri) {
      ret = uri.getQueryParameter(key);
    }
    return ret;
  }

  // ------------------------------ API adapt ----------------------------------------

  public static boolean getBooleanFlag(Intent intent, String key) {
    return getBooleanExtraWithFallback(intent, key, false);
  }

  public static boolean getBooleanParamFlag(Intent intent, String key) {
    return getBooleanParamOrExtra(intent, key, false);
  }

  public static int getIntExtra(Intent intent, String key) {
    return getIntExtraWithFallback(intent, key, 0);
  }

  public static int getIntParam(Intent intent, String key) {
    return getIntQueryParam(intent, key, 0);
  }

  @Nullable
  public static String getStringExtra(Intent intent, String key) {
    return getStringExtraOrDefault(intent, key, null);
  }

  @Nullable
  public static String getStringParam(Intent intent, String key) {
    return getStringQueryOrExtra(intent, key, null);
  }
}
