/*
 * Coordinates positioning for navigation: a process-wide singleton wires a location loader, a
 * GPSManager and a SensorManager to the positioning engine held by EngineInstance. It keeps a map
 * of registered ILocateListener objects with their requested type and frequency, and fans engine
 * output back out to them. Setup runs through the static init and initContext, then
 * initWithMasterLocator or initDataWithLoader, which create the loader and both managers.
 * startLocate2 and stopLocate2 then start the engine for a new listener and stop it after the last
 * one, notifying lifecycle listeners each time. dispatchLocation converts engine results and thins
 * frames per listener with a shared counter, while handleLog reacts to engine log messages by
 * cleaning, counting and uploading log files.
 */
package com.meituan.android.common.pos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.api.GpsMonitorStateManager;
import com.meituan.android.common.locate.loader.LoadConfigImpl;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.pos.enums.LocDataSource;
import com.meituan.android.common.pos.enums.LocSignalSourceType;
import com.meituan.android.common.pos.manager.GPSManager;
import com.meituan.android.common.pos.manager.SensorManager;
import com.meituan.android.common.pos.provider.ContextProvider;
import com.meituan.android.common.pos.utils.LocateNaviThread;
import com.meituan.android.common.pos.utils.LocatePosEngineUtil;
import com.meituan.android.common.pos.utils.MTLocationPara;
import com.meituan.android.common.pos.utils.ModeNameToIdUtil;
import com.meituan.android.common.pos.utils.PerformIndex;
import com.meituan.android.common.pos.utils.RaptorUtil;
import com.meituan.android.common.pos.utils.ReportError;
import com.meituan.sankuai.map.navi.naviengine.NaviEngine;
import com.meituan.sankuai.map.navi.naviengine.NaviLocationObserver;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.shadow.init.TokenHolder;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.HornProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LocationLoaderProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.MtLocationLoaderWrapperProxy;
import com.meituan.uploadfile.AppUninstallMonitor;
import com.meituan.uploadfile.UploadFileControl;
import com.meituan.uploadfile.model.PikeConfig;
import com.meituan.uploadfile.utils.BabelUtil;
import com.meituan.uploadfile.utils.FakeMainThread;
import com.meituan.uploadfile.utils.LocateLoganUtil;
import com.meituan.uploadfile.utils.LogS3;
import com.meituan.uploadfile.utils.MUtil;
import com.sankuai.andytools.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Implements NaviLocationObserver so the navigation engine can push state changes through
 * onNaviStateChanged and log text through onMessage.
 */
public class LocateController implements NaviLocationObserver {

    /**
     * Key passed to HornProxy.debug when initHornConfig turns on debug configuration.
     */
    public static final String hornKey = "navilocate";
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile LocateController instance = null;
    /**
     * Static and overwritten by init, initUpload and initContext; most methods use it without a
     * null check, so one of these must run before the rest of the controller.
     */
    private static Context appContext;
    /**
     * Shared by every listener in dispatchLocation: set to 0 by a type 1 frame with tag 1,
     * incremented by type 1 frames with a larger tag, and cleared when the last listener stops.
     */
    private static int frameCounter = 0;
    private static final String TAG = "LocateController";

    /**
     * Built once by initLocationLoader or lazily in startLocate2, or replaced outright by
     * initDataWithLoader; GPSManager collects through it.
     */
    private LocationLoaderProxy locationLoader;
    private final int type = 0;
    private SensorManager sensorManager;
    private GPSManager gpsManager;
    /**
     * While true, internal GPS and sensor collection is stopped and the engine runs on external
     * data; startLoad and startLocate2 return early.
     */
    private boolean useExtraGpsData = false;     //推送外部gps数据标识
    private boolean uploadEnabled = false;
    /**
     * One-shot guard for initHornConfig; it is set before the debug check, so a setHornDebugFlag
     * call made after the first initialization never reaches HornProxy.
     */
    private boolean hornInitialized = false;

    private LocateNaviThread naviThread;
    private boolean hornDebugFlag = false;
    private boolean hasPermission;
    private MasterLocator masterLocator = null;
    /**
     * Maps each listener to a pair of (requested type, frequency). Its size decides when
     * stopLocate2 stops the engine and whether onNaviStateChanged restarts internal collection.
     */
    public final HashMap<ILocateListener, Pair<Integer, Integer>> listenerParams = new HashMap<>(4);
    private String enginePath;
    /**
     * True between startLocation and stopLocation; addLifeCycleListener reads it to replay
     * onEngineStart to listeners that subscribe late.
     */
    private boolean engineStarted = false;
    /**
     * Lifecycle subscribers; a HashSet, so adding the same listener twice keeps one entry and
     * notification order is unspecified.
     */
    private final Set<IEngineLifeCycleListener> lifeCycleListeners = new HashSet<>();

    private boolean reserved = false;

    /**
     * The single thread object created here is handed to both GPSManager and SensorManager, so
     * both managers share it.
     */
    private LocateController() {
        naviThread = new LocateNaviThread();
    }

    /**
     * Double-checked locking: the unsynchronized read serves every call after the first, and the
     * second check inside the lock stops two racing threads from building two controllers.
     */
    public static LocateController getInstance() {
        if (instance == null) {
            synchronized (LocateController.class) {
                if (instance == null) {
                    instance = new LocateController();
                }
            }
        }
        return instance;
    }

