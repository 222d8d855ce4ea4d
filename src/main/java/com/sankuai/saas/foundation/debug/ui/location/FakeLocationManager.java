// The debug tool that fakes the device location: feeds a fixed fix through a GPS test provider.
package com.sankuai.saas.foundation.debug.ui.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

public final class FakeLocationManager {

    private static final FakeLocationManager INSTANCE = new FakeLocationManager();

    private LocationManager locationManager;

    private boolean enabled;

    private FakeLocationManager() {
    }

    public static FakeLocationManager getInstance() {
        return INSTANCE;
    }

    public boolean isFakeLocationEnabled() {
        return enabled;
    }

    public void enableFakeLocation(Context context, double latitude, double longitude) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (!enabled) {
                locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false,
                        true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            }
            locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(1f);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, location);
            enabled = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // The app is not the selected mock location app, so no test provider can be set.
            enabled = false;
        }
    }

    public void disableFakeLocation() {
        if (locationManager != null && enabled) {
            try {
                locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
            } catch (SecurityException | IllegalArgumentException ignored) {
                // Nothing was registered.
            }
        }
        enabled = false;
    }
}
