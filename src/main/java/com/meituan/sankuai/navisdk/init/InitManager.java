/*
 * Brings up the navigation SDK in a single pass. init2 stores the context, call manager and info
 * provider, then starts logging, remote config, UUID lookup, Logan and NVLinker, push, Raptor,
 * dynamic loading, the map SDK, the turn-by-turn engine, location, TTS, route planning, playback
 * and the floating window, in that order. Subsystems are fetched from the CallManager by interface
 * class, so the call manager is stored before any of them are used. The initialized flag makes
 * repeat calls return true without doing any work. It is set only at the end, so a failed TBT init
 * returns false and a later call runs the whole sequence again.
 */
package com.meituan.sankuai.navisdk.init;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dianping.networklog.Logan;
import com.meituan.sankuai.map.navi.naviengine.log.Logger;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectEndInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectStartInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyEvent;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyLightCountdown;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyWarning;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.CommonData.CommonDataEditor;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IFloatingNaviViewManager;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INaviSafetyListener;
import com.meituan.sankuai.navisdk.api.inside.model.NaviGlobalSettings;
import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.horn.HornManager;
import com.meituan.sankuai.navisdk.infrastructure.ICommonCallback;
import com.meituan.sankuai.navisdk.infrastructure.NaviSharkPushUtils;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.log.hronLog.FloatingViewLog;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.log.LogManager;
import com.meituan.sankuai.navisdk.logic.BuildConfig;
import com.meituan.sankuai.navisdk.playback.INavigatorPlayback;
import com.meituan.sankuai.navisdk.routeguide.IRouteGuideManager;
import com.meituan.sankuai.navisdk.routeplan.IRoutePlanManager;
import com.meituan.sankuai.navisdk.routeplan.dataservice.NvNetworkServiceSingleton;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.api.NaviApiDebugConfig;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.DynloaderProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.NVLinkerProxy;
import com.meituan.sankuai.navisdk.shadow.util.GsonProvider;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tts.TTSDowngradeManager;
import com.meituan.sankuai.navisdk.tts.TtsManager;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.EnvUtils;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.NaviUtils;
import com.meituan.uuid.GetUUID;
import com.meituan.uuid.UUIDListener;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.mapsdk.maps.model.MTMapEnv;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state shared by init2 and its helpers. Most helpers read the context and infoProvider
 * fields instead of taking parameters, so they must run after init2 has assigned those fields.
 */
public class InitManager {

    private static final String TAG = "InitManager";

    private Context context;
    private InfoProvider infoProvider;
    private CallManager callManager;
    /**
     * Becomes true only after init2 reaches its last steps. It is never reset, so a second init2
     * call after success is a no-op.
     */
    private boolean initialized = false;
    private IFloatingNaviViewManager floatingViewManager;
    /**
     * Only setInfoProvider sets this flag; init2 assigns the field directly and leaves it
     * untouched. Once true it stays true, even if null is passed later.
     */
    private boolean infoProviderSet = false; // 标记 InfoProvider 是否真正注入过

    /**
     * The status code is 1 when there is no provider or its uuid is empty, and 0 otherwise. A
     * known uuid, for example, produces the JSON {"statusCode":"0"}, which is logged and persisted
     * under the tag "mtnavi_InitManager".
     */
    private void reportUuidInitStatus() {
        String uuid = infoProvider == null ? null : infoProvider.getUuid();
        int status = TextUtils.isEmpty(uuid) ? 1 : 0;
        Map<String, String> data = new HashMap<>();
        data.put("statusCode", String.valueOf(status));
        String jsonStatus = GsonUtil.toJson(data);
        Statistic.ofString("mt_navi_uuid_init_status", jsonStatus).logAndPersist("mtnavi_" + TAG, 2);
    }

    /**
     * Supplies SDK-level identifiers when the host gives none: the SDK version stands in for the
     * current page and the SDK channel for the business id.
     */
    public static class DefaultBizInfoProvider extends InfoProvider.BizInfoProvider {

        @Override
        public String getCurrentPage() {
            return NaviUtils.sdkVersion;
        }

        @Override
        public String getCurrentBizId() {
            return NaviUtils.sdkChannel;
        }
    }

