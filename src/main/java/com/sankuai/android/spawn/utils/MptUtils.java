/*
 * Describes a page as a path and a URL query string. For a Fragment, both walk up to the parent
 * fragment, else the activity, recursing until a non-fragment; the path prefixes each ancestor's
 * class name and the params merge every level's own values. trackPageView passes the two results
 * to trackPage, which puts them in a property map.
 */
package com.sankuai.android.spawn.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Class description: 统计工具类
 */
public class MptUtils {

  public static final String WITNESS = "witness";

  public static final String PATH_SEPARATOR = "/";

  /**
   * Returns null when there are no params; otherwise UTF-8 URL-encoded key=value pairs joined by
   * '&', in HashMap order, which is not fixed.
   */
  public static String buildQueryString(Object object) {
    Map<String, String> params = getParams(object);
    if (params == null || params.isEmpty()) {
      return null;
    }
    StringBuilder builder = new StringBuilder();
    try {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
        builder.append("=");
        builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        builder.append("&");
      }
    } catch (UnsupportedEncodingException e) {
    }
    // Drops the '&' left after the last pair.
    builder.deleteCharAt(builder.length() - 1);
    return builder.toString();
  }

  public static Map<String, String> getParams(Object object) {
    Map<String, String> params;
    if (object instanceof Fragment) {
      Fragment fragment = (Fragment) object;
      Object parent = fragment.getParentFragment() != null ? fragment.getParentFragment() : fragment.getActivity();
      // Ancestor params come first and the putAll below adds this level's, so a child's key wins:
      // extras id=1 with fragment argument id=2 give id=2.
      params = getParams(parent);
    } else if (object instanceof androidx.fragment.app.Fragment) {
      androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) object;
      Object parent = fragment.getParentFragment() != null ? fragment.getParentFragment() : fragment.getActivity();
      params = getParams(parent);
    } else {
      // Activities, null and other objects end the recursion with an empty map.
      params = new HashMap<>();
    }
    params.putAll(collectParams(object));
    return params;
  }

  public static String getPagePath(Object object) {
    String self = getPageName(object);
    if (object instanceof Fragment) {
      Fragment fragment = (Fragment) object;
      Object parent = fragment.getParentFragment() != null ? fragment.getParentFragment() : fragment.getActivity();
      // Example: a ListFragment inside MainActivity gives "/MainActivity/ListFragment".
      return getPagePath(parent) + self;
    } else if (object instanceof androidx.fragment.app.Fragment) {
      androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) object;
      Object parent = fragment.getParentFragment() != null ? fragment.getParentFragment() : fragment.getActivity();
      return getPagePath(parent) + self;
    }
    return self;
  }

  private static Map<String, String> collectParams(Object object) {
    Map<String, String> params = new HashMap<>();
    Bundle bundle = null;
    Uri uri = null;
    // Fragments give only their arguments; an Activity gives its intent's URI query and its
    // extras, the extras put later so they win on equal keys.
    if (object instanceof Fragment) {
      Fragment fragment = (Fragment) object;
      bundle = fragment.getArguments();
    } else if (object instanceof androidx.fragment.app.Fragment) {
      androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) object;
      bundle = fragment.getArguments();
    } else if (object instanceof Activity) {
      Activity activity = (Activity) object;
      Intent intent = activity.getIntent();
      uri = intent.getData();
      bundle = intent.getExtras();
    }

    // 从uri中提取参数
    if (uri != null) {
      if (!TextUtils.isEmpty(uri.getEncodedQuery())) {
        String[] pairs = uri.getEncodedQuery().split("&");
        try {
          for (String pair : pairs) {
            int pos = pair.indexOf("=");
            // A pair without '=' or starting with '=' is kept undecoded as the key with an empty
            // value, and "a=" gives a with ''; a malformed escape stops the loop, keeping pairs
            // already read.
            params.put(pos > 0 ? URLDecoder.decode(pair.substring(0, pos), "UTF-8") : pair,
                    pos > 0 && pair.length() > pos + 1 ? URLDecoder.decode(pair.substring(pos + 1), "UTF-8") : "");
          }
        } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
        }
      }
    }

    // 从bundle中提取参数
    if (bundle != null) {
      try {
        for (String key : bundle.keySet()) {
          Object value = bundle.get(key);
          // Only numbers, booleans and strings under 20 characters are kept; a RuntimeException
          // while reading ends the scan, keeping entries so far.
          if (value instanceof Number || value instanceof Boolean) {
            params.put(key, value.toString());
          } else if (value instanceof String) {
            String strValue = (String) value;
            if (strValue.length() < 20) {
              params.put(key, strValue);
            }
          }
        }
      } catch (RuntimeException ignored) {
      }
    }

    return params;
  }

  public static void trackPage(String path, String params) {
    Map<String, String> properties = new HashMap<>();
    properties.put("type", "page");
    properties.put("name", path);

    if (!TextUtils.isEmpty(params)) {
      properties.put("content", params);
    }

  }

  private static String getPageName(Object object) {
    // null gives an empty segment; an anonymous class has an empty simple name and gives just "/".
    return object != null ? "/" + object.getClass().getSimpleName() : "";
  }

  @Deprecated
  public static void legacyTrack(Object object) {
    // no impl
  }

  @Deprecated
  public static void legacyTrackNamed(String name, String value) {
    // no impl
  }


  public static void trackPageView(Object object) {
    trackPage(getPagePath(object), buildQueryString(object));
  }
}
