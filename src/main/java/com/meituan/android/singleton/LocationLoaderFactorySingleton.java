/*
 * Builds location loaders on top of the shared MasterLocator. The deprecated factory getter
 * returns a LocationLoaderFactoryWithAnalyse. Its loaders are AnalyseLocationLoader instances that
 * fill in a default load config when none is given. On the internal test channel with custom mode
 * on, they also deliver a location from MasterLocatorProxy in place of the located one. The two
 * wrapper methods instead create a new LocationLoaderWrapper for a business id, with or without a
 * lifecycle.
 */
package com.meituan.android.singleton;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.meituan.android.base.BaseConfig;
import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.loader.BaseLocationStrategy;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.common.locate.loader.LocationLoader;
import com.meituan.android.common.locate.loader.LocationStrategy;
import com.meituan.android.privacy.locate.MtLocationLoaderWrapper;
import com.meituan.android.privacy.locate.lifecycle.Lifecycle;
import com.sankuai.meituan.dev.customLocation.MasterLocatorProxy;

public class LocationLoaderFactorySingleton {
    private static final LazySingletonProvider<LocationLoaderFactory> locationLoaderFactoryProvider = new LazySingletonProvider<LocationLoaderFactory>() {
        @Override
        protected LocationLoaderFactory createInstance() {
            return new LocationLoaderFactoryWithAnalyse(MasterLocatorSingleton.getMasterLocator());
        }
    };


    static class AnalyseLocationLoader extends LocationLoader {

        public AnalyseLocationLoader(Context context, MasterLocator masterLocator, LocationStrategy locationStrategy) {
            super(context, masterLocator, locationStrategy);
        }

        public AnalyseLocationLoader(Context context, MasterLocator masterLocator, LocationStrategy locationStrategy, Looper looper) {
            super(context, masterLocator, locationStrategy, looper);
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
        }

        @Override
        public void deliverResult(Location data) {
            // Both conditions are needed: BaseConfig.channel must equal the test channel name
            // exactly, and MasterLocatorProxy must be in custom mode. Otherwise the delivered data
            // passes through unchanged, null included.
            boolean validTestChannel = "meituaninternaltest".equals(BaseConfig.channel) && MasterLocatorProxy.isCustomMode();
            super.deliverResult(validTestChannel ? MasterLocatorProxy.createLocation() : data);
        }
    }

    static class LocationLoaderFactoryWithAnalyse extends LocationLoaderFactoryImpl {
        @Override
        protected LocationLoader createLoader(Context context, MasterLocator masterLocator, BaseLocationStrategy strategy, LoadConfig config) {
            // A missing config becomes one with locationTimeout set to "15000" and business_id set
            // to biz_default. The strategy gets the config before the loader is built, so the
            // loader starts with it in place.
            if(config == null){
                LoadConfig loadConfig = new LoadConfigImpl();
                loadConfig.set("locationTimeout",String.valueOf(15000));
                loadConfig.set("business_id","biz_default");
                config = loadConfig;
            }
            strategy.setConfig(config);
            // The application context is passed so the loader does not keep the caller's context,
            // such as an activity, reachable.
            return new AnalyseLocationLoader(context.getApplicationContext(), masterLocator, strategy);
        }

        @Override
        protected LocationLoader createLoader(Context context, MasterLocator masterLocator, BaseLocationStrategy strategy, LoadConfig config, Looper looper) {
            if(config == null){
                LoadConfig loadConfig = new LoadConfigImpl();
                loadConfig.set("locationTimeout",String.valueOf(15000));
                loadConfig.set("business_id","biz_default");
                config = loadConfig;
            }
            strategy.setConfig(config);
            // Unlike the overload without a looper, a failure while building the loader here
            // yields null instead of an exception, so callers of this variant must handle a null
            // loader.
            try {
                return new AnalyseLocationLoader(context.getApplicationContext(), masterLocator, strategy, looper);
            } catch (Exception e) {
                return null;
            }
        }

        public LocationLoaderFactoryWithAnalyse(MasterLocator masterLocator) {
            super(masterLocator);
        }
    }


    @Deprecated
    public static LocationLoaderFactory getLocationLoaderFactory() {
        return locationLoaderFactoryProvider.get();
    }

    /**
     * Each call creates a new wrapper; only the master locator is shared between wrappers.
     */
    public static MtLocationLoaderWrapper createLocationLoaderWrapper(Lifecycle lifecycle, String bizId){
        return new LocationLoaderWrapper(bizId, MasterLocatorSingleton.getMasterLocator(), lifecycle);
    }

    /**
     * Same as createLocationLoaderWrapper, but the wrapper gets a null lifecycle.
     */
    public static MtLocationLoaderWrapper createLocationLoaderWrapperWithoutLifecycle(String bizId){
        return new LocationLoaderWrapper(bizId, MasterLocatorSingleton.getMasterLocator(), null);
    }
}
