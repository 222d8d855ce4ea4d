/*
 * Answers location questions for callers: whether the permission guard grants a one-shot or
 * continuous locate permission for an API, whether any location provider is switched on, and
 * whether a permission-name array names a location permission. It can also open the system
 * location settings screen. All members are stateless static helpers, and the private constructor
 * blocks instantiation.
 */
package com.meituan.msi.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.meituan.msi.privacy.permission.MsiPermissionGuard;

public class LocationUtils {
    public static boolean checkLocatePermission(Context context, String apiName) {
        return hasLocatePermission(context, apiName);
    }

    public static boolean hasLocatePermission(Context context, String apiName) {
        // Either permission is enough. Because of ||, the continuous check runs only when the
        // one-shot check fails.
        return MsiPermissionGuard.isPermissionGranted(context, "Locate.once", apiName) ||
                MsiPermissionGuard.isPermissionGranted(context, "Locate.continuous", apiName);
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as disabled rather than throwing.
        if (locationManager == null)
            return false;
        // Providers are checked in the order network, GPS, passive, and the first enabled one
        // returns true, so false means all three are off.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            return true;
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            return true;
        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER))
            return true;
        return false;
    }

    public static boolean containsLocationPermission(String[] permissions) {
        // The array itself must be non-null. Null entries are skipped. The match is a
        // case-sensitive substring test, so ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION both
        // match, while a lowercase "location" would not.
        for (String per : permissions) {
            if (per != null && per.contains("LOCATION")) {
                return true;
            }
        }
        return false;
    }

    public static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // settings activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private LocationUtils() {
    }

}
