/*
 * Feeds device positions from the platform location SDK into navigation as the MT provider. init
 * builds one MasterLocator, configures the LocateController singleton with city, uuid and an
 * upload flag, and creates a navigation loader when auto reroute is on. start registers
 * locateListener with the controller; its fixes are written into shared common data and checked
 * once for staleness. The loader's fixes go only to playback recording, and only while navigating
 * with MT as the active provider. stop unregisters the listener and stops the loader, and destroy
 * just calls stop.
 */
package com.meituan.sankuai.navisdk.location.provider;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MTLocationPurpose;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.common.pos.ILocateListener;
import com.meituan.android.common.pos.LocateController;
import com.meituan.android.common.pos.LocationInfoData;
import com.meituan.sankuai.map.navi.naviengine.NaviEngine;
import com.meituan.sankuai.map.navi.naviengine.model.LocTypeInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviLatLng;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.CommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.constant.NaviConstants;
import com.meituan.sankuai.navisdk.infrastructure.ICommonCallback;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.StatisticEntity;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.location.CoordinateType;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.location.LocationChangeListener;
import com.meituan.sankuai.navisdk.playback.GatherPlayback;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LocationLoaderProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.MasterLocatorSingletonProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.MtLocationLoaderWrapperProxy;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.utils.EnvUtils;
import com.meituan.sankuai.navisdk.utils.InitManagerUtils;
import com.sankuai.andytools.LogUtils;

/**
 * MT 定位
 */
public class MTLocationEngineProviderNew implements ILocationProvider {

    private static final String TAG = "MTLocationEngineProviderNew";

    /**
     * Set after the first stale fix is reported and never reset, so each instance sends at most
     * one stale-location report.
     */
    private boolean monitorReported = false;
    private LocateController locateController;
    /**
     * Stays null until startLoader succeeds, which needs auto reroute on and a loader wrapper;
     * start retries creation while it is null.
     */
    private LocationLoaderProxy loader;
    /**
     * Built lazily from masterLocator and reused afterwards.
     */
    private MtLocationLoaderWrapperProxy loaderWrapper;
    private MasterLocator masterLocator;
    @NonNull
    private final CallManager callManager;
    @NonNull
    private final ILocateListener locateListener = new ILocateListener() {
        @Override
        public void onLocated(LocationInfoData locationInfoData) {
            // Every fix is stored in common data first, then considered for the one-time staleness
            // report.
            callManager.get(CommonData.CommonDataEditor.class).setLocationInfo(locationInfoData);
            recordMonitor(locationInfoData);
        }
    };

    public MTLocationEngineProviderNew(CallManager callManager) {
        this.callManager = callManager;
    }

    /**
     * Returns null when Navigator has no InfoProvider; otherwise whatever key the provider holds,
     * which may be empty.
     */
    private String getAuthKey() {
        InfoProvider infoProvider = Navigator.getInstance().getInfoProvider();
        if (infoProvider == null) {
            return null;
        } else {
            return infoProvider.getLocAuthorKey();
        }
    }

    /**
     * A null or empty key yields defaultKey, so "" and null are treated alike.
     */
    private String getAuthKeyOrDefault(@NonNull String defaultKey) {
        String key = this.getAuthKey();
        return TextUtils.isEmpty(key) ? defaultKey : key;
    }

    private void ensureLoaderWrapper() {
        // Does nothing before a MasterLocator exists, so a loader can only be made after init has
        // created one.
        if (this.masterLocator != null && this.loaderWrapper == null) {
            this.loaderWrapper = MtLocationLoaderWrapperProxy
                    .withLifecycle(null, NaviConstants.bizToken, this.masterLocator);
        }
    }

