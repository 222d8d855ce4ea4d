/*
 * Loads pages through a PageIterator and can pass each result through a LocationRelatedCalculator
 * with the latest known location. The first load fetches through the iterator. Later loads
 * recompute from the iterator's held data instead of fetching again; one such reload follows a
 * location that has moved far enough. Locations arrive through an optional location loader, whose
 * listener is detached after one location or on stop.
 */
package com.sankuai.android.spawn.task;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import android.support.v4.content.ConcurrentTask;
import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.sankuai.android.spawn.SpawnBaseConfig;
import com.sankuai.android.spawn.utils.DistanceFormat;
import com.sankuai.model.Request;
import com.sankuai.model.pager.PageIterator;

import java.io.IOException;
import java.util.concurrent.Executor;

@Deprecated
public class PageLoader<D> extends AbstractModelLoader<D> {
    public interface LocationRelatedCalculator<D> {
        D calculate(D data, Location location);
    }

    private boolean initialLoadDone;
    private final Handler handler = new Handler();
    private final PageIterator<D> pageIterator;
    private final LocationRelatedCalculator<D> calculator;
    private Location lastLocation;
    private final boolean useCache;
    Loader<Location> locationLoader;
    /**
     * When run, it detaches the location listener. onLocationReceived and onStopLoading do the
     * same after removing any pending posting of this task.
     */
    private Runnable stopLocationTask = new Runnable() {
        public void run() {
            if (locationLoader != null) {
                locationLoader.unregisterListener(locationListener);
                locationLoader = null;
            }
        }
    };
    Loader.OnLoadCompleteListener locationListener = new Loader.OnLoadCompleteListener<Location>() {
        @Override
        public void onLoadComplete(Loader<Location> location, Location data) {
            onLocationReceived(data);
        }
    };

    LocationLoaderFactory locationLoaderFactory;

    public PageLoader(Context ctx, LocationRelatedCalculator<D> calculator, Location lastLocation, boolean useCache,
            PageIterator<D> pageIterator) {
        this(ctx, calculator, lastLocation, useCache, pageIterator, null);
    }

    public PageLoader(Context ctx, LocationRelatedCalculator<D> calculator, Location lastLocation, boolean useCache,
            PageIterator<D> pageIterator, String cacheKey) {
        super(ctx);
        this.calculator = calculator;
        this.pageIterator = pageIterator;
        this.locationLoaderFactory = SpawnBaseConfig.getLocationLoaderFactory();
        this.lastLocation = lastLocation;
        this.useCache = useCache;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
    }

    private void onLocationReceived(Location location) {
        // The first location is always taken. After that, a new location replaces lastLocation
        // only when DistanceFormat.getDistance from it exceeds 100, and onContentChanged then
        // requests a reload that recomputes with it.
        if (this.lastLocation == null
                || DistanceFormat.getDistance(location.getLatitude(), location.getLongitude(), lastLocation) > 100.0F) {
            this.lastLocation = location;
            onContentChanged();
        }
        // The listener is dropped after each delivered location, moved or not, so each
        // registration handles one location.
        handler.removeCallbacks(stopLocationTask);
        if (locationLoader != null) {
            locationLoader.unregisterListener(locationListener);
            locationLoader = null;
        }
    }

    @Override
    protected void onStopLoading() {
        handler.removeCallbacks(stopLocationTask);
        if (locationLoader != null) {
            locationLoader.unregisterListener(locationListener);
            locationLoader = null;
        }
        super.onStopLoading();
    }

    @Override
    protected Executor r() {
        // An iterator whose origin is LOCAL runs on ConcurrentTask.b. Every other origin runs on
        // ConcurrentTask.a.
        if (pageIterator.g() == Request.Origin.LOCAL) {
            return ConcurrentTask.b;
        } else {
            return ConcurrentTask.a;
        }
    }

    @Override
    protected D loadData() throws IOException {
        // getException still holds the previous load's exception here, because AbstractModelLoader
        // resets it only after loadData returns. An earlier failure therefore makes this call
        // return null.
        if (initialLoadDone) {
            return getException() == null && pageIterator.d() != null ? calculator.calculate(pageIterator.d(),
                    this.lastLocation) : null;
        } else {
            initialLoadDone = true;
            D result = pageIterator.h();
            // Without a calculator or a known location, the first page is returned unchanged.
            if (calculator != null && this.lastLocation != null) {
                result = calculator.calculate(result, this.lastLocation);
            }
            return result;
        }
    }

    public PageIterator<D> getPageIterator() {
        return pageIterator;
    }
}
