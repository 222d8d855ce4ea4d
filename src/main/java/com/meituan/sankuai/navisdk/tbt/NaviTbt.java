/*
 * Adapts a native turn-by-turn navigation engine to the INaviTbt interface. init() builds a
 * NaviConfig from InitManager data, stored settings and the preset environment, takes the engine
 * singleton and registers a callback, location observers and a dynamic-script loader on it. Most
 * other public methods check the engine field, report a monitor entry and return a fallback value
 * (-1, 0, null, "" or false) when it is null, and otherwise delegate with light argument
 * conversion. Location fixes flow in through updateLocation and back out of engine observers to
 * the shared LocateController and, during navigation only, to the upload-point manager. init must
 * succeed before any other call does real work, and destroy drops the engine so later calls fall
 * back again.
 */
package com.meituan.sankuai.navisdk.tbt;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.android.common.pos.LocateController;
import com.meituan.sankuai.map.navi.naviengine.LocationObserver;
import com.meituan.sankuai.map.navi.naviengine.NativeNaviEngine;
import com.meituan.sankuai.map.navi.naviengine.NaviConfig;
import com.meituan.sankuai.map.navi.naviengine.NaviEngine;
import com.meituan.sankuai.map.navi.naviengine.NaviLocationObserver;
import com.meituan.sankuai.map.navi.naviengine.PvaLocationObserver;
import com.meituan.sankuai.map.navi.naviengine.dynamic.DynamicBundle;
import com.meituan.sankuai.map.navi.naviengine.dynamic.NaviDynamicObserver;
import com.meituan.sankuai.map.navi.naviengine.log.Logger;
import com.meituan.sankuai.map.navi.naviengine.model.CarInfo;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPath;
import com.meituan.sankuai.map.navi.naviengine.model.NaviPoint;
import com.meituan.sankuai.map.navi.naviengine.model.NetworkResult;
import com.meituan.sankuai.map.navi.naviengine.model.PathInfo;
import com.meituan.sankuai.map.navi.naviengine.model.PathTrafficInfo;
import com.meituan.sankuai.map.navi.naviengine.model.SoundInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.model.BikeInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.TraceInfo;
import com.meituan.sankuai.navisdk.dynamic.JsDynamicManager;
import com.meituan.sankuai.navisdk.dynamic.model.DynamicJsModel;
import com.meituan.sankuai.navisdk.infrastructure.ICommonCallback;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.ErrorStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.uploadloc.CrossroadUploadManager;
import com.meituan.sankuai.navisdk.uploadloc.MtNaviUploadPointManager;
import com.meituan.sankuai.navisdk.utils.ConvertUtils;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.InitManagerUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps three pieces of mutable state (engine, locateController, uploadPointManager) with no
 * synchronization; engine observers read locateController and uploadPointManager from whatever
 * thread the engine calls them on.
 */
public class NaviTbt implements INaviTbt {


    private static final String TAG = "NaviTbt";
    /**
     * Looked up on every use instead of cached, so InitManager or JsDynamicManager missing from
     * the call center shows up as null at the moment of the call and is reported there.
     */
    @NonNull
    private final CallManager callManager;
    /**
     * Created once here and handed to engine.init, so the engine reports back through the same
     * call center this class reads from.
     */
    @NonNull
    private final NaviCallback naviCallback;
    /**
     * Non-null only between startNavi and stopNavigation; the PVA observer checks it for null
     * because location updates also arrive outside navigation.
     */
    private MtNaviUploadPointManager uploadPointManager;

    /**
     * Null before init, and null again after destroy succeeds; every delegating method tests it
     * first.
     */
    private NaviEngine engine;
    /**
     * Marked NonNull but unassigned until init reaches the LocateController.getInstance() step;
     * the observers registered before that step check it for null because callbacks that run
     * earlier would otherwise throw.
     */
    @NonNull
    private LocateController locateController;

    /**
     * Does not touch the engine; nothing works until init() returns true.
     */
    public NaviTbt(@NonNull CallManager callManager) {
        this.uploadPointManager = null;
        this.callManager = callManager;
        this.naviCallback = new NaviCallback(callManager);
    }