    /**
     * 导航页面上只有在调试开关打开时才展示浮窗，其他页面始终展示
     */
    public static class DebugDefaultBizInfoProvider extends DefaultBizInfoProvider {
        /**
         * Decides by the context's simple class name. Any page not named NaviActivity or
         * SimpleNaviActivity gets true. On those two pages the answer depends on bit 1 << 28 of
         * the debug flags.
         */
        @Override
        public boolean shouldShowFloatingWindowOnPage(Context context) {
            if (!"NaviActivity".equals(context.getClass().getSimpleName())
                    && !"SimpleNaviActivity".equals(context.getClass().getSimpleName())
            ) {
                return true;
            }
            return NaviApiDebugConfig.isFlagAccess(1 << 28);
        }
    }

    /**
     * When the provider has no uuid, this requests one from GetUUID and reports the status once
     * the listener fires, storing the uuid only if a provider exists by then. Otherwise it reports
     * at once, so the status is reported on both paths.
     */
    private void ensureUuid() {
        if (TextUtils.isEmpty(infoProvider == null ? null : infoProvider.getUuid())) {
            GetUUID.getInstance().getSyncUUID(context, new UUIDListener() {
                @Override
                public void notify(final Context context, String uuid) {
                    if (infoProvider != null) {
                        infoProvider.setUuid(uuid);
                    }
                    reportUuidInitStatus();
                }
            });
        } else {
            reportUuidInitStatus();
        }
    }

    /**
     * Never waits: it returns the provider's uuid when non-empty and otherwise falls back to the
     * device union id from DeviceInfoUtil.
     */
    public String getUuid() {
        String uuid = infoProvider == null ? null : infoProvider.getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        return DeviceInfoUtil.getUnionId(context);
    }

    /**
     * A null callback is ignored. If getUuid already yields a value, the callback is invoked
     * immediately. Otherwise a GetUUID listener delivers the value later and the wait tag it
     * returns is logged.
     */
    public void getUuidAsync(final ICommonCallback<String, Void> callback) {
        if (callback == null) {
            return;
        }
        String uuid = getUuid();
        if (!TextUtils.isEmpty(uuid)) {
            callback.convert(uuid);
            Statistic.ofString("uuid", uuid).logWithLevel("InitManager#getUuid", 2);
            return;
        }
        String waitTag = GetUUID.getInstance().getSyncUUID(context, new UUIDListener() {
            @Override
            public void notify(Context context, String uuid) {
                callback.convert(uuid);
            }
        });

        Statistic.ofString("syncUUID", waitTag).logWithLevel("InitManager#getUuid", 2);
    }

    /**
     * enableNaviInitMock is the master switch. When it is on, the mock state follows enableMock,
     * which defaults to false, so mocking is explicitly turned off unless both settings are set.
     */
    private void initMock() {
        if (SettingStorage.getBooleanSetting("enableNaviInitMock", false)) {
            NvNetworkServiceSingleton.getInstance().setMockEnabled(SettingStorage.getBooleanSetting("enableMock", false));
        }
    }

