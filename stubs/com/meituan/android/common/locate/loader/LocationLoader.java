// Stand-in for the locating SDK's loader, on a location engine: when started it delivers the master
// locator's latest fix (null when there is none), kept in the SDK's cache; no positioning hardware is driven here.
package com.meituan.android.common.locate.loader;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.Loader;

import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.cache.LocationCacheProxy;

public class LocationLoader extends Loader<Location> {
    private final MasterLocator masterLocator;
    private final LocationStrategy strategy;
    private final Handler handler;

    public LocationLoader(Context context, MasterLocator masterLocator, LocationStrategy locationStrategy) {
        this(context, masterLocator, locationStrategy, Looper.getMainLooper());
    }

    public LocationLoader(Context context, MasterLocator masterLocator, LocationStrategy locationStrategy, Looper looper) {
        super(context);
        this.masterLocator = masterLocator;
        this.strategy = locationStrategy;
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public LocationStrategy getStrategy() {
        return strategy;
    }

    @Override
    protected void onStartLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isStarted()) {
                    MtLocation location = masterLocator == null ? null : masterLocator.getLastKnownLocation();
                    LocationCacheProxy.getInstance().put(location);
                    deliverResult(location);
                }
            }
        });
    }
}