    /**
     * Runs only from init when the synchronous UUID was empty. The callback fires later and reads
     * the engine field at that time, so if destroy ran in between it only reports "tbt == null".
     * It updates the UUID by get-modify-set on the engine's config and reports status only on that
     * success path.
     */
    private void updateUuid() {
        InitManager initManager = callManager.get(InitManager.class);
        if (initManager == null) {
            Statistic.newEntity().monitor(getClass(), "updateUuid", "initManager == null");
            return;
        }
        initManager.getUuidAsync(new ICommonCallback<String, Void>() {
            @Override
            public Void convert(String s) {
                if (engine == null) {
                    Statistic.newEntity().monitor(getClass(), "updateUuid", "tbt == null");
                    return null;
                }
                NaviConfig naviConfig = engine.getNaviConfig();
                if (naviConfig == null) {
                    Statistic.newEntity().monitor(getClass(), "updateUuid", "NaviConfig == null");
                    return null;
                }
                naviConfig.setUserUuid(s);
                engine.setNaviConfig(naviConfig);
                reportUuidStatus();
                return null;
            }
        });
    }

    /**
     * Returns -1 when InitManager or its info provider is missing; init passes the value into the
     * config without checking it.
     */
    private int getAppId2() {
        InitManager initManager = callManager.get(InitManager.class);
        if (initManager == null) {
            Statistic.newEntity().monitor(getClass(), "getAppId", "initManager == null");
            return -1;
        }
        if (initManager.getInfoProvider() == null) {
            Statistic.newEntity().monitor(getClass(), "getAppId", "infoProvider == null");
            return -1;
        }
        return initManager.getInfoProvider().getAppId();
    }

    /**
     * Uses a NaviDatabase folder under the app's inner files path. If the path already exists as a
     * plain file, isDirectory is false and mkdir fails, so "" is returned and a "mkdir fail"
     * monitor entry is written. mkdir creates only the last path segment.
     */
    private String getNaviDatabasePath() {
        String naviDatabasePath = FileUtil.getInnerFilePath(AppProxy.getContext(), "NaviDatabase");
        File dbStorage = new File(naviDatabasePath);
        if (dbStorage.exists() && dbStorage.isDirectory()) {
            return naviDatabasePath;
        }
        if (dbStorage.mkdir()) {
            return naviDatabasePath;
        }
        Statistic.newEntity().monitor(getClass(), "getNaviDatabasePath", "mkdir fail");
        return "";
    }

    /**
     * Returns null when InitManager or its info provider is missing; init calls it twice, once for
     * the config and once for LocateController.
     */
    private String getUserId2() {
        InitManager initManager = callManager.get(InitManager.class);
        if (initManager == null) {
            Statistic.newEntity().monitor(getClass(), "getUserId", "initManager == null");
            return null;
        }
        if (initManager.getInfoProvider() == null) {
            Statistic.newEntity().monitor(getClass(), "getUserId", "infoProvider == null");
            return null;
        }
        return initManager.getInfoProvider().getUserId();
    }

    /**
     * Synchronous read; a null or empty result makes init fall back to the asynchronous updateUuid
     * path.
     */
    private String getUuid() {
        InitManager initManager = callManager.get(InitManager.class);
        if (initManager == null) {
            Statistic.newEntity().monitor(getClass(), "getUuid", "initManager == null");
            return null;
        }
        return initManager.getUuid();
    }

    /**
     * Reads the UUID back from the engine config rather than from InitManager, so it reflects what
     * the engine actually holds. statusCode is 0 for a non-empty UUID and 1 for null or "", e.g.
     * an empty UUID logs {"statusCode":"1"}; the raw UUID is logged as a separate entry.
     */
    private void reportUuidStatus() {
        String uuid = (engine != null && engine.getNaviConfig() != null) ? engine.getNaviConfig().getUserUuid() : null;
        final int statusCode = TextUtils.isEmpty(uuid) ? 1 : 0;
        final Map<String, String> data = new HashMap<>();
        data.put("statusCode", String.valueOf(statusCode));

        Statistic.ofString("mt_navi_uuid_tbt_status", GsonUtil.toJson(data))
                .logWithLevel("mtnavi_NaviTbt", 2);

        Statistic.ofString("uuid", uuid)
                .logEntry("tbt_uuid_result");
    }