    /**
     * Static setup that must precede instance use: stores the context, primes the mode cache,
     * attaches the engine, resolves package name and logger paths, and loads ConfigCenter and its
     * cached data.
     */
    public static void init(@NonNull Context context, @NonNull NaviEngine engine) {
        appContext = context;
        LocateModeCache.getInstance().init(context);
        EngineInstance.getInstance().setNaviEngine(engine);
        LocatePosEngineUtil.initPackageName(context);
        String sPath = LocatePosEngineUtil.initLoggerPaths(context);
        LocateLoganUtil.logWithTimestamp("initControllerParam::sPath:" + sPath);

        RaptorUtil.getInstance().init(appContext);

        // initLoggerPaths can return null; the engine's file path is then left unchanged.
        if (sPath != null) {
            EngineInstance.getInstance().setNetworkFilePath(sPath);
        }

        if (EngineInstance.getInstance().getNaviEngine() == null) {
            LocateLoganUtil.logWithTimestamp("initControllerparam::naviEngine is null");
        }

        // The application context, not the caller's context, is stored in ContextProvider.
        ContextProvider.setContext(appContext.getApplicationContext());
        ConfigCenter.init(context);
        ConfigCenter.initCacheData(context);
    }

    /**
     * Reads the test-environment flag from the "sp_map_setting" preferences and enables debug for
     * hornKey when the app is debuggable, setHornDebugFlag(true) was called earlier, or that flag
     * is set. Runs at most once per instance.
     */
    private void initHornConfig(Context applicationContext) {
        if (hornInitialized) {
            return;
        }

        //从导航sp中读取Horn测试环境的标记
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("sp_map_setting", Context.MODE_PRIVATE);
        boolean isHornTestEnv = sharedPreferences.getBoolean("hornTestEnv", false);
        Log.e("nori", "nori -- LocateController#initHornConfig, 获取到导航SP的isHornTestEnv:" + isHornTestEnv);

        hornInitialized = true;
        if (LocatePosEngineUtil.isDebuggable(applicationContext) || hornDebugFlag || isHornTestEnv) {
            HornProxy.debug(hornKey, true);
            LogUtils.logInfo(TAG, "hornResult HORN_NAVI_LOCATE debug == [true]");
            LogS3.debug(TAG + " hornResult HORN_NAVI_LOCATE debug == [true]");
            LocateLoganUtil.logWithTimestamp(TAG + " hornResult HORN_NAVI_LOCATE debug == [true]");
        }
    }

    /**
     * No-op once a loader exists, so later master locators are ignored. Copies the channel id and
     * app key stored by setUserId and setUuid into LocationUtils as user id and uuid; empty values
     * are skipped, so those setters must run first to take effect.
     */
    private void initLocationLoader(MasterLocator masterLocator) {
        if (locationLoader != null) {
            return;
        }

        AppProxy.setLocationChannel(AppProxy.LocationChannel.MEITUAN);
        if (!TextUtils.isEmpty(ApplicationInfo.getInstance(appContext).getChannelId())) {
            LocationUtils.setUserid(ApplicationInfo.getInstance(appContext).getChannelId());
        }
        if (!TextUtils.isEmpty(ApplicationInfo.getInstance(appContext).getAppKey())) {
            LocationUtils.setUuid(ApplicationInfo.getInstance(appContext).getAppKey());
        }
        // GPS is required and a bearing is requested for gears results; startLocate2 builds its
        // fallback loader with the same three settings.
        LoadConfig conf = new LoadConfigImpl();
        conf.set("isNeedGps", "TRUE");
        conf.set("business_id", "biz_mtnavi");
        conf.set("isGearsResultNeedBearingForce", "TRUE");
        locationLoader = MtLocationLoaderWrapperProxy
                .withLifecycle(null, TokenHolder.getNaviBizToken(), masterLocator)
                .createMtLocationLoader(LocationLoaderFactory.LoadStrategy.navi_instant, conf);
    }

    /**
     * 设置是否开启上传日志环节
     */
    public void setUploadEnabled(boolean enabled) {
        // Forwards the flag to UploadFileControl.setHarshTest and keeps a copy for
        // isUploadEnabled.
        UploadFileControl.getInstance().setHarshTest(enabled);
        uploadEnabled = enabled;
    }

    /**
     * Stores the listener that onNetworkChanged notifies, replaces the shared context, resets the
     * cached locate mode to 0 and applies engine parameters through initEngineParams.
     */
    public void initUpload(Context context, int uploadType, IUploadListener listener) {
        uploadListener = listener;
        appContext = context;
        LocateModeCache.getInstance().setMode(context, 0);
        //初始化各个控制参数
        initEngineParams(context);
    }

    /**
     * A negative id from getModelId means the name is not recognized and the config is dropped;
     * otherwise it goes to setPosModePath with 0 as the first argument.
     */
    public void setModeConfig(String modeEngineName, String configJson) {
        int modeType = ModeNameToIdUtil.getModelId(modeEngineName);
        if (modeType >= 0) {
            EngineInstance.getInstance().setPosModePath(0, modeType, configJson);
        }
    }

    public void setNetworkEnvironment(int networkcode) {
        LocateLoganUtil.logWithTimestamp("setNetworkEnvironment::networkcode:" + networkcode);
        UploadFileControl.getInstance().setServerEnv(networkcode);
    }

