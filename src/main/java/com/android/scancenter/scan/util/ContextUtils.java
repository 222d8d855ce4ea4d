/*
 * Static helpers run before a scan: whether the caller is on the main looper, whether a permission
 * guard grants a request to a module, and whether device location is switched on. Permission
 * checks all go through checkPermission, which answers false when the context or the guard is
 * missing.
 */
package com.android.scancenter.scan.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;

public class ContextUtils {
  /**
   * 是否是主线程
   *
   * @return true, 主线程
   */
  public static boolean isMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }

  /**
   * Locate.once权限检查
   *
   * @return true 代表权限检查通过
   */
  public static boolean checkLocatePermission(
      @Nullable Context context,
      @NonNull String callerName) {
    return checkPermission(context, callerName, "Locate.once");
  }

  /**
   * The callerName argument is ignored; the check always uses the "lib-blescan" module name.
   */
  @Deprecated
  public static boolean checkLocatePermissionCompat(
      String callerName, @Nullable Context context) {
    return checkLocatePermission(context, "lib-blescan");
  }

  public static boolean checkPermission(
      @Nullable Context context, @NonNull String moduleName, String permissionRequest) {
    if (context == null) {
      return false;
    }

    // A missing context or a null guard both yield false, so the caller sees a denied permission
    // rather than an exception.
    IPermissionGuard permissionGuard = Privacy.createPermissionGuard();
    if (permissionGuard == null) {
      return false;
    }
    int result =
        permissionGuard.checkPermission(
            context,
            permissionRequest,
            moduleName);
    // Only a positive result counts as granted; zero and negative results are treated as denied.
    return result > 0;
  }

  public static boolean isLocationEnabled(Context context) {
    // Before API 24 location is assumed on, and likewise when no LocationManager is available.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      return true;
    }
    LocationManager locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (locationManager == null) {
      return true;
    }
    // API 24 to 27 count location as on if either the GPS or the network provider is enabled,
    // while API 28 and later ask the manager directly; from API 24 on the context must be
    // non-null.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
          || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    } else {
      return locationManager.isLocationEnabled();
    }
  }
}
