/*
 * Event-logging helpers whose only visible output is a long toast of event fields, shown on one
 * build channel when a stored developer-mode flag is on. logEvents hands its strings to
 * logEventValues, which spreads them by position over showDevModeToast's parameters; that method
 * maps the non-null ones and shows them.
 */
package com.sankuai.android.spawn.utils;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;

import java.util.HashMap;
import java.util.Map;

public class AnalyseUtils {

  public static void ignore(String... ids) {
  }

  public static void logEvents(String... ids) {
    logEventValues(ids);
  }

  /**
   * Returns a itself when b is null; otherwise a new array of a's items followed by b's, so [x]
   * and (y, z) give [x, y, z].
   */
  public static String[] concatStrings(String[] a, String... b) {
    if (b == null) {
      return a;
    }
    String[] result = new String[a.length + b.length];
    System.arraycopy(a, 0, result, 0, a.length);
    System.arraycopy(b, 0, result, a.length, b.length);
    return result;
  }

  public static void logLocation(Location location) {
    if (location == null) {
      return;
    }
    Map<String, Object> val = new HashMap<>();
    val.put("vendor", location.getProvider());
    val.put("lat", location.getLatitude());
    val.put("lng", location.getLongitude());
    Bundle extras = location.getExtras();
    if (extras != null) {
      Object city = extras.get("city");
      if (city != null) {
        val.put("city", city);
      }
    }
  }

  /**
   * Returns null if context or resIds is null; otherwise result[i] is the string resolved for
   * resIds[i].
   */
  public static String[] getStrings(Context context, int... resIds) {
    if (context == null || resIds == null) {
      return null;
    }
    String[] result = new String[resIds.length];
    for (int i = 0; i < resIds.length; i++) {
      result[i] = context.getString(resIds[i]);
    }
    return result;
  }


  /**
   * Only the first four values are read; extra ones are ignored and missing ones stay null, so
   * their keys are left out of the map. Example: ("a", "b") gives {cid=a, act=b}.
   */
  public static void logEventValues(String... eventValues) {
    if (eventValues == null) {
      return;
    }
    String bid = null;
    String gemIds = null;
    String gemIdPrefix = null;
    String oIds = null;
    int index = 0;
    if (eventValues.length > index) {
      gemIds = eventValues[index];
    }
    if (eventValues.length > ++index) {
      gemIdPrefix = eventValues[index];
    }
    if (eventValues.length > ++index) {
      oIds = eventValues[index];
    }
    if (eventValues.length > ++index) {
      bid = eventValues[index];
    }
    // eventValues[0] lands under "cid", [1] under "act", [2] under "lab" and [3] under "bid".
    // "val" is never set from here.
    showDevModeToast(bid, gemIds, gemIdPrefix, oIds, null);
  }

  public static void showDevModeToast(String gemId, String oIds, String labelKey, String cidType,
      String cid) {
    Map<String, Object> map = new HashMap<>();

    if (gemId != null) {
      map.put("bid", gemId);
    }

    if (oIds != null) {
      map.put("cid", oIds);
    }

    if (labelKey != null) {
      map.put("act", labelKey);
    }

    if (cidType != null) {
      map.put("lab", cidType);
    }

    if (cid != null) {
      map.put("val", cid);
    }

    // Any Throwable from reflection, storage or the toast is swallowed, so logging never fails the
    // caller.
    try {
      if (TextUtils.equals("meituaninternaltest", BaseConfig.channel)) {
        // The Application is fetched by reflection, so callers need not pass a Context.
        Application application = (Application) Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null, (Object[]) null);
        if (application != null) {
          CIPStorageSPAdapter spAdapter = CIPStorageSPAdapter.wrap(
              CIPStorageCenter.instance(application, "mtplatform_devmode"));
          if (spAdapter != null) {
            // Defaults to false, so nothing shows until the flag is stored.
            if (spAdapter.getBoolean("enable_mge_toast", false, "devmode")) {
              Toast.makeText(application, map.toString(), Toast.LENGTH_LONG).show();
            }
          }
        }
      }
    } catch (Throwable e) {
    }
  }
}