    private void initLocateController() {
        NaviEngine naviEngine = callManager.get(INaviTbt.class).getNaviEngine();
        locateController = LocateController.getInstance();
        // City id and name are set on the controller before LocateController.init runs.
        locateController.setCityId(InitManagerUtils.getCityId(callManager.get(InitManager.class)));
        locateController.setCityName(InitManagerUtils.getLocateCity(callManager.get(InitManager.class)));
        LocateController.init(NaviInit.getContext(), naviEngine);
        InitManager initManager = callManager.get(InitManager.class);
        if (initManager != null) {
            // The uuid arrives through a callback that may run after this method returns, so the
            // controller can briefly have no uuid.
            initManager.getUuidAsync(new ICommonCallback<String, Void>() {
                @Override
                public Void convert(String s) {
                    locateController.setUuid(s);
                    return null;
                }
            });
        }
        // Upload is on only for cloud test; a missing InitManager or InfoProvider gives false.
        locateController.setUploadEnabled(isCloudTest());
        if (masterLocator != null) {
            // Skipped when no locator exists, leaving the controller without one.
            locateController.initWithMasterLocator(masterLocator);
        }
    }

    private MasterLocator createMasterLocator(Context context) {
        // Outside the SDK and example packages it tries the shared singleton with the configured
        // auth key, falling back to a fresh locator with the fixed key when the singleton is null
        // or any Throwable is thrown; inside those packages it always creates one directly.
        if (!EnvUtils.isSdkOrExamplePackage()) {
            try {
                MasterLocatorSingletonProxy.setAuthKey(getAuthKeyOrDefault("YOUR_LOCATION_AUTH_KEY"));
                MasterLocator locator = MasterLocatorSingletonProxy.getInstance();
                return (locator == null) ? AppProxy.createMasterLocator(context, "YOUR_LOCATION_AUTH_KEY", 1)
                    : locator;
            } catch (Throwable t) {
                return AppProxy.createMasterLocator(context, "YOUR_LOCATION_AUTH_KEY", 1);
            }
        }
        return AppProxy.createMasterLocator(context, "YOUR_LOCATION_AUTH_KEY", 1);
    }

    private boolean isCloudTest() {
        InitManager initManager = callManager.get(InitManager.class);
        // Both lookups fail soft: any missing link gives false rather than an exception.
        if (initManager == null) {
            return false;
        }
        InfoProvider infoProvider = initManager.getInfoProvider();
        if (infoProvider == null) {
            return false;
        }
        return infoProvider.isCloudTest();
    }

    private void recordMonitor(LocationInfoData locationInfoData) {
        if (monitorReported) {
            return;
        }
        // A null payload or null locationInfo is ignored without setting the flag, so later fixes
        // are still checked.
        if (locationInfoData == null) {
            return;
        }
        final LocationInfo locationInfo = locationInfoData.locationInfo;
        // Example: a fix stamped 12 s ago gives 12000 ms > 10000 ms, so it is reported; one 8 s
        // old is not.
        if (locationInfo != null && isOverTimeLocation(locationInfo)) {
            StatisticEntity statisticEntity = Statistic.newEntity();
            statisticEntity.putString("time", String.valueOf(locationInfo.getTime()));
            NaviLatLng latLng = locationInfo.getNaviLatLng();
            if (latLng != null) {
                // Written as "lat,lng" in a single string field.
                statisticEntity.putString("latlng", latLng.getLatitude() + "," + latLng.getLongitude());
            }
            LocTypeInfo locTypeInfo = locationInfo.getLocTypeInfo();
            if (locTypeInfo != null) {
                statisticEntity.putInt("LocType", locTypeInfo.getLocType())
                        .putInt("MockType", locTypeInfo.getMockType())
                        .putString("isDR", String.valueOf(locTypeInfo.getIsDr()));
            }
            statisticEntity.monitor(getClass(), "recordMonitor", "isOverTimeLocation");
            // Set only after a report is sent, so non-stale fixes keep the check open.
            monitorReported = true;
        }
    }