    /**
     * Pushes one externally supplied fix into the engine. Loc type 0 maps to the GPS signal
     * source, 1 to network and any other value to unknown, passed as enum ordinals.
     */
    public void feedLocationInfo(LocationInfo location) {
        int sourcetype;
        if (location.getLocTypeInfo().getLocType() == 0) {
            sourcetype = LocSignalSourceType.LOC_SIGNAL_SOURCE_TYPE_GPS.ordinal();
        } else if (location.getLocTypeInfo().getLocType() == 1) {
            sourcetype = LocSignalSourceType.LOC_SIGNAL_SOURCE_TYPE_NETWORK.ordinal();
        } else {
            sourcetype = LocSignalSourceType.LOC_SIGNAL_SOURCE_TYPE_UNKNOWN.ordinal();
        }
        // Speed is multiplied by 3.6, the m/s-to-km/h factor, so 10 becomes 36; the fix time fills
        // three of the time positions.
        EngineInstance.getInstance().setPosData(sourcetype, true, location.getNaviLatLng().getLatitude(), location.getNaviLatLng().getLongitude(),
                (float) (location.getSpeed() * 3.6), location.getBearing(), location.getAltitude(), 10,
                location.getTime(), location.getAccuracy(), -1f, -1f, -1f, 1,
                location.getTime(), location.getTime(), location.getGpsQuality(), location.getLocTypeInfo().getIsMock(), false, -1);
    }

    /**
     * Stored as the app key, which initLocationLoader later hands to LocationUtils.setUuid.
     */
    public void setUuid(String uuid) {
        ApplicationInfo.getInstance(appContext).setAppKey(uuid);

        LoganProxy.w("Shadow-MtNavi-" + TAG + " setUuid: " + uuid, 3);
    }

