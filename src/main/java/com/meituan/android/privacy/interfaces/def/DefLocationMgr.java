/*
 * Wraps the system LocationManager behind the MtLocationManager interface; the manager is fetched
 * once through the Context held by DefBaseMgr. Most methods first check the manager and return a
 * neutral result when it is missing: a no-op, false, null, or an empty string for getBestProvider.
 * Otherwise they forward their arguments to the matching platform overload. getLastKnownLocation
 * and getGpsStatus instead route through MtLocationManagerAOP, and the legacy NMEA listener
 * methods reach LocationManager through reflection. The GNSS status and NMEA listener registration
 * methods are synchronized on this instance; the other methods are not.
 */
package com.meituan.android.privacy.interfaces.def;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.meituan.android.privacy.aop.MtLocationManagerAOP;
import com.meituan.android.privacy.interfaces.MtLocationManager;

import java.lang.reflect.Method;
import java.util.List;

public class DefLocationMgr extends DefBaseMgr implements MtLocationManager {
    /**
     * Stays null when the base Context is null or when getSystemService throws. The guarded
     * methods then return their fallback value.
     */
    private LocationManager locationManager;

    public DefLocationMgr(@NonNull Context context, @NonNull String bid) {
        // The superclass stores the Context in its context field. The code below reads that field
        // rather than the parameter, so whatever DefBaseMgr stored is what is used.
        super(context, bid);
        if (this.context != null) {
            // Any exception from the service lookup is swallowed, which leaves locationManager
            // null instead of failing construction.
            try {
                locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
            } catch (Exception exception) {
                //Do nothing.
            }
        }
    }

    /**
     * With a null looper the platform delivers the single fix on the calling thread's looper.
     * Missing-permission lint is suppressed, so holding the location permission is the caller's
     * responsibility.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void requestSingleUpdate(@NonNull String provider, @NonNull LocationListener listener, @Nullable Looper looper) {
        if (locationManager == null) return;
        locationManager.requestSingleUpdate(provider, listener, looper);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void requestSingleUpdateByCriteria(@NonNull Criteria criteria, @NonNull LocationListener listener, @Nullable Looper looper) {
        if (locationManager == null) return;
        // Lets the platform pick the provider that best matches the Criteria, instead of naming
        // one.
        locationManager.requestSingleUpdate(criteria, listener, looper);
    }

    /**
     * Synchronized like the other GNSS and NMEA add and remove methods, so a register and an
     * unregister on this instance cannot interleave.
     */
    @Override
    @RequiresApi(api = 24)
    public synchronized void unregisterGnssStatusCallback(@NonNull GnssStatus.Callback callback) {
        if (locationManager == null) return;
        locationManager.unregisterGnssStatusCallback(callback);
    }

    @Override
    public boolean isProviderEnabled(@NonNull String provider) {
        // Short-circuit evaluation keeps isProviderEnabled from being called on a null manager and
        // gives false in that case.
        return locationManager != null && locationManager.isProviderEnabled(provider);
    }

    @Override
    public boolean sendExtraCommand(@NonNull String provider, @NonNull String command, @Nullable Bundle bundle) {
        // Returns false both when there is no manager and when the provider rejects the command.
        if (locationManager == null) return false;
        return locationManager.sendExtraCommand(provider, command, bundle);
    }

    @Override
    @RequiresApi(api = 24)
    public synchronized void removeNmeaMessageListener(@NonNull OnNmeaMessageListener listener) {
        if (locationManager == null) return;
        locationManager.removeNmeaListener(listener);
    }

