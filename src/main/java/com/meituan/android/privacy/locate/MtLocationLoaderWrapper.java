package com.meituan.android.privacy.locate;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.BaseLocationStrategy;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.common.locate.loader.LocationStrategy;
import com.meituan.android.privacy.locate.lifecycle.Lifecycle;
import com.meituan.android.privacy.locate.lifecycle.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Builds location loaders for one business (bizId) on a master locator. Loaders built here follow
 * the given lifecycle: they stop loading when it stops and are reset when it is destroyed. Every
 * delivered fix first goes through {@link LocationConfig}'s interceptor.
 */
public class MtLocationLoaderWrapper {

    private final String bizId;
    private final MasterLocator masterLocator;
    /** Loaders built here, held weakly so a loader its caller dropped can be collected. */
    private final Set<MtLocationLoader> loaders =
            Collections.newSetFromMap(new WeakHashMap<MtLocationLoader, Boolean>());
    /** Held here because a lifecycle keeps its listeners only weakly. */
    private final LifecycleListener lifecycleListener = new LifecycleListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
            for (MtLocationLoader loader : snapshot()) {
                if (loader.isStarted()) {
                    loader.stopLoading();
                }
            }
        }

        @Override
        public void onDestroy() {
            for (MtLocationLoader loader : snapshot()) {
                loader.reset();
            }
        }
    };

    public MtLocationLoaderWrapper(String bizId, MasterLocator masterLocator, Lifecycle lifecycle) {
        this.bizId = bizId;
        this.masterLocator = masterLocator;
        if (lifecycle != null) {
            lifecycle.addListener(lifecycleListener);
        }
    }

    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy) {
        return createLocationLoader(context, strategy, (LoadConfig) null);
    }

    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config) {
        return createLocationLoader(context, strategy, config, null);
    }

    /**
     * A null config asks with the wrapper's business id and the default settings; a null looper
     * delivers on the main thread.
     */
    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config, Looper looper) {
        if (context == null) {
            return null;
        }
        if (config == null) {
            config = new LoadConfigImpl();
            config.set("business_id", bizId);
        }
        LocationStrategy locationStrategy = new BaseLocationStrategy();
        locationStrategy.setConfig(config);
        MtLocationLoader loader = new MtLocationLoader(context.getApplicationContext(), masterLocator,
                locationStrategy, looper);
        synchronized (loaders) {
            loaders.add(loader);
        }
        return loader;
    }

    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, String businessId) {
        LoadConfig config = new LoadConfigImpl();
        config.set("business_id", businessId);
        return createLocationLoader(context, strategy, config);
    }

    private List<MtLocationLoader> snapshot() {
        synchronized (loaders) {
            return new ArrayList<>(loaders);
        }
    }

    /**
     * When started, delivers the master locator's latest fix (null when there is none), after the
     * interceptor has seen it.
     */
    private static class MtLocationLoader extends Loader<MtLocation> {
        private final MasterLocator masterLocator;
        private final LocationStrategy strategy;
        private final Handler handler;

        MtLocationLoader(Context context, MasterLocator masterLocator, LocationStrategy strategy, Looper looper) {
            super(context);
            this.masterLocator = masterLocator;
            this.strategy = strategy;
            this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        }

        @Override
        protected void onStartLoading() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isStarted()) {
                        return;
                    }
                    MtLocation location = null;
                    if (masterLocator != null) {
                        Location lastKnown = masterLocator.getLastKnownLocation();
                        if (lastKnown != null) {
                            location = lastKnown instanceof MtLocation ? (MtLocation) lastKnown : new MtLocation(lastKnown);
                        }
                    }
                    LocationConfig.ILocationInterceptor interceptor = LocationConfig.getLocationInterceptor();
                    if (interceptor != null) {
                        location = interceptor.intercept(location);
                    }
                    deliverResult(location);
                }
            });
        }
    }
}
