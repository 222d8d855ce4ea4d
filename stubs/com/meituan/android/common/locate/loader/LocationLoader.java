// Stand-in for the locating SDK's loader, on a location engine: when started it delivers the master
// locator's latest fix (none while the device has none), kept in the SDK's cache, then each newer fix while it stays
// started (checked each second, as a GPS gives fixes, or at the config's longer "deliverInterval"); no
// positioning hardware is driven here.
package com.meituan.android.common.locate.loader;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.cache.LocationCacheProxy;

public class LocationLoader extends Loader<Location> {
    private final MasterLocator masterLocator;
    private final LocationStrategy strategy;
    private final Handler handler;
    private int starts;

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
        final int start = ++starts;
        handler.post(new Runnable() {
            private long delivered = Long.MIN_VALUE;

            @Override
            public void run() {
                if (!isStarted() || start != starts) {
                    return;
                }
                MtLocation location = masterLocator == null ? null : masterLocator.getLastKnownLocation();
                if (location != null && location.getTime() > delivered) {
                    delivered = location.getTime();
                    LocationCacheProxy.getInstance().put(location);
                    deliverResult(location);
                }
                handler.postDelayed(this, Math.max(1000L, interval()));
            }
        });
    }

    private long interval() {
        LoadConfig config = strategy == null ? null : strategy.getConfig();
        String value = config == null ? null : config.get("deliverInterval");
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