    /**
     * Rejects -1 before the engine check, reporting it as NaviType.NONE. A fresh upload manager is
     * created on every start, replacing any earlier one; only stopNavigation calls handleNaviStop.
     * It is assigned before engine.startNavi so PVA callbacks fired during start already see it,
     * and handleNaviStart runs after the engine has started.
     */
    @Override
    public void startNavi(int naviType) {
        if (naviType == -1) {
            Statistic.newEntity().monitor(getClass(), "startNavigation", "naviType == NaviType.NONE");
            return;
        }
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "startNavigation", "tbt == null");
            return;
        }
        this.uploadPointManager = new MtNaviUploadPointManager();
        engine.startNavi(naviType);
        this.uploadPointManager.handleNaviStart();
    }

    @Override
    public String getSelectedRouteId() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getSelectRouteId", "tbt == null");
            return null;
        }
        return engine.getSelectedRouteID();
    }

    /**
     * The engine's day/night mode is passed through ConvertUtils.mapBoolFlagCode before returning;
     * -1 means no engine.
     */
    @Override
    public int getDayNight() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getDayNight", "tbt == null");
            return -1;
        }
        return ConvertUtils.mapBoolFlagCode(engine.getDayNightMode());
    }

    /**
     * A null waypoint array is replaced with an empty one so the engine always receives an array;
     * the engine's int result is returned unchanged, or -1 without an engine.
     */
    @Override
    public int calculateRoute(@NonNull NaviPoint naviPoint, NaviPoint[] waypoints, int strategy) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "calculateRoute2", "tbt == null");
            return -1;
        }
        if (waypoints == null) {
            waypoints = new NaviPoint[0];
        }
        return engine.calculateRoute(naviPoint, waypoints, strategy);
    }

    @Override
    public void changeNaviPathToMainPath(String routeId) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "changeNaviPathToMainPath", "tbt == null");
            return;
        }
        engine.changeNaviPathToMainPath(routeId);
    }

    /**
     * Returns whatever engine.reCalcRouteWithRouteId yields for the id, or -1 without an engine.
     */
    @Override
    public int getRouteIndexById(String routeId) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "selectRoute", "tbt == null");
            return -1;
        }
        return engine.reCalcRouteWithRouteId(routeId);
    }

    /**
     * The engine field is cleared only when the native side was not already destroyed; if
     * isNativeDestroy() is true the reference stays and later calls still delegate to it.
     * uploadPointManager and locateController are left as they are.
     */
    @Override
    public void destroy() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "destroy", "tbt == null");
            return;
        }
        if (!engine.isNativeDestroy()) {
            engine.destroy();
            engine = null;
        }
    }

    /**
     * The location must be non-null, since its extras are read without a check. The fix is
     * unpacked into primitives and pushed to the engine in one positional call, then logged.
     */
    @Override
    public void updateLocation(Location location) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setGPSData", "tbt == null");
            return;
        }
        Bundle data = location.getExtras();
        boolean isFromMockProvider = location.isFromMockProvider();
        // Defaults used when extras are absent or parsing throws: source type 1, GNSS count 1,
        // quality 0, indoor -1, not filtered.
        int currentSourceType = 1;
        // Receipt time on this device's clock, passed separately from utcTime, which is the fix
        // time reported by the Location.
        long locationTime = System.currentTimeMillis();
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // Location speed is in metres per second and is converted to km/h, e.g. 10 m/s becomes
        // 36.0.
        float speed = (float) (location.getSpeed() * 3.6);
        float bearing = location.getBearing();
        double altitude = location.getAltitude();
        int gpsCount = 1;
        long utcTime = location.getTime();
        float accuracy = location.getAccuracy();
        float verticalAccuracy = 0.0f;
        float speedAccuracy = 0.0f;
        float bearingAccuracy = 0.0f;
        int gpsQuality = 0;
        boolean isFilter = false;
        int inDoor = -1;
        // Keys are read in order, so if a later getInt throws, values read before it keep their
        // extras values and only the rest stay at their defaults.
        if (data != null) {
            try {
                isFilter = data.getBoolean("is_filter", false);
                inDoor = data.getInt("indoortype", -1);
                gpsQuality = data.getInt("gpsQuality", 0);
                currentSourceType = data.getInt("sigSourceType", 1);
                // Bundle.getInt with a default keeps the initial 1 when extras exist but lack
                // autoGnssCount.
                gpsCount = data.getInt("autoGnssCount", 1);
            } catch (Exception e) {
                //解析失败就维持原有值不变，不需要另外处理，容错机制
            }
        }

        // These accuracy getters exist only from API 26; on older devices the three values stay
        // 0.0f.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            verticalAccuracy = location.getVerticalAccuracyMeters();
            speedAccuracy = location.getSpeedAccuracyMetersPerSecond();
            bearingAccuracy = location.getBearingAccuracyDegrees();
        }

        // All twenty arguments are positional; several are same-typed floats or ints, so a swapped
        // pair still compiles and silently feeds the wrong field to the engine.
        engine.SetPosData(currentSourceType, true, latitude, longitude, speed, bearing, altitude, gpsCount,
                utcTime, accuracy, verticalAccuracy, speedAccuracy, bearingAccuracy, 2, locationTime, 0L, gpsQuality,
                isFromMockProvider, isFilter, inDoor);

        // Written on every fix after the engine call, with every value sent to the engine.
        LoganProxy.w("Auto-MtNaviNaviTbt currentSourceType: " + currentSourceType + " latitude: " + latitude + " longitude: " + longitude + " speed: " + speed +
                        " bearing: " + bearing + " altitude: " + altitude + " gpsCount: " + gpsCount + " utcTime: " + utcTime + " accuracy: " + accuracy +
                        " verticalAccuracy: " + verticalAccuracy + " speedAccuracy: " + speedAccuracy + " bearingAccuracy: " + bearingAccuracy + " time: " + locationTime +
                        " gpsQuality: " + gpsQuality + " isFromMock: " + isFromMockProvider + " isFilter: " + isFilter + " inDoor: " + inDoor,
                3);

    }

    /**
     * -1 means no engine; otherwise the engine's mode is returned unconverted.
     */
    @Override
    public int getBroadcastMode() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getBroadcastMode", "tbt == null");
            return -1;
        }
        return engine.getBroadcastMode();
    }

    @Override
    public int getDataServerVersion() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getDataServerVersion", "tbt == null");
            return -1;
        }
        return engine.getDataServerVersion();
    }

    /**
     * String getters here return "" rather than null when there is no engine.
     */
    @Override
    public String getEngineId() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getEngineId", "tbt == null");
            return "";
        }
        return engine.getEngineId();
    }

    @Override
    public String getNaviEngineVersion() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getNaviEngineVersion", "tbt == null");
            return "";
        }
        return engine.getNaviEngineVersion();
    }

    /**
     * Null both when there is no engine and when the engine itself returns null.
     */
    @Override
    public NaviPath[] getNaviPath() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getNaviPath", "tbt == null");
            return null;
        }
        return engine.getNaviPath();
    }

    @Override
    public int getNaviServerVersion() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getNaviServerVersion", "tbt == null");
            return -1;
        }
        return engine.getNaviServerVersion();
    }

    @Override
    public String getNaviSessionId() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getNaviSessionId", "tbt == null");
            return "";
        }
        return engine.getNaviSessionId();
    }

    /**
     * The engine's type is passed through ConvertUtils.mapStrategyCode; -1 means no engine.
     */
    @Override
    public int getNaviType() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getNaviType", "tbt == null");
            return -1;
        }
        return ConvertUtils.mapStrategyCode(engine.getNaviType());
    }

    /**
     * Falls back to 0, not -1 like most int getters, when there is no engine; the debug line is
     * built only when logging is enabled.
     */
    @Override
    public int getPathStrategy() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getPathStrategy", "tbt == null");
            return 0;
        }
        int strategy = engine.getPathStrategy();
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("navi-tbt", "getPathStrategy:" + strategy);
        }
        return strategy;
    }

    @Override
    public String[] getStartNaviRouteIds() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getStartNaviRouteIds", "tbt == null");
            return null;
        }
        return engine.getStartNaviRouteIds();
    }

    /**
     * waitTime is forwarded unchanged to the engine.
     */
    @Override
    public PathTrafficInfo getTrafficInfo(long waitTime) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getTrafficInfo", "tbt == null");
            return null;
        }
        return engine.getTrafficInfo(waitTime);
    }

    @Override
    public String getVersion() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getVersion", "tbt == null");
            return "";
        }
        return engine.getVersion();
    }

    @Override
    public int getWaypointRemovedStrategy() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getWaypointRemovedStrategy", "tbt == null");
            return -1;
        }
        return engine.getWaypointRemovedStrategy();
    }

    /**
     * A null payload becomes an empty array, but dataLen is forwarded as given, so the engine can
     * receive a length larger than the array. TraceInfo is converted to the engine's model first.
     */
    @Override
    public void updateTraceData(int retType, int dataLen, byte[] data, TraceInfo traceInfo) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setNetworkCallback", "tbt == null");
            return;
        }
        if (data == null) {
            data = new byte[0];
        }
        engine.setNetworkCallback(retType, dataLen, data, ConvertUtils.toTbtTraceInfo(traceInfo));
    }

    /**
     * Forwards the long straight to engine.selectPathID; nothing else is changed.
     */
    @Override
    public void setTimeOffset(long routeId) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setRouteSelectedId", "tbt == null");
            return;
        }
        engine.selectPathID(routeId);
    }

    /**
     * Order matters: the config is built first, the engine is initialized with it, observers are
     * attached only on success, the UUID is settled, LocateController is set up and the dynamic
     * loader goes last.
     */
    @Override
    public boolean init() {
        // The UUID, user id and app id come from InitManager and may be null or -1 when it is
        // missing; the two boolean flags come from stored settings and default to false.
        final NaviConfig config = new NaviConfig();

        config.setTtsSpeed(5.344);
        config.setUserUuid(getUuid());
        config.setUserId(getUserId2());
        config.setAppId(getAppId2());
        config.setEnableTestEnv(SettingStorage.getBooleanSetting("tbt_test_env", false));
        config.setEnableDynLocalEnv(SettingStorage.getBooleanSetting("navi_local_js", false));
        config.setDatabasePath(getNaviDatabasePath());
        LoganProxy.w("Shadow-MtNavi-NaviTbt init() called hasPresetEnv:" + MtNaviManager.getInstance().getPresetProvider().hasPresetEnv(), 3);
        // With a preset environment the .so hotfix flag is taken from the global settings and
        // dynamic bundles are turned off; otherwise dynamic bundles are turned on and the hotfix
        // flag keeps its config default.
        if (MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
            config.setSoHotfixEnable(Navigator.getInstance().getGlobalSettings().isSoHotfixEnable());
            config.setIsDynamicBundle(false);
            LoganProxy.w("Shadow-MtNavi-NaviTbt init() called setIsDynamicBundle:false", 3);
        } else {
            config.setIsDynamicBundle(true);
            LoganProxy.w("Shadow-MtNavi-NaviTbt init() called setIsDynamicBundle:true", 3);
        }

        //设置日志打印方式
        Logger.setLoggerDefinition(new TbtLogger());

        // Assigned before engine.init runs, so if init throws or returns false the field stays
        // non-null while this method returns false, and later calls still delegate.
        engine = NativeNaviEngine.getInstance();

        LocationObserver observer = null;
        boolean result = false;

        // Forwards the engine's navigation-state and message events to LocateController; events
        // arriving before locateController is assigned are dropped.
        NaviLocationObserver naviLocationObserver = new NaviLocationObserver() {
            @Override
            public void onNaviStateChanged(boolean isInNavi) {
                if (locateController != null) {
                    locateController.onNaviStateChanged(isInNavi);
                }
            }

            @Override
            public void onMessage(String msg) {
                if (locateController != null) {
                    locateController.onMessage(msg);
                }
            }
        };
        // Any exception is logged and makes init return false before observers are attached.
        try {
            result = engine.init(AppProxy.getContext(), config, naviCallback, naviLocationObserver);
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-NaviTbt init() error:" + e.getMessage(), 3);
            return false;
        }
        if (!result) {
            return false;
        }
        // Attached only after a successful engine.init; it returns observer type 10 and passes
        // each location to LocateController.
        observer = new LocationObserver() {

            @Override
            public int getObserverType() {
                return 10;
            }

            @Override
            public void onLocationChanged(LocationInfo locationInfo) {
                if (locateController != null) {
                    locateController.dispatchLocation(locationInfo, 1, 10);
                }
            }
        };
        engine.addLocationObserver(observer);
        // Each PVA update goes both to LocateController and, while a navigation is running, to the
        // upload-point manager.
        PvaLocationObserver pvaLocationObserver = new PvaLocationObserver() {
            @Override
            public void onLocationUpdate(LocationInfo locationInfo) {
                if (locateController != null) {
                    locateController.dispatchLocation(locationInfo, 2, 1);
                }
                if (uploadPointManager != null) {
                    uploadPointManager.handleLocationPointCallback(locationInfo);
                }
            }
        };
        engine.setPvaLocationObserver(pvaLocationObserver);

        // With an empty UUID, status is reported later by updateUuid and only if that succeeds;
        // otherwise it is reported immediately.
        if (TextUtils.isEmpty(config.getUserUuid())) {
            updateUuid();
        } else {
            reportUuidStatus();
        }
        // Set after the observers are registered, so engine callbacks fired earlier see null and
        // are skipped.
        locateController = LocateController.getInstance();
        locateController.setUserId(getUserId2());
        locateController.setCityId(InitManagerUtils.getCityId(callManager.get(InitManager.class)));
        locateController.setCityName(InitManagerUtils.getLocateCity(callManager.get(InitManager.class)));
        // LocateController.init receives the engine itself, linking the location module and the
        // engine in both directions.
        com.meituan.android.common.pos.LocateController.init(NaviInit.getAppContext(), engine);
        NaviLog.errorWithTag("NAVI_JS", "tbt-setDynamicObserver");
        // The engine asks this loader for scripts by name; it returns a bundle or null, never
        // throws, because every Throwable is caught and reported.
        engine.setDynamicObserver(new NaviDynamicObserver() {
            @Override
            public DynamicBundle loadDynamicBundle(String js_name) {
                try {
                    JsDynamicManager jsDynamicManager = callManager.get(JsDynamicManager.class);
                    if (jsDynamicManager == null) {
                        Statistic.newEntity().monitor(getClass(), "getDynamicBundle", "jsDynamicManager == null");
                        return null;
                    }

                    // A disabled manager yields null right away, so no download is started.
                    if (!jsDynamicManager.isEnabled()) {
                        return null;
                    }
                    NaviLog.errorWithTag("NAVI_JS", "tbt-getDynamicBundle");

                    String businessId = "navidynamic";
                    // The download callback is empty and not awaited, so the bundle below is built
                    // from whatever getDynamicModel returns right after the call; when nothing is
                    // stored yet, null is returned.
                    jsDynamicManager.downloadResource(NaviInit.getAppContext(), businessId, js_name, new JsDynamicManager.JsDataCallBack() {
                        @Override
                        public void onDataReady(DynamicJsModel dynamicJsModel) {

                        }
                    });
                    DynamicJsModel jsModel = jsDynamicManager.getDynamicModel(businessId, js_name);
                    // Path, script text, name and version are copied from the stored model.
                    if (jsModel != null) {
                        DynamicBundle dynamicBundle = new DynamicBundle();
                        dynamicBundle.setFilePath(jsModel.path);
                        dynamicBundle.setScript(jsModel.js);
                        dynamicBundle.setName(js_name);
                        dynamicBundle.setVersion(jsModel.version);
                        return dynamicBundle;
                    }

                } catch (Throwable e) {
                    // Reported with the exception message; the method then falls through to return
                    // null.
                    Statistic.newEntity().monitor(getClass(), "getDynamicBundle", ErrorStatistic.messageOf(e));
                }
                return null;
            }
        });
        // Returns true even if the UUID or dynamic-loader setup later fails, because those paths
        // only report.
        return true;
    }

    /**
     * Background mode maps onto the engine's SDK TTS-free flag and is logged as 1 or 0.
     */
    @Override
    public void setBackgroundNavi(boolean isBackground) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setTtsFree", "tbt == null");
            return;
        }
        engine.setSDKTtsFree(isBackground);
        Statistic.ofInt("setTtsFree", isBackground ? 1 : 0)
                .logEntry("tbt_input");
    }

    /**
     * Converts the API-level BikeInfo to the engine model before setting it.
     */
    @Override
    public void setBikeInfo(BikeInfo bikeInfo) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setBikeInfo", "tbt == null");
            return;
        }
        engine.setBikeInfo(ConvertUtils.convertBikeInfo(bikeInfo));
    }

    /**
     * Both null arrays become empty ones. Only strategy and scene type are copied into the engine
     * options, plus extend-route id and session id when a driver option is present; ext request
     * data is not copied on this path. The separate strategy argument is forwarded as well.
     */
    @Override
    public int calculateRouteWithPassPoints(int strategy, NaviPoint[] towayPoints, @NonNull NaviPoint endPoint, NaviPoint[] waypoints, @NonNull NaviRouteOptions options) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "calculateRoute1", "tbt == null");
            return -1;
        }
        if (waypoints == null) {
            waypoints = new NaviPoint[0];
        }

        if (towayPoints == null) {
            towayPoints = new NaviPoint[0];
        }
        final com.meituan.sankuai.map.navi.naviengine.model.NaviRouteOptions ops = new com.meituan.sankuai.map.navi.naviengine.model.NaviRouteOptions();
        ops.setStrategy(options.getStrategy());
        ops.setSceneType(options.getSceneType());
        if (options.getDriverRouteOption() != null) {
            ops.setExtendRouteId(options.getDriverRouteOption().getExtendRouteId());
            ops.setSessionId(options.getDriverRouteOption().getSessionId());
        }
        return engine.calculateRoute(strategy, towayPoints, endPoint, waypoints, ops);
    }

    /**
     * options is dereferenced without a check, so it must be non-null. Its ext request map is
     * serialized with JSONObject, e.g. a map of "a" to 1 becomes {"a":1}, and a null map becomes
     * "".
     */
    @Override
    public int calculateRouteWithOptions(@NonNull NaviPoint startPoint, @NonNull NaviPoint endPoint, NaviPoint[] waypoints, NaviRouteOptions options) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "calculateRouteByClone", "tbt == null");
            return -1;
        }
        if (waypoints == null) {
            waypoints = new NaviPoint[0];
        }
        final com.meituan.sankuai.map.navi.naviengine.model.NaviRouteOptions ops = new com.meituan.sankuai.map.navi.naviengine.model.NaviRouteOptions();
        ops.setStrategy(options.getStrategy());
        ops.setSceneType(options.getSceneType());
        ops.setExtRequestData(options.getExtRequestData() == null ? "" : new JSONObject(options.getExtRequestData()).toString());
        if (options.getDriverRouteOption() != null) {
            ops.setExtendRouteId(options.getDriverRouteOption().getExtendRouteId());
            ops.setSessionId(options.getDriverRouteOption().getSessionId());
        }
        return engine.calculateRouteByClone(startPoint, endPoint, waypoints, ops);
    }

    /**
     * The enum is converted to the engine's int through NaviRouteMode.getIndex.
     */
    @Override
    public void setRouteMode(NaviRouteMode routeMode) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setEngineMode", "tbt == null");
            return;
        }
        engine.setEngineMode(NaviRouteMode.getIndex(routeMode));
    }

    /**
     * Returns false when there is no engine, the same value a failed check gives, so callers
     * cannot tell the two apart.
     */
    @Override
    public boolean verifyTraceData(byte[] traceData, int len, byte[] verifyData, TraceInfo traceInfo) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setNetworkCallbackForPlayback", "tbt == null");
            return false;
        }
        return engine.setNetworkCallbackForPlayback(traceData, len, verifyData, ConvertUtils.toTbtTraceInfo(traceInfo));
    }

    /**
     * Returns the engine's selected path id, or -1L without an engine.
     */
    @Override
    public long getRouteTimestamp() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "getRouteSelectedId", "tbt == null");
            return -1L;
        }
        return engine.getSelectedPathID();
    }

    @Override
    public void playCustomTTS(SoundInfo soundInfo) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "playCustomTTS", "tbt == null");
            return;
        }
        engine.playCustomTTS(soundInfo);
    }

    @Override
    public boolean playNaviManual() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "playNaviManual", "tbt == null");
            return false;
        }
        return engine.playNaviManual();
    }

    @Override
    public int reCalcRouteWithPrefer(int preferIndex) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "reCalcRouteWithPrefer", "tbt == null");
            return -1;
        }
        return engine.reCalcRouteWithPrefer(preferIndex);
    }

    /**
     * Returns the engine's result, or -1 without an engine.
     */
    @Override
    public int refreshRoute() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "refreshRoute", "tbt == null");
            return -1;
        }
        return engine.refreshRoute();
    }

    @Override
    public void refreshTbtInfo() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "refreshTbtInfo", "tbt == null");
            return;
        }
        engine.refreshTbtInfo();
    }

    /**
     * Null or empty ids are reported and ignored, so the engine never sees an empty selection.
     */
    @Override
    public void selectRouteId(String id) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "selectRouteId", "tbt == null");
            return;
        }
        if (id == null || id.isEmpty()) {
            Statistic.newEntity().monitor(getClass(), "selectRouteId", "routeId is empty");
            return;
        }
        engine.selectRouteID(id);
    }

    @Override
    public void setAppInfo(Map<String, Object> appInfo) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setAppInfo", "tbt == null");
            return;
        }
        engine.setAppInfo(appInfo);
    }

    @Override
    public void setAutoZoomEnable(boolean autoZoomEnable) {
    }

    @Override
    public void setBroadcastMode(int mode) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setBroadcastMode", "tbt == null");
            return;
        }
        engine.setBroadcastMode(mode);
    }

    @Override
    public void setCarInfo(CarInfo carInfo) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setCarInfo", "tbt == null");
            return;
        }
        engine.setCarInfo(carInfo);
    }

    @Override
    public void setExtraRequestInfo(Map<String, String> params) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setExtraRequestInfo", "tbt == null");
            return;
        }
        engine.setExtraRequestInfo(params);
    }

    @Override
    public void setHornConfig(String broadcastConfig, boolean speedWarningEnabled, String loopInterval) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setHornConfig", "tbt == null");
            return;
        }
        engine.setHornConfig(broadcastConfig, speedWarningEnabled, loopInterval);
    }

    /**
     * Unlike the other setters, a missing engine is not reported; the flag is logged before it is
     * delegated.
     */
    @Override
    public void setMultiPathsNaviMode(boolean isOpen) {
        if (engine == null) {
            return;
        }
        Statistic.ofString("multiPathsNaviMode", "isOpen : " + isOpen)
                .logEntry("tbt_input");
        engine.setMultiPathsNaviMode(isOpen);
    }

    @Override
    public void setRoadNetRequestEnable(boolean isEnable) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setRoadNetRequestEnable", "tbt == null");
            return;
        }
        engine.setRoadNetRequestEnable(isEnable);
    }

    /**
     * Returns 0, not -1, when there is no engine.
     */
    @Override
    public int setRouteData(PathInfo path, NetworkResult networkResult) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setRouteData", "tbt == null");
            return 0;
        }
        return engine.setRouteData(path, networkResult);
    }

    @Override
    public boolean setWaypointRemovedStrategy(int waypointRemovedStrategy) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setWaypointRemovedStrategy", "tbt == null");
            return false;
        }
        return engine.setWaypointRemovedStrategy(waypointRemovedStrategy);
    }

    @Override
    public void setYawEnable(boolean isEnable) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "setYawEnable", "tbt == null");
            return;
        }
        engine.setYawEnable(isEnable);
    }

    /**
     * Starts the engine service and the shared crossroad uploader together; stopNaviSafetyService
     * stops both.
     */
    @Override
    public void startNaviSafetyService() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "startNaviSafetyService", "tbt == null");
            return;
        }
        engine.startNaviSafetyService();
        CrossroadUploadManager.getInstance().start();
    }

    @Override
    public void stopNaviSafetyService() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "stopNaviSafetyService", "tbt == null");
            return;
        }
        engine.stopNaviSafetyService();
        CrossroadUploadManager.getInstance().stop();
    }

    /**
     * The engine is stopped before the upload manager is told; the manager is then cleared so PVA
     * callbacks stop feeding it.
     */
    @Override
    public void stopNavigation() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "stopNavigation", "tbt == null");
            return;
        }
        engine.stopNavi();
        if (uploadPointManager != null) {
            uploadPointManager.handleNaviStop();
            uploadPointManager = null;
        }
    }

    @Override
    public void stopWhenNotNavi() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "stopWhenNotNavi", "tbt == null");
            return;
        }
        engine.stopWhenNotNavi();
    }

    @Override
    public void switchParallelRoad(int switchType) {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "switchParallelRoad", "tbt == null");
            return;
        }
        engine.switchParallelRoad(switchType);
    }

    @Override
    public void testJniCrash() {
        if (engine == null) {
            Statistic.newEntity().monitor(getClass(), "testJniCrash", "tbt == null");
            return;
        }
        engine.testJniCrash();
    }

    /**
     * Returns the raw field with no check or monitor entry, so callers get null before init and
     * after destroy.
     */
    @Override
    public NaviEngine getNaviEngine() {
        return this.engine;
    }

}
