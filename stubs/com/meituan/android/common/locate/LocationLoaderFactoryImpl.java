// Stand-in for the locating SDK's loader factory: builds loaders on the master locator for a load strategy.
package com.meituan.android.common.locate;

import android.content.Context;
import android.os.Looper;

import com.meituan.android.common.locate.loader.BaseLocationStrategy;
import com.meituan.android.common.locate.loader.LocationLoader;

public class LocationLoaderFactoryImpl implements LocationLoaderFactory {
    private final MasterLocator masterLocator;

    public LocationLoaderFactoryImpl(MasterLocator masterLocator) {
        this.masterLocator = masterLocator;
    }

    public MasterLocator getMasterLocator() {
        return masterLocator;
    }

    public LocationLoader createLocationLoader(Context context, LoadStrategy strategy, LoadConfig config) {
        return createLoader(context, masterLocator, new BaseLocationStrategy(), config);
    }

    public LocationLoader createLocationLoader(Context context, LoadStrategy strategy, LoadConfig config, Looper looper) {
        return createLoader(context, masterLocator, new BaseLocationStrategy(), config, looper);
    }

    protected LocationLoader createLoader(Context context, MasterLocator masterLocator, BaseLocationStrategy strategy, LoadConfig config) {
        strategy.setConfig(config);
        return new LocationLoader(context, masterLocator, strategy);
    }

    protected LocationLoader createLoader(Context context, MasterLocator masterLocator, BaseLocationStrategy strategy, LoadConfig config, Looper looper) {
        strategy.setConfig(config);
        return new LocationLoader(context, masterLocator, strategy, looper);
    }
}