    /**
     * Returns true when the SDK is already initialized or when every step below completes, and
     * false only when the TBT engine fails to init. The order matters: UUID and Horn come before
     * Logan, the cloud-config reads and the map SDK, and TBT must succeed before its Horn config,
     * location, TTS and route planning.
     */
    public boolean init2(Context context, InfoProvider infoProvider, CallManager callManager, @NonNull NaviGlobalSettings naviGlobalSettings){
        if (initialized) {
            Statistic.ofString("hasInit", "the navigation is already initialized").logWithLevel("InitManager#init", 2);
            return true;
        }
        LoganProxy.w("Shadow-MtNavi-" + TAG + " init() called with: context = [" + context + "], infoProvider = [" + infoProvider + "], naviGlobalSettings = [" + GsonProvider.sGson.toJson(naviGlobalSettings) + "]", 3);

        // Hands the application context to AppProxy before any other subsystem starts, so that
        // later proxies can reach it.
        AppProxy.setContext(context.getApplicationContext());
        Statistic.ofString("hasInit", "Navigation initialization").logWithLevel("InitManager#init", 2);
        this.context = context;
        NaviInit.init(context);
        LogManager.getInstance().init(context);
        LogManager.getInstance().start();

        this.callManager = callManager;

        // A null provider here keeps whatever setInfoProvider stored earlier. The app version
        // comes from the package manager and becomes an empty string when the package lookup
        // fails.
        if (infoProvider != null) {
            String appVersion;
            try {
                appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                appVersion = "";
                Statistic.ofString("appVersion init", "exception").logAndPersist("InitManager#init", 2);
            }
            infoProvider.setAppVersionInternal(appVersion);
            this.infoProvider = infoProvider;
        }
        // For a specific app, auto-car and IOT modes are forced on, which in turn disables
        // navigation below.
        if (EnvUtils.isSpecificApp(this.infoProvider)) {
            naviGlobalSettings.setAutoCar(true);
            naviGlobalSettings.setIsIOT(true);
        }
        boolean isAutoMode = naviGlobalSettings.getIsAutoCar();
        // Navigation is enabled only outside auto-car mode.
        BaseConfig.getInstance().setNaviEnabled(!isAutoMode);
        LoganProxy.w("Shadow-MtNavi-" + TAG + " init()  mIsSwitchIot: " + naviGlobalSettings.getIsAutoCar(), 3);
        LogUtils.logInfo(TAG, "当前是否是自动车模式: " + naviGlobalSettings.getIsAutoCar());
        LogUtils.logInfo(TAG, "当前是否是物联网模式: " + naviGlobalSettings.getIsIOT());

        // Runs before Logan and NVLinker start, because their union-id callbacks read the
        // provider's uuid.
        ensureUuid();
        this.callManager.get(HornManager.class).start(context);
        this.initLogan();
        // Read after Horn starts. Guidance is marked started only when this cloud flag is on and
        // the code is not running inside the SDK package itself.
        boolean isOpenSDK = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_open_sdk;
        CommonDataEditor commonDataEditor = this.callManager.get(CommonDataEditor.class);
        if (commonDataEditor != null) {
            commonDataEditor.setApplicationContext(context);
            commonDataEditor.setNaviGlobalSettings(naviGlobalSettings);
            commonDataEditor.setGuidanceStarted(isOpenSDK && !EnvUtils.isSdkPackage());
            Statistic.ofString("setOpenSDK", "isOpenSDK:" + commonDataEditor.getCommonData().isTrafficEnabled()).logAndPersist("InitManager#init", 2);
        }

        initHook(context);
        initSharkPush(this.context.getApplicationContext());
        initRaptor(this.context.getApplicationContext());
        initDynloader();
        initMaps();
        // Returning here leaves initialized false and skips every later subsystem.
        if (!this.callManager.get(INaviTbt.class).init()) {
            return false;
        }
        this.callManager.get(HornManager.class).initTbtHorn(context);
        this.callManager.get(IRouteGuideManager.class).updateMultiPathsNaviMode();
        this.callManager.get(ILocationManager.class).init();
        // Applies the fixed broadcast mode now that the TBT engine has initialized.
        this.setTbtBroadcastMode();
        // TTS is skipped when the settings opt out; initTts can be called later instead.
        if (naviGlobalSettings.isInitTts()) {
            this.initTts();
        }
        this.callManager.get(IRoutePlanManager.class).init();
        INavigatorPlayback service = this.callManager.get(INavigatorPlayback.class);
        // Receives the infoProvider parameter rather than the field, so it gets null when the
        // provider was supplied only through setInfoProvider.
        service.init(this.callManager, infoProvider);
        this.initFloatingView(context, infoProvider);
        this.initMock();
        // Set before the debug safety hook, so a listener registered there sees an initialized
        // SDK.
        initialized = true;
        startDebugSafetyOnInit();
        return true;
    }


    /**
     * Does nothing when no INaviTbt is registered in the call manager.
     */
    private void setTbtBroadcastMode() {
        INaviTbt tbt = callManager.get(INaviTbt.class);
        if (tbt != null) {
            tbt.setBroadcastMode(2);
        }
    }

    /**
     * Starts the downgrade manager first, then TtsManager with the provider's app id. It needs
     * context and infoProvider to be set already, which init2 ensures.
     */
    public void initTts() {
        TTSDowngradeManager.init();
        callManager.get(TtsManager.class).init(this.context, infoProvider.getAppId());
    }

    /**
     * Enables incremental upload by default and starts NVLinker before Logan. Logan's union id is
     * read from the provider on each call, so a uuid filled in later by ensureUuid's listener is
     * still picked up. The city id is always null.
     */
    public void initLogan() {
        Logan.setEnableIncrementalUploadByDefault(true);

        this.initNVLinker(this.context, this.infoProvider);

        LoganProxy.init(this.context.getApplicationContext(), infoProvider.getAppId(), "", infoProvider.getAppVersion(), new NVLinkerProxy.ILinker() {
            @Override
            public String getCityID() {
                return null;
            }

            @Override
            public String getUnionID() {
                return InitManager.this.infoProvider.getUuid();
            }
        });
        Statistic.newEntity().logEntry("init_manager_logan_init");
    }

