/*
 * Holds the MT, mock and playback location providers, keeps one of them current, and relays that
 * provider's fixes through a dispatcher to listeners. init() has to run first. It builds the
 * provider list, registers an internal listener that pushes each fix into the Navigator,
 * initializes every provider, and subscribes to route calculations so that mock providers receive
 * new paths. selectProvider() makes a provider current by attaching the forwarding listener to it.
 * start() starts only the current provider and falls back to MT if none was chosen, while stop()
 * and destroy() act on every provider.
 */
package com.meituan.sankuai.navisdk.location;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.pos.LocateController;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigationListenerImpl;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.model.NaviGlobalSettings;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocTypeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.location.provider.ILocationProvider;
import com.meituan.sankuai.navisdk.location.provider.IMockLocationProvider;
import com.meituan.sankuai.navisdk.location.provider.MTLocationEngineProviderNew;
import com.meituan.sankuai.navisdk.location.provider.MockLocationProvider;
import com.meituan.sankuai.navisdk.location.provider.NewMockLocationProvider;
import com.meituan.sankuai.navisdk.location.provider.PlaybackLocationProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.SafeUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationManager implements ILocationManager {
    @NonNull
    private final LocationEventDispatcher eventDispatcher = new LocationEventDispatcher();
    /**
     * The provider whose fixes are forwarded; it stays null until selectProvider finds a provider
     * of the requested type.
     */
    private ILocationProvider currentProvider;
    @NonNull
    private final List<ILocationProvider> providers = new ArrayList<>();
    @NonNull
    private final LocationChangeListener forwardingListener = new LocationChangeListener() {
        @Override
        public void onLocationChanged(LocationProviderType locationProviderType, MtLocation mtLocation, CoordinateType coordinateType) {
            eventDispatcher.dispatch(locationProviderType, mtLocation, coordinateType);
        }
    };
    /**
     * Registry used to look up ICommonData, the debugger and the navigation listener adapter; it
     * is also handed to the MT provider.
     */
    @NonNull
    private final CallManager callManager;

    public LocationManager(@NonNull CallManager callManager) {
        this.callManager = callManager;
    }

    /**
     * Null entries are skipped; the list itself is left untouched.
     */
    private void destroyProviders(List<ILocationProvider> list) {
        if (ListUtils.isListEmpty(list)) {
            return;
        }
        for (int i = 0; i < ListUtils.listSize(list); i++) {
            ILocationProvider element = ListUtils.getListElement(list, i);
            if (element != null) {
                element.destroy();
            }
        }
    }

    /**
     * Reads performance-test mode from the global settings held by ICommonData; a missing service
     * or settings object counts as disabled.
     */
    private boolean isPerformanceTestEnabled() {
        ICommonData iCommonData = callManager.get(ICommonData.class);
        if (iCommonData == null) {
            return false;
        }
        NaviGlobalSettings naviGlobalSettings = iCommonData.getNaviGlobalSettings();
        return naviGlobalSettings != null && naviGlobalSettings.isPerformanceTest();
    }

    /**
     * Falls back to GCJ while no provider is current.
     */
    @Override
    public CoordinateType getCoordinateType() {
        ILocationProvider iLocationProvider = this.currentProvider;
        return iLocationProvider != null ? iLocationProvider.getCoordinateType() : CoordinateType.GCJ;
    }

    /**
     * Scans every provider and makes each one whose type matches current, so if two providers
     * share a type the later one wins. With no match, currentProvider keeps its old value.
     * LocateController is told mock mode is on for any type other than MT, even when no provider
     * matched.
     */
    @Override
    public void selectProvider(LocationProviderType locationProviderType) {
        for (int i = 0; i < this.providers.size(); i++) {
            ILocationProvider iLocationProvider = this.providers.get(i);
            if (iLocationProvider != null && SafeUtil.safeEquals(iLocationProvider.getType(), locationProviderType)) {
                this.currentProvider = iLocationProvider;
                iLocationProvider.setLocationListener(this.forwardingListener);
            }
        }
        boolean mockMode = locationProviderType != LocationProviderType.MT;
        LocateController.getInstance().onNaviStateChanged(mockMode);
    }

    /**
     * First stops the current provider, but only if it reports shouldSkipLocation. It then
     * switches back to MT unless MT is already current or performance testing is on; for example,
     * a playback provider stays selected during a performance test. Selecting MT here does not
     * start it.
     */
    @Override
    public void resetToDefaultProvider() {
        ILocationProvider iLocationProvider = this.currentProvider;
        if (iLocationProvider != null && iLocationProvider.shouldSkipLocation()) {
            this.currentProvider.stop();
        }
        ILocationProvider iLocationProvider2 = this.currentProvider;
        if ((iLocationProvider2 == null || iLocationProvider2.getType() != LocationProviderType.MT) && !isPerformanceTestEnabled()) {
            selectProvider(LocationProviderType.MT);
        }
    }

    /**
     * Each call appends three more providers and registers another internal listener. Until it has
     * run, selectProvider and start find nothing to select.
     */
    @Override
    public void init() {
        this.providers.add(new MTLocationEngineProviderNew(this.callManager));
        // The debugger tag use_old_mock_model picks the older mock implementation; otherwise the
        // newer one is added, and either way exactly one mock provider is added per call.
        if(Navigator.getInstance().getDebugger().isTagEnabled("use_old_mock_model")){
            this.providers.add(new MockLocationProvider());
        } else {
            this.providers.add(new NewMockLocationProvider());
        }
        this.providers.add(new PlaybackLocationProvider());
        // The UUID derived from the application context is handed to the location library before
        // any provider is initialized.
        Context appContext = this.callManager.get(ICommonData.class).getApplicationContext();
        AppProxy.setLocationChannel(AppProxy.LocationChannel.MEITUAN);
        LocationUtils.setUuid(DeviceInfoUtil.getUuid(appContext));
        // Internal listener that reports every fix to the debugger and then feeds it into the
        // Navigator, in one of two forms depending on the auto-car setting. removeListener(null)
        // also removes it.
        addListener(new LocationChangeListener() {
            @Override
            public void onLocationChanged(LocationProviderType locationProviderType, MtLocation mtLocation, CoordinateType coordinateType) {
                NaviLocation naviLocation;
                callManager.get(INavigateDebugger.class).getListener().onLocationProviderChanged(locationProviderType, mtLocation);
                // In auto-car mode the fix is rebuilt as a platform Location with the provider
                // name mars, stamped with the current wall-clock time rather than the fix's own
                // time, and passed to setLocation.
                if (Navigator.getInstance().getGlobalSettings().getIsAutoCar()) {
                    Location location = new Location("mars");
                    location.setLatitude(mtLocation.getLatitude());
                    location.setLongitude(mtLocation.getLongitude());
                    location.setSpeed(mtLocation.getSpeed());
                    location.setBearing(mtLocation.getBearing());
                    location.setAltitude(mtLocation.getAltitude());
                    location.setTime(System.currentTimeMillis());
                    location.setAccuracy(mtLocation.getAccuracy());
                    // The vertical, speed and bearing accuracy setters exist only from API 26, so
                    // on older devices the fix is sent without them.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        location.setVerticalAccuracyMeters(mtLocation.getVerticalAccuracyMeters());
                        location.setSpeedAccuracyMetersPerSecond(mtLocation.getSpeedAccuracyMetersPerSecond());
                        location.setBearingAccuracyDegrees(mtLocation.getBearingAccuracyDegrees());
                    }
                    Bundle bundle = new Bundle();
                    // The extras carry sigSourceType, chosen from the provider name, and a fixed
                    // autoGnssCount of 20.
                    bundle.putInt("sigSourceType", location.getProvider() == "mars" || location.getProvider() == "gps" ? 1 : 2);
                    bundle.putInt("autoGnssCount", 20);
                    location.setExtras(bundle);
                    Navigator.getInstance().setLocation(location, coordinateType);
                } else {
                    // Otherwise the fix is wrapped in a NaviLocation. Fixes from the MOCK provider
                    // get loc-type info with type 0 and the mock flag set, while MT and PLAYBACK
                    // fixes pass through unmarked.
                    NaviLocation naviLocation2 = new NaviLocation(mtLocation);
                    if (locationProviderType == LocationProviderType.MOCK) {
                        NaviLocTypeInfo naviLocTypeInfo = new NaviLocTypeInfo();
                        naviLocTypeInfo.setLocType(0);
                        naviLocTypeInfo.setIsMock(true);
                        naviLocation = naviLocation2;
                        naviLocation.setLocTypeInfo(naviLocTypeInfo);
                    } else {
                        naviLocation = naviLocation2;
                    }
                    Navigator.getInstance().updateLocation(naviLocation, coordinateType);
                }
            }
        });
        // Initializes each non-null provider in list order. None of them has a listener yet,
        // because only selectProvider attaches forwardingListener.
        int i = 0;
        while (true) {
            if (i >= this.providers.size()) {
                break;
            }
            ILocationProvider iLocationProvider = this.providers.get(i);
            if (iLocationProvider != null) {
                iLocationProvider.init();
            }
            i++;
        }
        // Each route calculation forwards the path list and the path index (the second argument)
        // to the providers; the third argument is ignored.
        this.callManager.get(NavigationListenerImpl.class).addNavigationListener(new DefaultNavigationListener() {
            @Override
            public void onCalculateRoutePaths(@Nullable List<NaviPath> list, int i, int i2) {
                onRoutesUpdated(list, i);
            }
        });
    }

    /**
     * Only providers that implement IMockLocationProvider receive the paths, whether or not they
     * are current, so a mock provider already has the route when it is later selected.
     */
    public void onRoutesUpdated(List<NaviPath> naviPaths, int pathIndex) {
        for (int i = 0; i < this.providers.size(); i++) {
            ILocationProvider locationProvider = this.providers.get(i);
            if (locationProvider instanceof IMockLocationProvider) {
                ((IMockLocationProvider) locationProvider).setNaviPaths(naviPaths, pathIndex);
            }
        }
    }

    /**
     * Defaults to MT when nothing has been selected. If init has not run or no MT provider exists,
     * currentProvider stays null and nothing starts.
     */
    @Override
    public void start() {
        if (this.currentProvider == null) {
            selectProvider(LocationProviderType.MT);
        }
        ILocationProvider iLocationProvider = this.currentProvider;
        if (iLocationProvider != null) {
            iLocationProvider.start();
        }
    }

    /**
     * Stops every provider, not only the current one, and leaves currentProvider set, so a later
     * start() restarts the same provider.
     */
    @Override
    public void stop() {
        for (int i = 0; i < ListUtils.listSize(this.providers); i++) {
            ILocationProvider element = ListUtils.getListElement(this.providers, i);
            if (element != null) {
                element.stop();
            }
        }
    }

    @Override
    @Nullable
    public ILocationProvider getLocationProvider() {
        return this.currentProvider;
    }

    /**
     * The dispatcher ignores a listener that is already registered.
     */
    @Override
    public void addListener(LocationChangeListener locationChangeListener) {
        this.eventDispatcher.addListener(locationChangeListener);
    }

    /**
     * Destroys each provider but keeps the provider list, the current selection and the listeners
     * in place.
     */
    @Override
    public void destroy() {
        destroyProviders(this.providers);
    }

    @Override
    public LocationProviderType getLocationProviderType() {
        ILocationProvider iLocationProvider = this.currentProvider;
        if (iLocationProvider != null) {
            return iLocationProvider.getType();
        }
        return LocationProviderType.UNKNOWN;
    }

    /**
     * Passing null clears every listener, including the internal Navigator listener that init
     * registers.
     */
    @Override
    public void removeListener(LocationChangeListener locationChangeListener) {
        this.eventDispatcher.removeListener(locationChangeListener);
    }
}
