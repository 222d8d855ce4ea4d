/*
 * Gates requests on runtime permission, then delegates to two singletons: a locator manager for
 * the main provider and one for the system provider. One-shot requests check one-time permission.
 * Continuous locating checks continuous permission and then starts both managers, and the stop
 * calls halt both. Distance and interval go to a shared configuration singleton.
 */
package com.sankuai.saas.foundation.location.locator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.sankuai.saas.foundation.location.LocationReporter;
import com.sankuai.saas.foundation.location.LocationService;
import com.sankuai.saas.foundation.location.model.EMPLocation;
import com.sankuai.saas.foundation.location.permission.LocationPermission;
import com.sankuai.saas.foundation.location.utils.Constants;
import com.sankuai.saas.foundation.location.utils.LocationConfigurationImpl;
import com.sankuai.saas.framework.service.ABundleService;

import rx.Observable;

public class LocationServiceImpl extends ABundleService implements LocationService {
    @Override
    public Observable<EMPLocation> getLocation() {
        // Permission is checked first; flatMap then swaps in the async fix when granted. On a
        // refusal, subscribers receive the placeholder EMPLocation(-1) instead of an error.
        return LocationPermission.getInstance().checkOnceLocationPermission().flatMap(granted -> {
            if (granted) {
                return LocatorManager.getInstance().getLocationAsync();
            } else {
                return Observable.just(new EMPLocation(-1));
            }
        });
    }

    @NonNull
    @Override
    public EMPLocation getLocationDirect() {
        MtLocation location = LocatorManager.getInstance().getLocation();
        // When the manager holds no location, EMPLocation(-2) is returned, which sets this case
        // apart from the -1 of a denied async request.
        return location != null ? new EMPLocation(location) : new EMPLocation(-2);

    }

    @Override
    public void setConfig(@Nullable Long distanceMeters, @Nullable Long timeMils) {
        // Nulls are passed through as given; what they do is decided by the configuration setters.
        LocationConfigurationImpl.getInstance().setMinDistance(distanceMeters).setGpsInterval(timeMils);
    }

    @Override
    public void startLocating(@Nullable Long distanceMeters, @Nullable Long timeMils, LocationReporter<EMPLocation> reporter, LocationReporter<EMPLocation> systemlocationReporter) {
        // Subscribes at once and keeps no handle, so a start cannot be cancelled here.
        // Configuration is applied only after permission is granted and before either manager
        // starts.
        LocationPermission.getInstance().checkContinuousLocationPermission().subscribe(granted -> {
            if (granted) {
                LocationConfigurationImpl.getInstance().setMinDistance(distanceMeters).setGpsInterval(timeMils);
                LocatorManager.getInstance().startLocating(reporter);
                SystemLocatorManager.getInstance().startLocating(systemlocationReporter);
            } else {
                // On a refusal only the main reporter is told, with type 3; the system reporter is
                // not notified.
                if (reporter != null) {
                    //没有权限
                    reporter.reportLocationException(3);
                }
            }
        });
    }

    @Override
    public void stopLocating(String endtime) {
        // Both managers receive the same end time.
        LocatorManager.getInstance().stopLocating(endtime);
        SystemLocatorManager.getInstance().stopLocating(endtime);
    }

    @Override
    public void startLocating(LocationReporter<EMPLocation> reporter, LocationReporter<EMPLocation> systemlocationReporter) {
        // Same as the other overload, but keeps the current distance and interval settings.
        LocationPermission.getInstance().checkContinuousLocationPermission().subscribe(granted -> {
            if (granted) {
                LocatorManager.getInstance().startLocating(reporter);
                SystemLocatorManager.getInstance().startLocating(systemlocationReporter);
            } else {
                if (reporter != null) {
                    //没有权限
                    reporter.reportLocationException(3);
                }
            }
        });
    }

    @Override
    public void stopLocating() {
        LocatorManager.getInstance().stopLocating();
        SystemLocatorManager.getInstance().stopLocating();
    }

    @Override
    public Loader<MtLocation> createLoader(LocationLoaderFactory.LoadStrategy loadStrategy, LoadConfigImpl loadConfig) {
        return LocatorManager.getInstance().createLoader(loadStrategy, loadConfig);
    }

    @Override
    public String getLocateAuthKey() {
        return Constants.sdkSecret;
    }

}
