/*
 * Builds location loaders on one master locator, fills in this wrapper's business id when the
 * caller's config has none, and records every non-null loader it hands out. When a lifecycle is
 * passed to the constructor, a listener registered on it walks the recorded loaders: stop stops
 * their loading, and destroy abandons them and empties the record. The createLoader variants
 * return the same loaders typed as Loader<Location>, so both families share the record and the
 * lifecycle handling.
 */
package com.meituan.android.privacy.locate;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.LocationLoaderFactoryImpl;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.privacy.locate.lifecycle.Lifecycle;
import com.meituan.android.privacy.locate.lifecycle.LifecycleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes location loaders on a master locator for one business id. When bound to a lifecycle,
 * its loaders stop with it: they stop loading on stop and are abandoned on destroy.
 */
public class MtLocationLoaderWrapper {
    private final String bizId;
    private final MasterLocator masterLocator;
    /**
     * Every non-null loader returned by the create methods, added by keep. As a copy-on-write
     * list, the loops in onStop and onDestroy iterate over a snapshot, and a loader added during a
     * loop doesn't disturb it.
     */
    private final List<Loader<?>> loaders = new CopyOnWriteArrayList<>();
    // The lifecycle holds its listeners weakly: this reference keeps ours alive with the wrapper.
    private LifecycleListener lifecycleListener;

    /**
     * With a null lifecycle no listener is made, so nothing in this class ever stops or abandons
     * the recorded loaders.
     */
    public MtLocationLoaderWrapper(String bizId, MasterLocator masterLocator, @Nullable Lifecycle lifecycle) {
        this.bizId = bizId;
        this.masterLocator = masterLocator;
        if (lifecycle != null) {
            lifecycleListener = new LifecycleListener() {
                // Start does nothing, so loaders stopped on an earlier stop are not started again
                // here.
                @Override
                public void onStart() {
                }

                @Override
                public void onStop() {
                    // Stops loading on every recorded loader but keeps them recorded, so a later
                    // destroy still reaches them.
                    for (Loader<?> loader : loaders) {
                        loader.stopLoading();
                    }
                }

                @Override
                public void onDestroy() {
                    // Abandons each loader, then clears the record so the wrapper no longer
                    // references them; a loader created after this is recorded again.
                    for (Loader<?> loader : loaders) {
                        loader.abandon();
                    }
                    loaders.clear();
                }
            };
            // Registered at construction only, so a wrapper follows just the lifecycle it was
            // built with; with ApplicationLifecycle this call only triggers onStart, which does
            // nothing.
            lifecycle.addListener(lifecycleListener);
        }
    }

    /**
     * A wrapper for bizId on masterLocator, following lifecycle when one is given.
     */
    public static MtLocationLoaderWrapper create(@Nullable Lifecycle lifecycle, String bizId, MasterLocator masterLocator) {
        return new MtLocationLoaderWrapper(bizId, masterLocator, lifecycle);
    }

    public String getBizId() {
        return bizId;
    }

    /**
     * Starts from an empty config, so withBiz fills in this wrapper's bizId.
     */
    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy) {
        return createLocationLoader(context, strategy, new LoadConfigImpl());
    }

    /**
     * The caller's businessId goes into the config first and so wins over the wrapper's bizId:
     * with bizId "b1" and businessId "b2", the loader gets "b2".
     */
    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, String businessId) {
        LoadConfig config = new LoadConfigImpl();
        config.set("business_id", businessId);
        return createLocationLoader(context, strategy, config);
    }

    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config) {
        // A null context or masterLocator yields null and records nothing.
        if (context == null || masterLocator == null) {
            return null;
        }
        // A fresh factory wraps masterLocator on each call; keep records the loader unless the
        // factory returned null.
        return keep(new LocationLoaderFactoryImpl(masterLocator).createLocationLoader(context, strategy, withBiz(config)));
    }

    /**
     * Same as the three-argument form, except that the factory also receives the looper.
     */
    @Nullable
    public Loader<MtLocation> createLocationLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config, Looper looper) {
        if (context == null || masterLocator == null) {
            return null;
        }
        return keep(new LocationLoaderFactoryImpl(masterLocator).createLocationLoader(context, strategy, withBiz(config), looper));
    }

    /**
     * The same loaders, delivering plain {@link Location}s.
     */
    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Loader<Location> createLoader(Context context, LocationLoaderFactory.LoadStrategy strategy) {
        // A raw cast of the same loader object: nothing is converted, and it is the one recorded
        // in loaders.
        return (Loader) createLocationLoader(context, strategy);
    }

    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Loader<Location> createLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, String businessId) {
        return (Loader) createLocationLoader(context, strategy, businessId);
    }

    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Loader<Location> createLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config) {
        return (Loader) createLocationLoader(context, strategy, config);
    }

    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Loader<Location> createLoader(Context context, LocationLoaderFactory.LoadStrategy strategy, LoadConfig config, Looper looper) {
        return (Loader) createLocationLoader(context, strategy, config, looper);
    }

    /**
     * Never returns null, because a null config is replaced by a new LoadConfigImpl. A config
     * passed in is changed in place, not copied.
     */
    private LoadConfig withBiz(LoadConfig config) {
        if (config == null) {
            config = new LoadConfigImpl();
        }
        // An id already in the config is kept. bizId is written only when the config has none and
        // bizId isn't null, so when both are null the key stays unset.
        if (config.get("business_id") == null && bizId != null) {
            config.set("business_id", bizId);
        }
        return config;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Loader<MtLocation> keep(Loader loader) {
        // A null loader from the factory is passed through without being recorded.
        if (loader == null) {
            return null;
        }
        // Unchecked cast: the factory returns a raw Loader, typed here as delivering MtLocation.
        Loader<MtLocation> typed = (Loader<MtLocation>) loader;
        loaders.add(typed);
        return typed;
    }
}
