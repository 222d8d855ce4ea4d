/*
 * Lets a developer pin the app's location to fixed coordinates and keep that choice across
 * launches. Process-wide static state (mode, latitude, longitude) is read from CIPStorageCenter by
 * load, and replaced by setCustomLocation or setMtCustomLocation, which also write it back. In
 * custom mode, applyToLocator pushes an MtLocation built from the stored coordinates into the
 * MasterLocator, and on the internal test channel an interceptor hands out the same coordinates.
 * Until load or a setter runs, the fields hold 0, 0 and MODE_DEFAULT.
 */
package com.sankuai.meituan.dev.customLocation;

import android.content.Context;
import android.location.Location;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.locate.LocationConfig;
import com.meituan.android.singleton.MasterLocatorSingleton;

public class MasterLocatorProxy {
    /**
     * Storage keys for the persisted pin; load reads these three keys and both setters write the
     * same three.
     */
    private static final String latitudeKey = "MasterLocatorProxy_latitude";
    private static final String longitudeKey = "MasterLocatorProxy_longitude";
    private static final String customLocationKey = "MasterLocatorProxy_customlocation";

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_CUSTOM = 2;

    /**
     * Holds only MODE_DEFAULT or MODE_CUSTOM, because load normalizes stored values and the
     * setters reject others. It is volatile so that a mode write is visible to readers on other
     * threads, such as the interceptor's isCustomMode check.
     */
    private static volatile int mode;

    private static double latitude;
    private static double longitude;

    /**
     * Builds a platform Location from the current static coordinates with a fixed 10 m accuracy;
     * before anything is loaded or set, this is 0, 0.
     */
    public static Location createLocation() {
        Location location = new Location("mark");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        return location;
    }

    /**
     * Same coordinates as createLocation but as an MtLocation, the type that applyToLocator and
     * the interceptor hand out; each call returns a new object.
     */
    public static MtLocation createMtLocation() {
        MtLocation location = new MtLocation("mark", 0);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // 设置精度为10m
        location.setAccuracy(10f);
        return location;
    }

    /**
     * Restores the persisted pin and applies it. A null context yields no storage, so it returns
     * with state untouched and the locator unchanged.
     */
    public static void load(Context context, MasterLocator masterLocator) {
        CIPStorageCenter storage = getStorage(context);
        if (storage == null) {
            return;
        }
        latitude = storage.getDouble(latitudeKey, 0);
        longitude = storage.getDouble(longitudeKey, 0);
        mode = storage.getInteger(customLocationKey, MODE_DEFAULT);
        // Any nonzero stored mode collapses to custom: a stored 1 becomes MODE_CUSTOM (2), so mode
        // never holds a value outside the two constants.
        if (mode != MODE_DEFAULT) {
            mode = MODE_CUSTOM;
        }
        applyToLocator(masterLocator);
    }

    /**
     * Switches mode and optionally moves the pin, then applies it, then persists it. Values other
     * than MODE_DEFAULT and MODE_CUSTOM are ignored outright, with no state change.
     */
    public static void setCustomLocation(Context context, int customLocation, Location location) {
        if (customLocation != MODE_DEFAULT && customLocation != MODE_CUSTOM) {
            return;
        }
        mode = customLocation;
        // A null location keeps the previous coordinates, so a caller can toggle the mode alone.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        // Applied before persisting, so the change takes effect in memory even when storage turns
        // out to be unavailable below.
        applyToLocator(MasterLocatorSingleton.getMasterLocator());
        // 目前只有内部测试渠道使能
        if ("meituaninternaltest".equals(BaseConfig.channel)) {
            // The interceptor answers requests with the stored coordinates only while custom
            // mode is on, and it is installed when custom mode is turned on.
            if (isCustomMode()) {
                LocationConfig.setLocationInterceptor(new LocationConfig.ILocationInterceptor() {
                    @Override
                    public MtLocation intercept(MtLocation location) {
                        return isCustomMode() ? MasterLocatorProxy.createMtLocation() : location;
                    }
                });
            }
        }
        // Without a context the new state lasts only for this process; a later load restores the
        // last persisted values instead.
        CIPStorageCenter storage = getStorage(context);
        if (storage == null) {
            return;
        }
        storage.setDouble(latitudeKey, latitude);
        storage.setDouble(longitudeKey, longitude);
        // customLocation was validated on entry, so the stored mode equals the in-memory one.
        storage.setInteger(customLocationKey, customLocation);
    }

    /**
     * Twin of setCustomLocation that takes an MtLocation; the validation, update, apply,
     * interceptor and persist steps run in the same order.
     */
    public static void setMtCustomLocation(Context context, int customLocation, MtLocation location) {
        if (customLocation != MODE_DEFAULT && customLocation != MODE_CUSTOM) {
            return;
        }
        mode = customLocation;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        applyToLocator(MasterLocatorSingleton.getMasterLocator());
        // 目前只有内部测试渠道使能
        if ("meituaninternaltest".equals(BaseConfig.channel)) {
            if (isCustomMode()) {
                LocationConfig.setLocationInterceptor(new LocationConfig.ILocationInterceptor() {
                    @Override
                    public MtLocation intercept(MtLocation location) {
                        return isCustomMode() ? MasterLocatorProxy.createMtLocation() : location;
                    }
                });
            }
        }
        CIPStorageCenter storage = getStorage(context);
        if (storage == null) {
            return;
        }
        storage.setDouble(latitudeKey, latitude);
        storage.setDouble(longitudeKey, longitude);
        storage.setInteger(customLocationKey, customLocation);
    }

    /**
     * Only custom mode pushes a location. In default mode the locator receives nothing, so
     * switching custom off does not send it any new value.
     */
    private static void applyToLocator(MasterLocator masterLocator) {
        if (masterLocator == null) {
            return;
        }
        MtLocation location = createMtLocation();
        if (mode == MODE_CUSTOM) {
            masterLocator.setMtLocation(location);
        }
    }

    /**
     * A null context maps to null storage, which load and the setters treat as a reason to skip
     * storage access.
     */
    private static CIPStorageCenter getStorage(Context context) {
        if (context == null) {
            return null;
        }
        return CIPStorageCenter.instance(context, "mtplatform_base", 2);
    }

    public static int getMode() {
        return mode;
    }

    public static boolean isCustomMode() {
        return mode == MODE_CUSTOM;
    }

}