    /**
     * Empty ids are ignored, leaving any earlier channel id in place; initLocationLoader reads it
     * back as the user id.
     */
    public void setUserId(String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            ApplicationInfo.getInstance(appContext).setChannelId(channelId);
        }
    }

    /**
     * The city id is kept through ApplicationInfo.setToken.
     */
    public void setCityId(String cityId) {
        LogS3.debug("-- " + "LocateController#setCityId, cityId:" + cityId);

        LoganProxy.w("Shadow-MtNavi-" + TAG + " setCityId: " + cityId, 3);
        ApplicationInfo.getInstance(appContext).setToken(cityId);
    }

    /**
     * The city name is kept through ApplicationInfo.setSessionId.
     */
    public void setCityName(String cityName) {
        LogS3.debug("-- " + "LocateController#setCityName, cityName:" + cityName);

        LoganProxy.w("Shadow-MtNavi-" + TAG + " setCityName: " + cityName, 3);
        ApplicationInfo.getInstance(appContext).setSessionId(cityName);
    }

    /**
     * Legacy start path: initializes managers from an existing loader if needed, then, with
     * permission, marks the start and starts GPS collection and sensors only when auto-reroute is
     * on. Unlike startLocate2 it registers no listener and never calls startLocation on the
     * engine.
     */
    @Deprecated
    public synchronized void startLoad() {

        BabelUtil.getInstance(appContext);
        BabelUtil.reportLog(301, "LocateController::startLoad", "");
        if (!dataInitialized) {
            if (locationLoader != null) {
                initDataWithLoader(locationLoader);
            }
        }

        // Missing managers mean init did not run or had no permission; together with external-data
        // mode this leaves nothing started, and the case is only reported.
        if (sensorManager == null || gpsManager == null || useExtraGpsData) {
            BabelUtil.reportLog(301, "LocateController::startLoad", "error");
            return;
        }
        if (locationLoader == null) {
            BabelUtil.reportLog(301, "LocateController::startLoad", "mLoader is null ");

            return;
        }

        hasPermission = LocatePosEngineUtil.hasContinuousPermission(appContext);
        if (hasPermission) {
            // isLocatingPaused returns false, so this engine re-initialization is not taken.
            if (isLocatingPaused()) {
                EngineInstance.getInstance().initEngine(appContext);
                EngineInstance.getInstance().setLocateEngineMode(0);
                reloadEnginePath();
                ConfigCenter.initCacheData(appContext);
            }
            PerformIndex.getInstance().markStartLocate();

            GpsMonitorStateManager.getInstance().setGpsMonitorState("biz_mtnavi", true);
            if (BaseConfig.getInstance().isAutoReroute()) {
                gpsManager.startGpsCollect(locationLoader);
                sensorManager.startSensor();
            }
        } else {
            // 无定位权限
            BabelUtil.reportLog(301, "LocateController::startLoad", "no permission");
        }
    }

    /**
     * 注册定位监听（类型与频率），必要时开启定位
     */
    public synchronized void startLocate2(ILocateListener obsever, int nType, int nFequency) {
        // Registers a listener with its type and frequency and starts the engine. Failures are
        // reported through BabelUtil and never thrown, so the caller cannot tell whether
        // registration happened except through containsListener.
        LogS3.debug("-- " + "LocateController::startLoad");
        LoganProxy.w("Shadow-MtNavi-" + TAG + " startLocate() called with: obsever = [" + obsever + "], nType = [" + nType + "], nFequency = [" + nFequency + "]", 3);
        // A listener already in the map is ignored, so its first type and frequency stay in force.
        if (listenerParams.containsKey(obsever)) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " LocateController::startLoad(LocateObsever obsever),obsever already in list ", 3);
            return;
        }
        hasPermission = LocatePosEngineUtil.hasContinuousPermission(appContext);
        // Builds the managers from an existing loader if that has not succeeded yet; with no
        // loader but a master locator, a loader is created here first. With neither, the manager
        // check below ends the call.
        if (!dataInitialized && locationLoader != null) {
            initDataWithLoader(locationLoader);
        } else if (locationLoader == null && masterLocator != null) {
            LoadConfig conf = new LoadConfigImpl();
            conf.set("isNeedGps", "TRUE");
            conf.set("business_id", "biz_mtnavi");
            conf.set("isGearsResultNeedBearingForce", "TRUE");
            locationLoader = MtLocationLoaderWrapperProxy
                    .withLifecycle(null, TokenHolder.getNaviBizToken(), masterLocator)
                    .createMtLocationLoader(LocationLoaderFactory.LoadStrategy.navi_instant, conf);
            initDataWithLoader(locationLoader);
        }
        // Returning here leaves the listener unregistered, so it receives nothing from
        // dispatchLocation.
        if (sensorManager == null || gpsManager == null || useExtraGpsData) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " LocateController::startLoad(LocateObsever obsever), not go into start ", 3);
            return;
        }
        BabelUtil.getInstance(appContext);
        LoganProxy.w("Shadow-MtNavi-" + TAG + " LocateController::startLoad(LocateObsever obsever) ", 3);
        try {
            // Without continuous permission the listener is not stored, so a later stopLocate2 for
            // it returns early and a retry after permission is granted is not treated as a
            // duplicate.
            if (!hasPermission || useExtraGpsData) {
                return;
            }
            if (isLocatingPaused()) {
                EngineInstance.getInstance().initEngine(appContext);
                EngineInstance.getInstance().setLocateEngineMode(0);
                reloadEnginePath();
                ConfigCenter.initCacheData(appContext);
            }
            PerformIndex.getInstance().markStartLocate();

            Pair<Integer, Integer> pair = new Pair<>(nType, nFequency);
            // The listener is stored only after every check passed; dispatchLocation reads this
            // pair to filter and thin frames.
            listenerParams.put(obsever, pair);
            GpsMonitorStateManager.getInstance().setGpsMonitorState("biz_mtnavi", true);
            // startLocation and notifyEngineStarted run on every successful registration, not just
            // the first, so lifecycle listeners may hear onEngineStart more than once.
            EngineInstance.getInstance().startLocation(LocDataSource.NaviLocate.ordinal()); //开启定位
            engineStarted = true;
            notifyEngineStarted();
            if (BaseConfig.getInstance().isAutoReroute()) {
                gpsManager.startGpsCollect(locationLoader);
                sensorManager.startSensor();
            }
        } catch (Exception ex) {
            BabelUtil.reportLog(301, "exception", "LocateController::startLoad(LocateObsever obsever)" + ex.getMessage());
        }
    }

    /**
     * Replaces the shared context, then prepares metrics, debug configuration, config center and
     * the upload component in that order.
     */
    public synchronized void initContext(Context context) {
        LocateController.appContext = context;

        RaptorUtil.getInstance().init(appContext);
        initHornConfig(context);

        BabelUtil.getInstance(context);
        ConfigCenter.init(context);

        UploadFileControl.getInstance().initUploadFile(context);
    }

    /**
     * 上传指定时间区间内的log给研发分析
     */
    public synchronized void startUploadLocationLogFiles(Context context, @Nullable String data) {
        // Parses an upload request and queues it. Empty data means everything from time 0 up to
        // now; a JSON window is stored by time range and then uploaded, over Wi-Fi only when
        // uploadWifiFile is set.
        BabelUtil.reportLog(300, "startUploadLocationLogFiles", "config:" + data);
        LogS3.debug("nori -- LocateController#startUploadLocationLogFiles, config:" + data);


        long currentTimeMillis = System.currentTimeMillis();
        long startTimeForUploadLog = 0;
        PikeConfig configEntity;
        Gson gson = new Gson();
        configEntity = new PikeConfig();


        // Example: empty data at currentTimeMillis 5000 yields startTime 0 and endTime 5000.
        if (TextUtils.isEmpty(data)) {
            configEntity.startTime = startTimeForUploadLog;
            configEntity.endTime = currentTimeMillis;
            BabelUtil.reportLog(302, TAG, "config is null");
        } else {
            // On a parse failure configEntity stays the default PikeConfig built above, so its
            // endTime decides the check below.
            try {
                configEntity = gson.fromJson(data, PikeConfig.class);
                LogS3.debug("nori -- LocateController#startUploadLocationLogFiles, configEntity.startTime:" + configEntity.startTime + ", configEntity.endTime" + configEntity.endTime);
            } catch (Exception e) {
                LogS3.debug("nori -- LocateController#startUploadLocationLogFiles, JsonSyntaxException pike发送过来的config配置是非法Json，e.getMessage:" + e.getMessage());
                BabelUtil.reportLog(301, "JsonSyntaxException", "pike发送过来的config配置是非法Json!");
            }


        }

        long endTimeForUploadLog = configEntity.endTime;
        // A window with no positive end time is neither cached nor uploaded.
        if (endTimeForUploadLog <= 0) {
            LogS3.debug("nori -- " + TAG + "#startUploadLocationLogFiles, configEntity.endTime <= 0");
            BabelUtil.reportLog(302, TAG, "startUploadLocationLogFiles, configEntity.endTime <= 0");
            return;
        }
        startTimeForUploadLog = configEntity.startTime;
        boolean forceWifi = configEntity.uploadWifiFile;
        LogS3.debug("nori -- " + "LocateController#startUploadLocationLogFiles, startTime:" + startTimeForUploadLog
                + ", endTime:" + endTimeForUploadLog);

        BabelUtil.reportLog(302, TAG, "startUploadLocationLogFiles, startTime:" + startTimeForUploadLog + ", endTime:" + endTimeForUploadLog);

        //把开始和结束时间缓存起来
        MUtil.cacheStartEndTime(context, startTimeForUploadLog, endTimeForUploadLog);

        //以Map<String ,T>形式存起来，Key是当前时间，Entity就是配置本身
        HashMap<String, PikeConfig> hashMap = MUtil.getHashMapData(context, "upload_log_config", PikeConfig.class);
        // No stored map yet (first request) starts a new one, so this request is kept.
        if (hashMap == null) {
            LogS3.debug("nori -- LocateController#startUploadLocationLogFiles, hashMap == null");
            hashMap = new HashMap<>();
        }
        LogS3.debug("nori -- LocateController#startUploadLocationLogFiles, 添加前 configMap.size():" + hashMap.size());
        // Keyed by the current time as a string; two requests in the same millisecond share a key
        // and the later one replaces the earlier.
        hashMap.put(String.valueOf(currentTimeMillis), configEntity);
        LogS3.debug("nori -- LocateController#startUploadLocationLogFiles, 添加后 configMap.size():" + hashMap.size());
        MUtil.putHashMapData(context, "upload_log_config", hashMap);

        // Runs after the config is saved, so the upload can read the window just stored.
        UploadFileControl.getInstance().manualUpload(context, forceWifi);
    }

    /**
     * Stops sensors and GPS collection (only when auto-reroute is on) and clears the GPS monitor
     * state, leaving listeners, the frame counter and the engine untouched; onNaviStateChanged
     * uses this to halt internal collection while the engine keeps running on external data.
     */
    @Deprecated
    public synchronized void stopLoad() {
        if (sensorManager == null || gpsManager == null) {
            return;
        } else if (appContext == null) {
            return;
        }

        BabelUtil.getInstance(appContext);
        try {
            if (BaseConfig.getInstance().isAutoReroute()) {
                sensorManager.stopSensor();
                gpsManager.stopGpsCollect(locationLoader);
            }

            GpsMonitorStateManager.getInstance().setGpsMonitorState("biz_mtnavi", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters a listener and, once none remain, stops collection and the engine and notifies
     * lifecycle listeners.
     */
    public synchronized void stopLocate2(ILocateListener obsever) {
        LogS3.debug("-- " + "LocateController::stopLoad");
        LoganProxy.w("Shadow-MtNavi-" + TAG + " stopLocate() called with: obsever = [" + obsever + "]", 3);
        // These checks run before removal, so with missing managers or context the listener stays
        // in the map and keeps receiving frames.
        if (sensorManager == null || gpsManager == null) {
            BabelUtil.reportLog(301, "logic", "LocateController::stopLoad(LocateObsever obsever), not go into stopLoad ");
            return;
        } else if (appContext == null) {
            BabelUtil.reportLog(301, "logic", "LocateController::stopLoad(LocateObsever obsever), not go into stopLoad ");
            return;
        }

        if (!listenerParams.containsKey(obsever)) {
            BabelUtil.reportLog(301, "logic", "LocateController::stopLoad(LocateObsever obsever), not go into stopLoad ");
            return;
        }
        listenerParams.remove(obsever);
        // While other listeners remain, the engine keeps running for them.
        if (listenerParams.size() >= 1) {
            BabelUtil.reportLog(301, "logic", "LocateController::stopLoad(LocateObsever obsever) can not execute, because bigger than 1 obsever");
            return;
        }

        BabelUtil.getInstance(appContext);
        LoganProxy.w("Shadow-MtNavi-" + TAG + " LocateController::stopLoad(LocateObsever obsever) ", 3);
        try {
            // Clearing the counter makes the first frame after the next start reach every
            // listener.
            frameCounter = 0;
            PerformIndex.getInstance().resetStartLocate();
            if (BaseConfig.getInstance().isAutoReroute()) {
                sensorManager.stopSensor();
                gpsManager.stopGpsCollect(locationLoader);
            }

            GpsMonitorStateManager.getInstance().setGpsMonitorState("biz_mtnavi", false);
            EngineInstance.getInstance().stopLocation();
            engineStarted = false;
            notifyEngineStopped();
        } catch (Exception ex) {
            BabelUtil.reportLog(301, "exception", "LocateController::stopLoad(LocateObsever obsever)" + ex.getMessage());
        }
    }

    /**
     * Hands off to UploadFileControl.unInitUploadFile.
     */
    public synchronized void flushUpload() {
        UploadFileControl.getInstance().unInitUploadFile();
    }

    /**
     * Calls back only on a network type containing "wifi" while locating is paused; as
     * isLocatingPaused returns false, the callback does not fire.
     */
    public void onNetworkChanged(String networkType) {
        if (isLocatingPaused() && uploadListener != null && networkType.contains("wifi")) {
            uploadListener.onUploadComplete();
        }
    }

    /**
     * 导航传入的是否使用外部GPS数据标识
     *
     * @param flag true-使用外部gps数据，停止内部采集; false-恢复内部定位
     */
    @Override
    @Deprecated
    public void onNaviStateChanged(boolean flag) {
        // A repeated flag is ignored, so the engine is not restarted for a state it is already in.
        if (useExtraGpsData == flag) {
            return;
        }
        useExtraGpsData = flag;
        // Switching to external data stops internal collection and restarts the engine on the
        // ExternalData source.
        if (useExtraGpsData) {
            stopLoad();
            EngineInstance.getInstance().startLocation(LocDataSource.ExternalData.ordinal()); //开启定位
            engineStarted = true;
            notifyEngineStarted();
        } else {
            // Switching back restarts internal collection and the NaviLocate source only if some
            // listener is still registered; with none, the engine stays on its last source.
            if (listenerParams.size() > 0) {
                startLoad();
                EngineInstance.getInstance().startLocation(LocDataSource.NaviLocate.ordinal()); //开启定位
                engineStarted = true;
                notifyEngineStarted();
            }
        }
        BabelUtil.reportLog(301, "logic", "LocateController::setIsUseExtraGPSData:: " + flag);
    }

    /**
     * Engine log callback; forwards the message to handleLog unless locating is paused.
     */
    @Override
    public void onMessage(String message) {
        if (!isLocatingPaused()) {
            handleLog(message);
        }
    }

    /**
     * Returns 0 when no SensorManager has been created yet, otherwise whatever getSensorState
     * reports for the name.
     */
    public int getSensorData(String sensorName) {
        if (sensorManager == null) {
            return 0;
        }
        return sensorManager.getSensorState(sensorName);
    }

    /**
     * Setup through a master locator: refreshes upload, package and path state, creates the loader
     * once, then creates the managers when permission is held.
     */
    public void initWithMasterLocator(MasterLocator masterLocator) {
        UploadFileControl.getInstance().initUploadFile(appContext);
        this.masterLocator = masterLocator;
        LocatePosEngineUtil.initPackageName(appContext);
        enginePath = LocatePosEngineUtil.initLoggerPaths(appContext);
        if (enginePath != null) {
            EngineInstance.getInstance().setNetworkFilePath(enginePath);
        }
        initHornConfig(appContext);
        BabelUtil.getInstance(appContext);

        hasPermission = LocatePosEngineUtil.hasContinuousPermission(appContext);
        // Cleared before the attempt so a failure or missing permission leaves it false;
        // startLocate2 and startLoad then retry initialization.
        dataInitialized = false;
        initLocationLoader(masterLocator);
        try {
            if (!hasPermission) {
                return;
            }
            BabelUtil.getInstance(appContext);
            LoganProxy.w("Shadow-MtNavi-" + TAG + " LocateController::initData masterLocator", 3);
            // The loader is registered and GPS listeners set up only when the manager is first
            // created here; an existing manager keeps its earlier loader.
            if (gpsManager == null) {
                gpsManager = new GPSManager(appContext);
                gpsManager.setNaviThread(naviThread);
                gpsManager.registerLocationLoader(locationLoader);
                gpsManager.initGpsListeners();
            }
            if (sensorManager == null) {
                sensorManager = new SensorManager(appContext);
                sensorManager.setThread(naviThread);
            }
            dataInitialized = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like initWithMasterLocator, but always replaces the loader with the one given and registers
     * it with the GPS manager on every call.
     */
    @Deprecated
    public synchronized void initDataWithLoader(@NonNull LocationLoaderProxy loader) {
        UploadFileControl.getInstance().initUploadFile(appContext);
        LocatePosEngineUtil.initPackageName(appContext);
        enginePath = LocatePosEngineUtil.initLoggerPaths(appContext);
        if (enginePath != null) {
            EngineInstance.getInstance().setNetworkFilePath(enginePath);
        }
        initHornConfig(appContext);

        BabelUtil.getInstance(appContext);
        hasPermission = LocatePosEngineUtil.hasContinuousPermission(appContext);
        dataInitialized = false;
        locationLoader = loader;
        if (hasPermission) {
            try {
                BabelUtil.getInstance(appContext);
                LoganProxy.w("Shadow-MtNavi-" + TAG + " LocateController::initData ", 3);

                if (gpsManager == null) {
                    gpsManager = new GPSManager(appContext);
                    gpsManager.setNaviThread(naviThread);
                }
                if (sensorManager == null) {
                    sensorManager = new SensorManager(appContext);
                    sensorManager.setThread(naviThread);
                }
                // Runs on every call, so a manager created by an earlier call is bound to the new
                // loader too.
                gpsManager.registerLocationLoader(locationLoader);
                gpsManager.initGpsListeners();
                dataInitialized = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the given context's application info; any throwable yields
     * false.
     */
    public boolean isDebugVersion(Context appContext) {
        try {
            android.content.pm.ApplicationInfo info = appContext.getApplicationInfo();
            return (info.flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Throwable e) {
            BabelUtil.reportLog(301, "Exception", "LocateController::startLoad(LocateObsever obsever),isDebugVersion ");
            return false;
        }
    }

    /**
     * Uses the static context; a null path leaves the engine's previous path unchanged.
     */
    private static void reloadEnginePath() {
        String path = LocatePosEngineUtil.initLoggerPaths(appContext);
        if (path != null) {
            EngineInstance.getInstance().setNetworkFilePath(path);
        }
    }

    /**
     * Calls onEngineStart on each lifecycle listener; a null entry ends the loop, skipping the
     * remaining listeners.
     */
    private synchronized void notifyEngineStarted() {
        if (lifeCycleListeners.isEmpty()) {
            return;
        }
        for (IEngineLifeCycleListener listener : lifeCycleListeners) {
            if (null == listener) {
                return;
            }
            listener.onEngineStart();
        }
    }

    /**
     * Mirror of notifyEngineStarted for onEngineStop, with the same early exit on a null entry.
     */
    private synchronized void notifyEngineStopped() {
        if (lifeCycleListeners.isEmpty()) {
            return;
        }
        for (IEngineLifeCycleListener listener : lifeCycleListeners) {
            if (null == listener) {
                return;
            }
            listener.onEngineStop();
        }
    }

    /**
     * Synchronized so it reads the map under the same lock as registration and removal.
     */
    public synchronized boolean containsListener(ILocateListener obsever) {
        return listenerParams.containsKey(obsever);
    }

    /**
     * Wraps an engine result for listeners: the raw LocationInfo plus an MtLocation whose provider
     * name comes from the loc type and whose extras come from the "record_location" location.
     */
    public static LocationInfoData toLocationInfoData(@NonNull LocationInfo locationInfo) {
        // A null input gives a null result, which dispatchLocation passes to listeners unchanged.
        if (locationInfo == null) {
            return null;
        }
        LocationInfoData locationInfoData = new LocationInfoData();
        locationInfoData.locationInfo = locationInfo;
        Bundle bundle = null;
        // The extras bundle is taken from the location stored under "record_location"; without
        // one, no extras are set.
        MtLocation location = MTLocationPara.getLocation("record_location");
        if (location != null) {
            bundle = location.getExtras();
        }
        if (locationInfo.getLocTypeInfo() != null) {
            locationInfoData.mtLocation = new MtLocation(getLocTypeName(locationInfo.getLocTypeInfo().getLocType()));
        } else {
            locationInfoData.mtLocation = new MtLocation("unknow");
        }

        if (locationInfoData.mtLocation == null) {
            return null;
        }

        // Each step has its own try so a failure adding the two values still lets the bundle be
        // attached, and each failure is logged and reported separately.
        if (bundle != null) {
            try {
                bundle.putInt("gpsQuality", locationInfo.getGpsQuality());
                bundle.putFloat("deviceBearing", locationInfo.getDeviceBearing());
            } catch (Exception ex) {
                LoganProxy.w("Shadow-MtNavi-" + TAG + " initLocationInfo() called with error: info = [" + locationInfo + "] " + ex.getMessage(), 3);
                ReportError.report2("mt_navi_update_extra_fail", ex.getMessage());
            }

            try {
                locationInfoData.mtLocation.setExtras(bundle);
            } catch (Exception ex) {
                LoganProxy.w("Shadow-MtNavi-" + TAG + " initLocationInfo() setExtras with error: info = [" + locationInfo + "] " + ex.getMessage(), 3);
                ReportError.report2("mt_navi_set_extra_fail", ex.getMessage());
            }
        }
        // Speed is copied unscaled here, unlike the 3.6 factor in feedLocationInfo.
        locationInfoData.mtLocation.setAltitude(locationInfo.getAltitude());
        locationInfoData.mtLocation.setAccuracy(locationInfo.getAccuracy());
        locationInfoData.mtLocation.setBearing(locationInfo.getBearing());
        locationInfoData.mtLocation.setLatitude(locationInfo.getNaviLatLng().getLatitude());
        locationInfoData.mtLocation.setLongitude(locationInfo.getNaviLatLng().getLongitude());
        locationInfoData.mtLocation.setSpeed(locationInfo.getSpeed());
        locationInfoData.mtLocation.setTime(locationInfo.getTime());
        return locationInfoData;
    }

    /**
     * Loc type 0 maps to "mars", 1 to "gears", any other value to "unknow".
     */
    private static String getLocTypeName(int locType) {
        if (locType == 0) {
            return MARS_TYPE;
        } else if (locType == 1) {
            return GEARS_TYPE;
        } else {
            return "unknow";
        }
    }

    /**
     * Delivers one engine result to each listener whose requested type equals type, thinning
     * frames by the ratio of tag to the listener's frequency.
     */
    public synchronized void dispatchLocation(LocationInfo locationInfo, int type, int tag) {
        if (locationInfo == null) {
            // 只有locationInfo非null才往下走
            return;
        }
        PerformIndex.getInstance().markGotFusion();
        LocationInfoData locationInfoData = toLocationInfoData(locationInfo);
        int nType;
        int nFrequency;
        Set<ILocateListener> keyset = listenerParams.keySet();
        // Iterates over a copy of the keys, so a listener that calls stopLocate2 from onLocated on
        // this thread changes the map without breaking the loop.
        ArrayList<ILocateListener> keys = new ArrayList<ILocateListener>(keyset);
        for (ILocateListener Key : keys) {
            if (Key == null) {
                continue;
            }
            Pair<Integer, Integer> pair = listenerParams.get(Key);
            if (pair == null) {
                continue;
            }
            nType = pair.first;
            // A frequency of 0 is treated as 1 to avoid division by zero.
            nFrequency = pair.second.intValue() == 0 ? 1 : pair.second;
            if (nType == type) {
                // 按监听频率抽帧回调
                int drop = tag / nFrequency;
                // Example: tag 10 and frequency 2 give drop 5, so the listener is called when
                // frameCounter is 0, 5, 10 and so on; a frequency above tag makes drop 0, raised
                // to 1, so every frame is delivered.
                drop = drop < 1 ? 1 : drop;
                if (frameCounter % drop == 0) {
                    Key.onLocated(locationInfoData);
                }
            }
        }
        // The counter is updated after delivery, so the frame that resets it is seen at count 0;
        // frames of other types never move it.
        if (type == 1 && tag == 1) {
            frameCounter = 0;
        } else if (type == 1 && tag > 1) {
            frameCounter++;
        }
    }

    /**
     * 识别引擎日志消息的类型, 并作出相应的处理
     */
    public void handleLog(final String message) {
        // Matches substrings in an engine log message: compress events clean, upload and count log
        // files, new-log events count files, and perform-index messages are stored and scheduled
        // for reporting. Exceptions are printed, not thrown.
        try {
            if (TextUtils.isEmpty(message)) {
                return;
            }
            // Cleaning runs for every compress message, even when an upload is already pending.
            if (message.contains("PE_CompressLog")) {
                UploadFileControl.getInstance().getLogFileManager().checkAndClean();
            }

            BabelUtil.getInstance(appContext);
            // Only the first compress message while none is pending schedules an upload; the flag
            // is cleared when the task runs 4000 ms later, so a burst within that time causes one
            // upload.
            if (!compressing && message.contains("PE_CompressLog")) {
                compressing = true;

                FakeMainThread.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            compressing = false;
                            TimeZone.getDefault().getID();
                            LogS3.debug("EndZipTrigger" + "--file:" + message);
                            LogS3.debug("perform:" + "onNaviPosEngineLog");
                            UploadFileControl.getInstance().triggerS3Upload();
                        } catch (Exception ex) {
                            BabelUtil.reportLog(301, "timezone", ex.getLocalizedMessage());
                        }
                    }
                }, 4000);
            }

            // Cellular is tested before wifi here, so a message containing both counts as
            // cellular.
            if (message.contains("PE_CompressLog")) {
                if (message.contains("cellular")) {
                    RaptorUtil.getInstance().reportCompressCellularLog();
                } else if (message.contains("wifi")) {
                    RaptorUtil.getInstance().reportCompressWifiLog();
                }
            }

            // Here wifi is tested first, so a message containing both counts as a wifi file.
            if (message.contains("PE_NewLog")) {
                if (message.contains("wifi")) {
                    AppUninstallMonitor.getInstance().increaseWifiFileCount();
                    RaptorUtil.getInstance().reportCreateWifiLog();
                } else if (message.contains("cellular")) {
                    AppUninstallMonitor.getInstance().increaseCellularFileCount();
                    RaptorUtil.getInstance().reportCreateCellularLog();
                }
            }
            // The whole message is handed to PerformIndex as its JSON before a report is
            // scheduled.
            if (message.contains("@perform_index_default")) {
                PerformIndex.getInstance().setIndexJson(message);
                PerformIndex.getInstance().scheduleReport();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by handleLog and cleared by the delayed upload task on FakeMainThread.
     */
    private boolean compressing = false;

    /**
     * 初始化定位控制相关参数
     */
    public void initEngineParams(Context context) {
        //设置包名
        LocatePosEngineUtil.initPackageName(context);

        // Sets engine mode 0 before resolving logger paths; a null path leaves the engine's path
        // as it was.
        EngineInstance.getInstance().setLocateEngineMode(0);  //设置定位场景

        String path = LocatePosEngineUtil.initLoggerPaths(context);
        if (path != null) {
            EngineInstance.getInstance().setNetworkFilePath(path);
        }
    }

    /**
     * Returns a constant false, so the re-initialization branches in startLoad and startLocate2
     * and the callback in onNetworkChanged are skipped, and onMessage always passes messages on.
     */
    public boolean isLocatingPaused() {
        return false;
    }

    //region 生命周期回调

    public synchronized void addLifeCycleListener(IEngineLifeCycleListener listener) {
        // Null listeners are ignored.
        if (null == listener) {
            return;
        }
        lifeCycleListeners.add(listener);
        // A listener added while the engine runs gets onEngineStart at once, so it sees the same
        // state as earlier subscribers.
        if (engineStarted) {
            listener.onEngineStart();
        }
    }

    /**
     * Removing a listener does not call onEngineStop on it.
     */
    public synchronized void removeLifeCycleListener(IEngineLifeCycleListener listener) {
        if (null == listener) {
            return;
        }
        lifeCycleListeners.remove(listener);
    }
    //endregion

    public void setHornDebugFlag(boolean flag) {
        // Read only by initHornConfig, which runs once, so set this before the first initContext
        // or init call to take effect.
        hornDebugFlag = flag;
    }

    /**
     * Forwards the flag to UploadFileControl.setAutoUploadEnabled.
     */
    public void setAutoUploadEnabledFlag(boolean flag) {
        UploadFileControl.getInstance().setAutoUploadEnabled(flag);
    }

    /**
     * Forwards the flag to UploadFileControl.setManualUploadEnabled.
     */
    public void setManualUploadEnabledFlag(boolean flag) {
        UploadFileControl.getInstance().setManualUploadEnabled(flag);
    }

    /**
     * Passes a tagged string straight to the engine through setString.
     */
    public void setEngineParam(int tag, String config) {
        EngineInstance.getInstance().setString(tag, config);
    }

    /**
     * True only after one of the init methods created the managers with permission.
     */
    public boolean isDataInitialized() {
        return dataInitialized;
    }

    public boolean isUploadEnabled() {
        return uploadEnabled;
    }

    /**
     * Reports the debug flag set by setHornDebugFlag, whether or not initHornConfig applied it.
     */
    public boolean isForceDebug() {
        return hornDebugFlag;
    }

    /**
     * Provider names that getLocTypeName gives to MtLocation for loc types 0 and 1.
     */
    private static final String MARS_TYPE = "mars";
    private static final String GEARS_TYPE = "gears";
    /**
     * Set by initUpload; onNetworkChanged checks it for null before calling it.
     */
    private IUploadListener uploadListener;
    /**
     * Cleared at the start of each init attempt and set only after both managers exist.
     */
    private boolean dataInitialized = false;
}