    /**
     * Unlike Logan, NVLinker takes its union id from DeviceInfoUtil on the application context,
     * not from the provider. The channel is the literal "app_channel".
     */
    private void initNVLinker(Context context, InfoProvider infoProvider) {
        NVLinkerProxy.init(context, infoProvider.getAppId(), "app_channel", infoProvider.getAppVersion(), new NVLinkerProxy.ILinker() {

            @Override
            public String getCityID() {
                return null;
            }

            @Override
            public String getUnionID() {
                return DeviceInfoUtil.getUnionId(context.getApplicationContext());
            }
        });
    }

    /**
     * Active only when BUILD_SEQUENCE is 2 and the enable_hook setting is on. It loads the named
     * class by reflection, obtains its singleton, and invokes every declared method named init
     * with the context. Any Throwable is reported through a monitor entry and init2 carries on.
     */
    private void initHook(Context context) {
        if (BuildConfig.BUILD_SEQUENCE != 2) {
            return;
        }

        if (!SettingStorage.getBooleanSetting("enable_hook", false)) {
            return;
        }

        try {
            Class<?> cls = Class.forName("com.sankuai.mapqa.navitestplugin.hookcore.HookServie");
            Method getInstanceMethod = cls.getMethod("getInstance");
            if (getInstanceMethod == null) {
                return;
            }
            Method[] declaredMethods = cls.getDeclaredMethods();
            if (declaredMethods == null) {
                return;
            }
            Object service = getInstanceMethod.invoke(null);
            if (service == null) {
                return;
            }
            for (int i = 0; i < declaredMethods.length; i++) {
                Method method = declaredMethods[i];
                if (method == null) {
                    continue;
                }

                if (method.getName().equals("init")) {
                    method.invoke(service, context);
                }
            }
        } catch (Throwable e) {
            Statistic.newEntity().monitor(this.getClass(), "initHook", "initHook fail");
        }

    }

