// Stand-in for the web container's location switch check: whether a location provider is on.
package com.sankuai.meituan.android.knb.util;

import android.content.Context;
import android.location.LocationManager;

public final class LocationManagerProvider {

    private LocationManagerProvider() {
    }

    public static boolean isLocationServiceEnable(Context context, String sceneToken, boolean includeNetwork) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return includeNetwork && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
