/*
 * Keeps process-wide static providers for a geocoder, a location loader factory, a master locator
 * and a user-locked exception handler. Setters install a provider and getters ask it for its
 * lazily built instance. A getter returns null while no provider is set, so any setter must run
 * before code that reads it, such as BaseFragment.onCreate, which reads the handler.
 */
package com.sankuai.android.spawn;

import com.meituan.android.common.locate.GeoCoder;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocator;
import com.sankuai.android.spawn.utils.IUserLockedExceptionHandler;

public class SpawnBaseConfig {
    public static boolean enabled = true;
    public static final String apiKey = "YOUR_API_KEY";
    private static SpawnSingletonProvider<IUserLockedExceptionHandler> userLockedExceptionHandlerProvider;
    private static SpawnSingletonProvider<GeoCoder> geoCoderProvider;
    private static SpawnSingletonProvider<MasterLocator> masterLocatorProvider;
    private static SpawnSingletonProvider<LocationLoaderFactory> locationLoaderFactoryProvider;

    public static GeoCoder getGeoCoder() {
        // The field is read once into a local so the null check and get() use the same provider
        // even if a setter replaces it meanwhile.
        SpawnSingletonProvider<GeoCoder> provider = geoCoderProvider;
        return provider == null ? null : provider.get();
    }

    public static LocationLoaderFactory getLocationLoaderFactory() {
        SpawnSingletonProvider<LocationLoaderFactory> provider = locationLoaderFactoryProvider;
        return provider == null ? null : provider.get();
    }

    public static MasterLocator getMasterLocator() {
        SpawnSingletonProvider<MasterLocator> provider = masterLocatorProvider;
        return provider == null ? null : provider.get();
    }

    public static IUserLockedExceptionHandler getUserLockedExceptionHandler() {
        SpawnSingletonProvider<IUserLockedExceptionHandler> provider = userLockedExceptionHandlerProvider;
        return provider == null ? null : provider.get();
    }

    /**
     * Replacing a provider leaves instances already handed out untouched; the next getter call
     * builds a new instance through the new provider.
     */
    public static void setGeoCoderProvider(SpawnSingletonProvider<GeoCoder> provider) {
        geoCoderProvider = provider;
    }

    public static void setLocationLoaderFactoryProvider(SpawnSingletonProvider<LocationLoaderFactory> provider) {
        locationLoaderFactoryProvider = provider;
    }

    public static void setMasterLocatorProvider(SpawnSingletonProvider<MasterLocator> provider) {
        masterLocatorProvider = provider;
    }

    public static void setUserLockedExceptionHandlerProvider(SpawnSingletonProvider<IUserLockedExceptionHandler> provider) {
        userLockedExceptionHandlerProvider = provider;
    }

    // Lazily creates the instance once, using double-checked locking.
    public static abstract class SpawnSingletonProvider<T> {

        /**
         * Volatile is what lets the unlocked first read in get() see a fully built object that
         * another thread published.
         */
        private volatile T value;

        public T get() {
            // If create() returns null the value stays null, so create() runs again on every later
            // call.
            if (value == null) {
                synchronized (this) {
                    if(value == null) {
                        value = create();
                    }
                }
            }
            return value;
        }

        /**
         * Runs under this provider's lock, at most once per provider as long as it returns
         * non-null.
         */
        abstract protected T create();
    }

}
