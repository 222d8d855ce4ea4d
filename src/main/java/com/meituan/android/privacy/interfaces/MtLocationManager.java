/*
 * Mirrors LocationManager. It covers update requests by provider or Criteria with a listener,
 * Looper or PendingIntent, single updates, the last known location, GPS and GNSS status and
 * measurements, NMEA listeners and provider queries. Each add or register method has a matching
 * remove or unregister method. Several listener forms are marked for API 24, and isLocationEnabled
 * for API 28.
 */
package com.meituan.android.privacy.interfaces;

import android.app.PendingIntent;
import android.location.Criteria;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.List;

/**
 * Location reads and listener registrations need Locate.once. Provider listing, enablement checks
 * and most remove calls need none, though removeUpdates does.
 */
public interface MtLocationManager {
    /**
     * minTime is in milliseconds and minDistance in meters; together they throttle how often the
     * listener is called.
     */
    @RequiresPermission("Locate.once")
    void requestLocationUpdates(@NonNull String provider, long minTime, float minDistance,
                                @NonNull LocationListener listener);

    /**
     * Same as requestLocationUpdates, with callbacks run on the given Looper's thread.
     */
    @RequiresPermission("Locate.once")
    void requestLocationUpdatesWithLooper(@NonNull String provider, long minTime, float minDistance,
                                          @NonNull LocationListener listener, Looper looper);

    /**
     * PendingIntent forms deliver locations by firing the intent rather than calling a listener,
     * so no Looper is involved; the Criteria form lets the platform pick the provider.
     */
    @RequiresPermission("Locate.once")
    void requestLocationUpdatesByProviderIntent(@NonNull String provider, long minTime, float minDistance,
                                                @NonNull PendingIntent intent);

    @RequiresPermission("Locate.once")
    void requestLocationUpdatesByCriteriaIntent(long minTime, float minDistance, @NonNull Criteria criteria,
                                                @NonNull PendingIntent intent);

    /**
     * Stops updates for a listener passed to a requestLocationUpdates or requestSingleUpdate form.
     */
    @RequiresPermission("Locate.once")
    void removeUpdates(LocationListener listener);

    @RequiresPermission("Locate.once")
    void requestSingleUpdateByProviderIntent(@NonNull String provider, @NonNull PendingIntent intent);

    @RequiresPermission("Locate.once")
    void requestSingleUpdate(@NonNull String provider, @NonNull LocationListener listener, @Nullable Looper looper);

    @RequiresPermission("Locate.once")
    void requestSingleUpdateByCriteria(@NonNull Criteria criteria, @NonNull LocationListener listener, @Nullable Looper looper);

    @RequiresPermission("Locate.once")
    void requestSingleUpdateIntent(@NonNull Criteria criteria, @NonNull PendingIntent intent);

    @RequiresPermission("Locate.once")
    boolean addGpsStatusListener(GpsStatus.Listener listener);

    /**
     * Pass a previous GpsStatus to refill it, or null to get a new object.
     */
    @RequiresPermission("Locate.once")
    GpsStatus getGpsStatus(@Nullable GpsStatus status);

    List<String> getAllProviders();

    boolean isProviderEnabled(@NonNull String provider);

    @Nullable
    @RequiresPermission("Locate.once")
    Location getLastKnownLocation(String provider);

    /**
     * Sends a provider-specific command with optional extras, and carries no permission label.
     */
    boolean sendExtraCommand(@NonNull String provider, @NonNull String command, @Nullable Bundle extras);

    @RequiresPermission("Locate.once")
    boolean addLegacyNmeaListener(GpsStatus.NmeaListener listener);

    void removeLegacyNmeaListener(GpsStatus.NmeaListener listener);

    @RequiresApi(api = 24)
    @RequiresPermission("Locate.once")
    void addNmeaMessageListener(@NonNull OnNmeaMessageListener listener);

    @RequiresApi(api = 24)
    void removeNmeaMessageListener(@NonNull OnNmeaMessageListener listener);

    @RequiresApi(api = 24)
    @RequiresPermission("Locate.once")
    void addNmeaMessageListenerWithHandler(@NonNull OnNmeaMessageListener listener, @NonNull Handler handler);

    /**
     * Both the Handler-less form and the Handler form below return a boolean and are undone by
     * removeGnssMeasurementsCallback.
     */
    @RequiresApi(api = 24)
    @RequiresPermission("Locate.once")
    boolean addGnssMeasurementsCallback(@NonNull GnssMeasurementsEvent.Callback callback);

    @RequiresApi(api = 24)
    void removeGnssMeasurementsCallback(@NonNull GnssMeasurementsEvent.Callback callback);

    @RequiresApi(api = 24)
    @RequiresPermission("Locate.once")
    void registerGnssStatusCallback(@NonNull GnssStatus.Callback callback);

    @RequiresApi(api = 24)
    void unregisterGnssStatusCallback(@NonNull GnssStatus.Callback callback);

    @RequiresApi(api = 28)
    boolean isLocationEnabled();

    void removeGpsStatusListener(GpsStatus.Listener listener);

    /**
     * With enabledOnly true, only enabled providers are considered.
     */
    String getBestProvider(@NonNull Criteria criteria, boolean enabledOnly);

    void removeTestProvider(String name);

    @RequiresApi(api = 24)
    @RequiresPermission("Locate.once")
    boolean addGnssMeasurementsCallbackWithHandler(@NonNull GnssMeasurementsEvent.Callback callback, @Nullable Handler handler);
}