    /**
     * Takes the package name from the context through a ComponentName and returns that package's
     * versionName. It returns null for a null context or on any failure, which is logged.
     */
    private String getVersionName2(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ComponentName componentName = new ComponentName(context, "");
            return context.getPackageManager()
                    .getPackageInfo(componentName.getPackageName(), 0).versionName;
        } catch (Throwable e) {
            Log.e(TAG, "getVersionName: ", e);
        }
        return null;
    }

    /**
     * Runs only when cloud data enables it. The channel is empty, the user id is 0 and the uuid
     * comes from the provider or is empty. Every Throwable is swallowed so that init2 continues.
     */
    private void initDynloader() {
        try {
            boolean openDyn = Navigator.getInstance().getCommonData().getCloudData().isEnabled();
            if (!openDyn) {
                return;
            }
            DynloaderProxy.init(new DynloaderProxy.DynParamsProvider() {
                @Override
                public String getChannel(Context context) {
                    return "";
                }

                @Override
                public String getVersionName(Context context) {
                    return getVersionName2(context);
                }

                @Override
                public long getUserID(Context context) {
                    return 0;
                }

                @Override
                public String getUUID(Context context) {
                    return infoProvider != null ? infoProvider.getUuid() : "";
                }
            });
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Only logs each safety callback with its arguments. It is registered solely by
     * startDebugSafetyOnInit.
     */
    INaviSafetyListener safetyListener = new INaviSafetyListener() {
        @Override
        public void onSafetyEvent(CommonData commonData, List<SafetyEvent> events) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + "onSafetyEvent() called with: commonData = [" + commonData + "], events = [" + events + "]", 3);
        }


        @Override
        public void onLightCountdownInfo(CommonData commonData, List<SafetyLightCountdown> info) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + "onLightCountdownInfo() called with: commonData = [" + commonData + "], info = [" + info + "]", 3);

        }

        @Override
        public void onWarningInfo(CommonData commonData, List<SafetyWarning> warnings) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + "onWarningInfo() called with: commonData = [" + commonData + "], warnings = [" + warnings + "]", 3);

        }

        @Override
        public void onSafetyCollectStart(CommonData commonData, List<CollectStartInfo> info) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + "onSafetyCollectStart() called with: commonData = [" + commonData + "], info = [" + info + "]", 3);

        }

        @Override
        public void onSafetyCollectEnd(CommonData commonData, List<CollectEndInfo> info) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + "onSafetyCollectEnd() called with: commonData = [" + commonData + "], info = [" + info + "]", 3);

        }
    };

    /**
     * 安全引擎等调试需要
     */
    private void startDebugSafetyOnInit() {
        // In build sequence 1 this persistently turns the setting on, so the registration check
        // below always passes in that build.
        if (BuildConfig.BUILD_SEQUENCE == 1) {
            SettingStorage.setBooleanSetting("enableSafetyOnNaviInit",true);
        }

        // Engine log verbosity is chosen on every init: NONE when disableNaviEngineLog is set,
        // VERBOSE otherwise.
        if (SettingStorage.getBooleanSetting("disableNaviEngineLog", false)) {
            Logger.setVerbosity(Logger.NONE);
            LoganProxy.w("Shadow-MtNavi-" + TAG + " 禁用引擎日志", 3);
        } else {
            Logger.setVerbosity(Logger.VERBOSE);
            LoganProxy.w("Shadow-MtNavi-" + TAG + " 启用引擎日志", 3);
        }

        // Registers the logging listener only when enableSafetyOnNaviInit is stored as true; the
        // default is false.
        if (SettingStorage.getBooleanSetting("enableSafetyOnNaviInit", false)) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " startDebugSafetyOnInit() called", 3);
            Navigator.getInstance().registerSafetyListener(safetyListener);
        } else {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " startDebugSafetyOnInit() skip", 3);
        }
    }


    /**
     * Switches to the STAGE map environment when either the cloud config or the debugMapStage
     * setting asks for it, and otherwise leaves the environment unchanged. It then initializes the
     * map SDK with the app id as a string and the device union id.
     */
    private void initMaps() {
        if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_map_env_stage || SettingStorage.getBooleanSetting("debugMapStage", false)) {
            MapsInitializer.setMapEnv(MTMapEnv.STAGE);
        }
        MapsInitializer.initMapSDK(
                context.getApplicationContext(), 3,
                String.valueOf(infoProvider.getAppId()),
                DeviceInfoUtil.getUnionId(context),
                null);
    }

    private void initSharkPush(Context context) {
        NaviSharkPushUtils.getInstance().init(context);
    }

    private void initRaptor(Context context) {
        // Passes the app id and this manager along to Raptor; it needs infoProvider to be set.
        NaviRaptor.getInstance().init(context, infoProvider.getAppId(), this);
    }

    /**
     * When cloud config allows it, the UI module's manager is loaded by reflection and given the
     * provider's BizInfoProvider if there is one. If the gate is closed or an exception is caught,
     * the field stays null, so getFloatingNaviViewManager returns null.
     */
    private void initFloatingView(Context context, InfoProvider infoProvider) {
        boolean gateContext = Navigator.getInstance().getCommonData().getCloudData().shouldShowFloatingWindow();
        if (!gateContext) {
            FloatingViewLog.getInstance()
                    .recordString("InitManager", "mt_navi_floating_window_should_show 云控关闭")
                    .flush("FloatingView");
            return;
        }
        try {
            FloatingViewLog.getInstance()
                    .recordString("InitManager", "initFloatingNaviViewManager")
                    .flush("FloatingView");
            //反射获取FloatingNaviViewManager类
            Class<?> floatingViewManagerClass = Class.forName("com.meituan.sankuai.navisdk_ui.floating.FloatingNaviViewManager");
            //反射获取getInstance方法
            Method getInstanceMethod = floatingViewManagerClass.getMethod("getInstance", Application.class);
            //调用getInstance方法
            floatingViewManager = (IFloatingNaviViewManager) getInstanceMethod.invoke(null, context.getApplicationContext());

            if (infoProvider != null && infoProvider.getBizInfoProvider() != null) {
                floatingViewManager.setBizInfoProvider(infoProvider.getBizInfoProvider());
            } else {
                LogUtils.logInfo(TAG, "init() called with: , infoProvider = [" + infoProvider + "]");
            }
        } catch (Exception e) {
            LogUtils.logWithThrowable(TAG, "init() error", e);
            FloatingViewLog.getInstance()
                    .recordString("InitManager", "init error:" + e.getMessage())
                    .flush("FloatingView");
        }

    }

    /**
     * Replaces the context used by later helper calls such as initTts and initLogan without
     * re-running init.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public IFloatingNaviViewManager getFloatingNaviViewManager() {
        return floatingViewManager;
    }

    public InfoProvider getInfoProvider() {
        return infoProvider;
    }

    /**
     * Only a non-null provider raises infoProviderSet, but null still clears the field.
     */
    public void setInfoProvider(InfoProvider infoProvider) {
        if (infoProvider != null) {
            infoProviderSet = true;
        }
        this.infoProvider = infoProvider;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isInfoProviderSet() {
        return infoProviderSet;
    }
}