    private void startLoader() {
        // With auto reroute off no loader is made, so start calls this again on every start and
        // still gets nothing.
        if (!BaseConfig.getInstance().isAutoReroute()) {
            return;
        }
        LoadConfig config = new LoadConfigImpl();
        if (Navigator.getInstance().getGlobalSettings().getIsIOT()) {
            config.set("isIOTModel", "TRUE");
        }
        config.set("isGearsResultNeedBearingForce", "TRUE");
        config.set("location_mode", "Hight_Accuracy");
        config.set(MTLocationPurpose.Config_Location_Purpose, MTLocationPurpose.Transport);
        config.set("deliverInterval", "0");
        ensureLoaderWrapper();
        // Without a wrapper (no MasterLocator yet) loader stays null and the listener below is
        // never registered.
        if (loaderWrapper != null) {
            loader = loaderWrapper.createMtLocationLoader(LocationLoaderFactory.LoadStrategy.navi_instant, config);
        }
        LogUtils.logInfo(TAG, "mLoader2 onLoadComplete() called with: " + "mLoader2 = [" + loader + "]");
        if (loader != null) {
            loader.registerListener(10, new LocationLoaderProxy.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(@Nullable MtLocation mtLocation) {
                    // Fixes are dropped unless MT is the active provider type and navigation is
                    // running; only then are they handed to GatherPlayback.
                    if (Navigator.getInstance().getLocationManager().getLocationProviderType()
                            == ILocationManager.LocationProviderType.MT) {
                        NaviLocation naviLocation = new NaviLocation(mtLocation);
                        if (Navigator.getInstance().getCommonData().isNavigating()) {
                            LogUtils.logVerbose(TAG, "mLoader2 onLoadComplete() called with: "
                                    + "naviLocation = [" + naviLocation + "]");
                            GatherPlayback.getInstance(NaviInit.getContext()).onLocation(naviLocation);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void init() {
        // Guarded by masterLocator, so only the first call does work; later calls are no-ops,
        // including after destroy, which keeps the locator.
        if (this.masterLocator == null) {
            LoadConfig config = new LoadConfigImpl();
            if (Navigator.getInstance().getGlobalSettings().getIsIOT()) {
                config.set("isIOTModel", "TRUE");
            }
            config.set("isGearsResultNeedBearingForce", "TRUE");
            config.set("location_mode", "Hight_Accuracy");
            config.set(MTLocationPurpose.Config_Location_Purpose, MTLocationPurpose.Transport);
            config.set("deliverInterval", "0");
            // Order matters: the locator must exist before initLocateController and startLoader,
            // both of which need it.
            this.masterLocator = createMasterLocator(NaviInit.getContext());
            initLocateController();
            startLoader();
            // Starts at once only when the settings allow location use outside navigation;
            // otherwise a later start call is needed.
            if (Navigator.getInstance().getCommonData().getNaviGlobalSettings().getIsAllowUseLocWhenNotNavigating()) {
                start();
            }
        }
    }


    @Override
    public void start() {
        // Called before init, the controller runs but loader creation fails because no
        // MasterLocator exists yet.
        LocateController.getInstance().startLocate2(locateListener, 1, 10);
        if (loader == null) {
            startLoader();
        }
        if (loader != null) {
            loader.startLoading();
        }
    }

    @Override
    public void stop() {
        // The loader is kept after stopping, so a later start reuses it instead of creating
        // another.
        LocateController.getInstance().stopLocate2(locateListener);
        if (loader != null) {
            LogUtils.logInfo(TAG, "mLoader2 stop() called");
            loader.stopLoading();
        }
    }

    private boolean isOverTimeLocation(@NonNull LocationInfo locationInfo) {
        // Compares wall-clock milliseconds against the fix time; a fix more than 10 000 ms old
        // counts as stale.
        return System.currentTimeMillis() - locationInfo.getTime() > 10 * 1000;
    }

    @Override
    public CoordinateType getCoordinateType() {
        // Every fix from this provider is reported in GCJ coordinates.
        return CoordinateType.GCJ;
    }

    @Override
    public void setLocationListener(LocationChangeListener locationListener) {

    }

    @Override
    public void destroy() {
        // Only stops updates; locator, controller and loader references stay set.
        stop();
    }

    @Override
    public boolean shouldSkipLocation() {
        // The exact inverse of the setting init uses to start automatically.
        return !Navigator.getInstance().getCommonData().getNaviGlobalSettings().getIsAllowUseLocWhenNotNavigating();
    }

    @Override
    public ILocationManager.LocationProviderType getType() {
        return ILocationManager.LocationProviderType.MT;
    }
}