    @Override
    public void removeTestProvider(String provider) {
        if (locationManager == null)
            return;
        locationManager.removeTestProvider(provider);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void requestLocationUpdatesByCriteriaIntent(long minTime, float minDistance, @NonNull Criteria criteria, @NonNull PendingIntent intent) {
        if (locationManager == null)
            return;
        // Updates go to the PendingIntent rather than a listener. minTime is in milliseconds and
        // minDistance in meters.
        locationManager.requestLocationUpdates(minTime, minDistance, criteria, intent);
    }

    @Override
    @RequiresApi(api = 28)
    public boolean isLocationEnabled() {
        if (locationManager == null)
            return false;
        return locationManager.isLocationEnabled();
    }

    @Override
    public List<String> getAllProviders() {
        // Returns null rather than an empty list when there is no manager, so callers must
        // null-check.
        if (locationManager == null)
            return null;
        return locationManager.getAllProviders();
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void requestLocationUpdatesByProviderIntent(@NonNull String provider, long minTime, float minDistance, @NonNull PendingIntent intent) {
        if (locationManager == null)
            return;
        locationManager.requestLocationUpdates(provider, minTime, minDistance, intent);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    @Nullable
    public Location getLastKnownLocation(String provider) {
        if (locationManager == null)
            return null;
        // Delegates to MtLocationManagerAOP with the manager and provider instead of calling
        // getLastKnownLocation directly. The result is whatever that helper returns.
        return MtLocationManagerAOP.getLastKnownLocation(locationManager, provider);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    @RequiresApi(api = 24)
    public synchronized void addNmeaMessageListener(@NonNull OnNmeaMessageListener listener) {
        if (locationManager == null)
            return;
        locationManager.addNmeaListener(listener);
    }

    /**
     * Looks up removeNmeaListener(GpsStatus.NmeaListener) at runtime and invokes it on the
     * manager. If the method is not found or the call throws, the Throwable is caught and the
     * method returns silently.
     */
    @Override
    public void removeLegacyNmeaListener(GpsStatus.NmeaListener listener) {
        if (locationManager == null)
            return;
        try {
            Method method = LocationManager.class.getMethod("removeNmeaListener", GpsStatus.NmeaListener.class);
            method.invoke(locationManager, new Object[]{listener});
        } catch (Throwable throwable) {
        }
    }

    @Override
    @SuppressLint({"MissingPermission"})
    @RequiresApi(api = 24)
    public synchronized void registerGnssStatusCallback(@NonNull GnssStatus.Callback callback) {
        if (locationManager == null)
            return;
        locationManager.registerGnssStatusCallback(callback);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    @RequiresApi(api = 24)
    public synchronized void addNmeaMessageListenerWithHandler(@NonNull OnNmeaMessageListener listener, @NonNull Handler handler) {
        if (locationManager == null)
            return;
        // The Handler chooses the thread on which NMEA messages are delivered.
        locationManager.addNmeaListener(listener, handler);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void requestLocationUpdates(@NonNull String provider, long minTime, float minDistance, @NonNull LocationListener locationListener) {
        if (locationManager == null)
            return;
        // Without a looper argument, this overload requires the calling thread to have a Looper
        // for listener callbacks.
        locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void requestSingleUpdateByProviderIntent(@NonNull String provider, @NonNull PendingIntent intent) {
        if (locationManager == null)
            return;
        locationManager.requestSingleUpdate(provider, intent);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void requestSingleUpdateIntent(@NonNull Criteria criteria, @NonNull PendingIntent intent) {
        if (locationManager == null)
            return;
        locationManager.requestSingleUpdate(criteria, intent);
    }

    @Override
    public String getBestProvider(@NonNull Criteria criteria, boolean enabledOnly) {
        // The empty string signals that there is no manager. The platform itself can return null
        // when no provider matches, so callers should handle both.
        if (locationManager == null)
            return "";
        return locationManager.getBestProvider(criteria, enabledOnly);
    }

    /**
     * Uses the same reflective lookup, for addNmeaListener. It returns true only when the call
     * yields a non-null Boolean true, and false for a missing manager, a missing method, any
     * thrown error or a false result.
     */
    @Override
    public boolean addLegacyNmeaListener(GpsStatus.NmeaListener listener) {
        if (locationManager == null)
            return false;
        try {
            Method method = LocationManager.class.getMethod("addNmeaListener", GpsStatus.NmeaListener.class);
            Object obj = method.invoke(locationManager, new Object[]{listener});
            if (obj != null && (Boolean) obj)
                return true;
        } catch (Throwable throwable) {
        }
        return false;
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (locationManager == null)
            return false;
        return locationManager.addGpsStatusListener(listener);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void removeUpdates(LocationListener locationListener) {
        if (locationManager == null)
            return;
        locationManager.removeUpdates(locationListener);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public GpsStatus getGpsStatus(@Nullable GpsStatus gpsStatus) {
        if (locationManager == null)
            return null;
        // Routes through MtLocationManagerAOP, passing the manager and the caller's existing
        // GpsStatus object.
        return MtLocationManagerAOP.getGpsStatus(locationManager, gpsStatus);
    }

    @Override
    public void removeGpsStatusListener(GpsStatus.Listener listener) {
        if (locationManager == null)
            return;
        locationManager.removeGpsStatusListener(listener);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    @RequiresApi(api = 24)
    public boolean addGnssMeasurementsCallbackWithHandler(@NonNull GnssMeasurementsEvent.Callback callback, @Nullable Handler handler) {
        return locationManager.registerGnssMeasurementsCallback(callback, handler);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void requestLocationUpdatesWithLooper(@NonNull String provider, long minTime, float minDistance, @NonNull LocationListener locationListener, Looper looper) {
        // The Looper chooses the thread that receives the listener's callbacks.
        locationManager.requestLocationUpdates(provider, minTime, minDistance, locationListener, looper);
    }

    @Override
    @SuppressLint({"MissingPermission"})
    @RequiresApi(api = 24)
    public boolean addGnssMeasurementsCallback(@NonNull GnssMeasurementsEvent.Callback callback) {
        return locationManager.registerGnssMeasurementsCallback(callback);
    }

    @Override
    @RequiresApi(api = 24)
    public void removeGnssMeasurementsCallback(@NonNull GnssMeasurementsEvent.Callback callback) {
        locationManager.unregisterGnssMeasurementsCallback(callback);
    }
}
