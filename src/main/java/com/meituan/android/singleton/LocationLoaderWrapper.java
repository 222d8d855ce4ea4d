/*
 * Adjusts MtLocationLoaderWrapper so the loaders created through these overloads carry a load
 * config. Overloads that take a config keep a non-null one and replace null with defaults. The
 * other two build the defaults themselves: locationTimeout "15000" and business_id biz_default.
 */
package com.meituan.android.singleton;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.privacy.locate.MtLocationLoaderWrapper;
import com.meituan.android.privacy.locate.lifecycle.Lifecycle;

public class LocationLoaderWrapper extends MtLocationLoaderWrapper {

    public LocationLoaderWrapper(String biz_id, MasterLocator masterLocator, Lifecycle lifecycle) {
        super(biz_id, masterLocator, lifecycle);
    }

    @Override
    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy) {
        // With no config parameter the defaults are always used, and the call goes to the
        // superclass overload that takes a config.
        LoadConfig loadConfig = new LoadConfigImpl();
        loadConfig.set("locationTimeout", String.valueOf(15000));
        loadConfig.set("business_id", "biz_default");
        return super.createLocationLoader(context, strategy, loadConfig);
    }

    @Override
    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config) {
        if (config == null) {
            LoadConfig loadConfig = new LoadConfigImpl();
            loadConfig.set("locationTimeout", String.valueOf(15000));
            loadConfig.set("business_id", "biz_default");
            config = loadConfig;
        }
        // A caller's non-null config is passed on untouched, so no default keys are added to it.
        return super.createLocationLoader(context, strategy, config);
    }

    @Override
    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config, Looper looper) {
        if (config == null) {
            LoadConfig loadConfig = new LoadConfigImpl();
            loadConfig.set("locationTimeout", String.valueOf(15000));
            loadConfig.set("business_id", "biz_default");
            config = loadConfig;
        }
        // Null is handled as in the overload without a looper, and the looper is passed on as
        // given.
        return super.createLocationLoader(context, strategy, config, looper);
    }

    @Override
    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, String businessId) {
        LoadConfig loadConfig = new LoadConfigImpl();
        loadConfig.set("locationTimeout", String.valueOf(15000));
        loadConfig.set("business_id", "biz_default");
        // The caller's businessId is set after the biz_default value for the same business_id key.
        loadConfig.set("business_id", businessId);
        return super.createLocationLoader(context, strategy, loadConfig);
    }
}
