/*
 * Keeps the navigation preset configuration that HornProxy delivers under mt_navi_preset_config,
 * and exposes each setting through a static getter. init parses the cached string with Gson into
 * HornConfigPreset, then registers a callback with device query parameters so that later pushes
 * replace the config. Each push is also stored as raw JSON in CIPS storage. That stored JSON is
 * loaded into sLightCachedConfig only during init, so the light-navigation getters use the
 * previous launch's values for the whole process. Before any config exists, getters read a lazily
 * created default HornConfigPreset.
 */
package com.meituan.sankuai.navisdk.shadow.horn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.soloader.utils.DynUtils;
import com.meituan.metrics.util.DeviceUtil;
import com.meituan.passport.UserCenter;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.NaviApiDebugConfig;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.HornProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.FileUtil;
import com.meituan.sankuai.navisdk.shadow.util.HarmonyUtil;
import com.meituan.uuid.GetUUID;
import com.sankuai.meituan.city.CityController;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class PresetHornManager {

    private static final String TAG = "PresetHornManager";
    private static final String MT_NAVI_PRESET_CONFIG = "mt_navi_preset_config";
    /**
     * Replaced as a whole on each successful parse. If it is still null on first read, it is
     * created with field defaults.
     */
    private static HornConfigPreset hornConfigPreset;
    /**
     * Set only at the end of an init call that had a non-null context, so later init calls return
     * early and register no second callback.
     */
    private static boolean hasInit;

    /**
     * Maps device uuids to "1". Only key presence is checked, in isStorageCleanEnable. The map is
     * built in init, so it stays null until init has run.
     */
    private static HashMap<String, String> cleanStorageWhitelist;

    /**
     * Loaded at most once per process, from storage, inside init. When it is non-null it takes
     * precedence over hornConfigPreset for the light-navigation getters, even after newer pushes
     * arrive.
     */
    private static LightCachedConfig sLightCachedConfig;

    /**
     * Before any parse, getters see the field defaults through this object; for example, isEnabled
     * returns false.
     */
    public static HornConfigPreset getHornConfigPreset() {
        if (hornConfigPreset == null) {
            hornConfigPreset = new HornConfigPreset();
        }
        return hornConfigPreset;
    }

    /**
     * Mutates the passed object in place before publishing it, so the debug overrides also appear
     * in any reference the caller still holds.
     */
    public static void setHornConfigPreset(HornConfigPreset hornConfigPreset) {
        // 调试开关打开时强制启用预置配置
        if (NaviApiDebugConfig.isFlagAccess(2L)) {
            hornConfigPreset.mtnav_preset_enable = true;
            hornConfigPreset.mtnav_preset_download_enable = true;
            hornConfigPreset.mtnav_preset_load_enable = true;
            // The debug override also turns mtnav_mapunity off and pins the time diff to 7.0,
            // whatever the pushed values were.
            hornConfigPreset.mtnav_mapunity = false;
            hornConfigPreset.mtnav_low_frequency_min_time_diff = 7.0;
        }
        PresetHornManager.hornConfigPreset = hornConfigPreset;
    }

    /**
     * Uses the startup cache when one was loaded, otherwise the live config. The caller receives
     * the stored map instance itself.
     */
    public static Map<String, Boolean> getLightPageEntranceEnableMap() {
        if (sLightCachedConfig != null) {
            LoganProxy.w("Light-MtNavi-" + TAG + " cached getLightPageEntranceEnableMap = " + sLightCachedConfig.mt_navi_light_navi_page_entrance_enable_map, 3);
            return sLightCachedConfig.mt_navi_light_navi_page_entrance_enable_map;
        } else {
            LoganProxy.w("Light-MtNavi-" + TAG + " horn getLightPageEntranceEnableMap = " + getHornConfigPreset().mt_navi_light_navi_page_entrance_enable_map, 3);
            return getHornConfigPreset().mt_navi_light_navi_page_entrance_enable_map;
        }
    }

    /**
     * Must run before isStorageCleanEnable, and before any push can be received. A null context
     * returns without setting hasInit, so a later call with a context still initialises.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        if (hasInit) {
            return;
        }

        // A stored preset_horn_debug flag can switch on debug mode for the key even outside the
        // SDK debug environment.
        if (isHornDebugEnv()) {
            HornProxy.debug(MT_NAVI_PRESET_CONFIG, true);
        }
        initCleanStorageWhiteList();
        HornProxy.HornProxyCallBack callback = new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean connected, String preConfig) {
                // Disconnected callbacks are ignored, which leaves both the current config and the
                // stored light cache untouched.
                if (!connected) {
                    return;
                }
                // The raw string is saved for the next launch, but sLightCachedConfig itself is
                // not refreshed here. Light getters therefore keep their startup values within
                // this process.
                updateLightConfigCache(preConfig);
                initHornConfigStr(preConfig);
            }
        };
        //立即取一次
        String preConfig = HornProxy.accessCache(MT_NAVI_PRESET_CONFIG);
        // Applying the cached value synchronously makes the getters reflect the last known config
        // right after init, instead of defaults until the first push.
        initHornConfigStr(preConfig);
        // On a first launch with nothing stored, sLightCachedConfig stays null, and the light
        // getters read hornConfigPreset instead.
        initLightConfigCache();

        //构造参数
        HashMap<String, Object> queryMapParams = new HashMap<>();
        initQueryMapParams(context, queryMapParams);
        // The parameters are captured once, at registration. Values such as cityId or userId read
        // here are not refreshed later by this class.
        HornProxy.register(MT_NAVI_PRESET_CONFIG, callback, queryMapParams);
        hasInit = true;
    }

    /**
     * Each call rebuilds the map from scratch. The value "1" is never read; only containsKey is
     * used.
     */
    private static void initCleanStorageWhiteList() {
        cleanStorageWhitelist = new HashMap<>();
        cleanStorageWhitelist.put("00000000000003884869CB643425BB7515BCAADE5F90FA158693242370698742", "1");
        cleanStorageWhitelist.put("0000000000000E7A8610C58F745EE88517007F244E0A2A168702582947912000", "1");
        cleanStorageWhitelist.put("0000000000000CB39776858E2482C9D514D87E1B54ECFA156177940870829208", "1");
        cleanStorageWhitelist.put("0000000000000D8B4B700699E44BCA4338EC2B317C91AA163710151688746801", "1");
        cleanStorageWhitelist.put("00000000000008CCC66401600484DB148C99BA454CB9FA159828931798167514", "1");
        cleanStorageWhitelist.put("00000000000008F651FC14D1248138B921B9282496373A166732604852106732", "1");
        cleanStorageWhitelist.put("0000000000000D250DCA26A884C6C988EFCC7FF2DD25DA159596046412349683", "1");
    }

    private static void initHornConfigStr(String preConfig) {
        LoganProxy.w("Shadow-MtNavi-" + TAG + " [crw] initHornConfigStr() called with: " + MT_NAVI_PRESET_CONFIG + " = [" + preConfig + "]", 3);
        // Null or empty input keeps the current config, which covers a cache miss on first launch.
        if (TextUtils.isEmpty(preConfig)) {
            return;
        }
        HornConfigPreset parseResult = null;
        try {
            // Gson builds the object through its no-arg constructor, so keys absent from the JSON
            // keep the defaults declared in HornConfigPreset.
            parseResult = new Gson().fromJson(preConfig, HornConfigPreset.class);
        } catch (Throwable e) {
            // A malformed string does not keep the previous config: every flag falls back to its
            // default, so, for example, mtnav_preset_enable becomes false.
            parseResult = new HornConfigPreset();//填充为默认值
            LoganProxy.w("Shadow-MtNavi-" + TAG + " [crw] initHornConfigStr() exception called with: " + MT_NAVI_PRESET_CONFIG + " = [" + preConfig + "]", 3);
            AppProxy.codeLogE(PresetHornManager.class,
                    "initHornConfigStr", " [crw] initHornConfigStr() exception called with: " + MT_NAVI_PRESET_CONFIG + " = [" + preConfig + "]");
        }
        // The result is null only when the JSON is the literal null, and in that case the current
        // config stays in place.
        if (parseResult != null) {
            setHornConfigPreset(parseResult);
        }
    }

    private static void initLightConfigCache() {
        LoganProxy.w("Light-MtNavi-" + TAG + " initLightConfigCache", 3);
        // If storage is unavailable, content stays empty and no cache is loaded.
        CIPStorageCenter instance = FileUtil.getCIPS(AppProxy.getContext());
        String content = "";
        if (instance != null) {
            content = instance.getString(LIGHT_CONFIG_CACHE_KEY, "");
        }
        // An empty object is treated like a missing cache, the same filter updateLightConfigCache
        // applies, so "{}" never overrides the live config.
        if (TextUtils.isEmpty(content) || TextUtils.equals(content, "{}")) {
            LoganProxy.w("Light-MtNavi-" + TAG + " initLightConfigCache f, config = [" + content + "]", 3);
            return;
        }
        LoganProxy.w("Light-MtNavi-" + TAG + " initLightConfigCache s, config = [" + content + "]", 3);
        LightCachedConfig tmpConfig = null;
        try {
            tmpConfig = new Gson().fromJson(content, LightCachedConfig.class);
        } catch (Throwable e) {
            // A corrupt cache still produces a non-null default object. For this process, light
            // navigation and the light page are then off, rather than falling back to the live
            // config.
            tmpConfig = new LightCachedConfig();
            LoganProxy.w("Light-MtNavi-" + TAG + " initLightConfigCache e, config = [" + content + "]", 3);
            AppProxy.codeLogE(PresetHornManager.class, "initLightConfigCache", " initLightConfigCache e, config = [" + content + "]");
        }

        sLightCachedConfig = tmpConfig;
    }

    /**
     * Shared by the write in updateLightConfigCache and the read in initLightConfigCache.
     */
    private static final String LIGHT_CONFIG_CACHE_KEY = "light_config_cache_key";

    /**
     * Stores the whole pushed JSON, not just the light fields. On the next init, LightCachedConfig
     * picks out its three fields and Gson ignores the other keys.
     */
    private static void updateLightConfigCache(String lastConfig) {
        if (TextUtils.isEmpty(lastConfig) || TextUtils.equals(lastConfig, "{}")) {
            LoganProxy.w("Light-MtNavi-" + TAG + " updateLightConfigCache f, config = [" + lastConfig + "]", 3);
            return;
        }
        LoganProxy.w("Light-MtNavi-" + TAG + " updateLightConfigCache s, config = [" + lastConfig + "]", 3);
        CIPStorageCenter instance = FileUtil.getCIPS(AppProxy.getContext());
        // Without storage the push is applied only in memory, and nothing carries over to the next
        // launch.
        if (instance != null) {
            LoganProxy.w("Light-MtNavi-" + TAG + " setLightConfigCache", 3);
            instance.setString(LIGHT_CONFIG_CACHE_KEY, lastConfig);
        }
    }

    /**
     * Fills, in place, the targeting parameters that register sends with the key.
     */
    private static void initQueryMapParams(Context context, HashMap<String, Object> queryMapParams) {
        queryMapParams.put("packageName", context.getPackageName());//包名
        // Fallback used when the package lookup throws. A null versionName from PackageInfo is
        // still put as is.
        String versionName = "0.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;//加入大版本号
        } catch (PackageManager.NameNotFoundException e) {
            //保底填充
        }
        queryMapParams.put("appVersion", versionName);
        // The SDK version is a fixed literal, not read from the build.
        queryMapParams.put("naviVersion", "5.7.200.1.4");
        queryMapParams.put("uuid", GetUUID.getInstance().getSyncUUID(context, null));
        CityController cityController = new CityController(context);
        queryMapParams.put("cityId", cityController.getCityId());
        queryMapParams.put("locCityId", cityController.getLocateCityId());
        queryMapParams.put("deviceLevel", DeviceUtil.getDeviceLevel(context).getValue());
        queryMapParams.put("cpuAbi", DynUtils.getCpuAbi());
        queryMapParams.put("apkAbi", DynUtils.getApkAbi());
        queryMapParams.put("deviceName", Build.MODEL);
        queryMapParams.put("systemVersion", Build.VERSION.RELEASE);
        queryMapParams.put("isRoot", DeviceUtil.isRooted());
        queryMapParams.put("userId", UserCenter.getInstance(context).getUserId());
        queryMapParams.put("brand", Build.BRAND);
        // Non-Harmony devices report "0.0.0" for both Harmony fields, so these keys are always
        // present.
        queryMapParams.put("harmonyVersion", HarmonyUtil.isHarmonyOs() ? HarmonyUtil.getHarmonyVersion() : "0.0.0");
        queryMapParams.put("hDetailVersion", HarmonyUtil.isHarmonyOs() ? HarmonyUtil.getHarmonyDetailVersion() : "0.0.0");
        LoganProxy.w("Shadow-MtNavi-" + TAG + " initQueryMapParams() result [" + queryMapParams + "]", 3);
    }

    /**
     * A stored preset_horn_debug boolean wins over the SDK debug environment. If storage is
     * unavailable or the key is unset, the environment value decides.
     */
    private static boolean isHornDebugEnv() {
        boolean isDebugEnv = MtNaviConst.isNaviSDKDebugEnv();
        CIPStorageCenter cipStorageCenter = FileUtil.getCIPS(AppProxy.getContext());
        boolean isHornDebug;
        if (cipStorageCenter != null) {
            isHornDebug = cipStorageCenter.getBoolean("preset_horn_debug", MtNaviConst.isNaviSDKDebugEnv());
            return isHornDebug;
        }
        return isDebugEnv;
    }

    public static boolean isEnabled() {
        return getHornConfigPreset().mtnav_preset_enable;
    }

    /**
     * Both gates must hold. With mtnav_preset_enable false, download stays off even though
     * mtnav_preset_download_enable defaults to true.
     */
    public static boolean isDownloadEnabled() {
        return isEnabled() && getHornConfigPreset().mtnav_preset_download_enable;
    }

    /**
     * Same double gate as downloads: the master switch must be on as well as the load flag.
     */
    public static boolean isLoadEnabled() {
        return isEnabled() && getHornConfigPreset().mtnav_preset_load_enable;
    }

    public static boolean isMapUnity() {
        return getHornConfigPreset().mtnav_mapunity;
    }

    public static boolean isInitPrefetchEnable() {
        return getHornConfigPreset().mtnav_preset_init_prefetch_enable;
    }

    public static boolean isClearAllEnable() {
        return getHornConfigPreset().mtnav_preset_clear_all_enable;
    }

    public static boolean isSimulateNaviEnable() {
        return getHornConfigPreset().mtnav_simulate_navi_enable;
    }

    public static boolean isOpenNaviDebounceEnable() {
        return getHornConfigPreset().mtnav_open_navi_debounce_Enable;
    }

    public static boolean isUseNaviActivity() {
        return false;
    }

    /**
     * Needs both the remote flag and a local MSC environment. For example, flag true with
     * hasMSCEnv false gives false. The flag comes from the startup cache when one was loaded.
     */
    public static boolean isJSEnabled() {
        boolean hasMSCEnv = MtNaviManager.getInstance().hasMSCEnv();
        if (sLightCachedConfig != null) {
            LoganProxy.w("Light-MtNavi-" + TAG + " cached isJSEnabled = " + (sLightCachedConfig.mtnav_light_navi_enabled && hasMSCEnv) + " hasMSCEnv: " + hasMSCEnv, 3);
            return sLightCachedConfig.mtnav_light_navi_enabled && hasMSCEnv;
        } else {
            LoganProxy.w("Light-MtNavi-" + TAG + " horn isJSEnabled = " + (getHornConfigPreset().mtnav_light_navi_enabled && hasMSCEnv) + " hasMSCEnv: " + hasMSCEnv, 3);
            return getHornConfigPreset().mtnav_light_navi_enabled && hasMSCEnv;
        }
    }

    /**
     * The log shows only the page flag, but the result also requires isJSEnabled, which reads its
     * flag from the same source as this branch.
     */
    public static boolean isLightNaviPageEnabled() {
        if (sLightCachedConfig != null) {
            LoganProxy.w("Light-MtNavi-" + TAG + " cached isLightNaviPageEnabled = " + sLightCachedConfig.mt_navi_light_navi_page_enabled, 3);
            return sLightCachedConfig.mt_navi_light_navi_page_enabled && isJSEnabled();//Horn开启，且本地可用
        } else {
            LoganProxy.w("Light-MtNavi-" + TAG + " horn isLightNaviPageEnabled = " + getHornConfigPreset().mt_navi_light_navi_page_enabled, 3);
            return getHornConfigPreset().mt_navi_light_navi_page_enabled && isJSEnabled();//Horn开启，且本地可用
        }
    }

    public static boolean isLightANRMonitorEnable() {
        return getHornConfigPreset().mt_navi_light_use_anr_monitor_enable;
    }

    public static int getLightANRMonitorThreshold() {
        return getHornConfigPreset().mt_navi_light_anr_monitor_time;
    }

    public static boolean isLightANRBlockMainThread() {
        return getHornConfigPreset().mt_navi_light_anr_monitor_block_main_thread_enable;
    }

    public static boolean isDebugLightNaviEntranceEnabled() {
        return getHornConfigPreset().mtnav_debug_light_entrance_enabled;
    }

    public static boolean isLightNaviTtsEnabled() {
        return getHornConfigPreset().mtnav_light_navi_tts_enabled;
    }

    /**
     * Returns the raw pushed int; 0 and 1 are the TTSType values, and no range check is applied.
     */
    public static int getTtsType() {
        return getHornConfigPreset().mtnav_preset_tts_type;
    }

    public static boolean isLightNaviStartForegroundServiceEnabled() {
        return getHornConfigPreset().mt_navi_light_navi_start_foreground_service_enabled;
    }

    public static boolean isInitJSPrefetchEnable() {
        return getHornConfigPreset().mtnav_light_preload_enabled;
    }

    public static boolean isBackupRouteEnabled() {
        return getHornConfigPreset().mt_navi_light_navi_backup_route_enabled;
    }

    public static int getMinLightNaviSupportVersion() {
        return getHornConfigPreset().mt_navi_min_light_navi_support_version;
    }

    /**
     * Returns the config's list instance: the seven defaults declared in HornConfigPreset, unless
     * a push supplied its own list.
     */
    public static List<String> getNaviVipUuid() {
        return getHornConfigPreset().mt_navi_vip_uuid;
    }

    public static Map<?, ?> getLightEngineConfig() {
        return getHornConfigPreset().mtnav_light_engine_config;
    }

    public static Map<String, Boolean> getLightStartEnableMap() {
        return getHornConfigPreset().mtnav_light_start_enable_map;
    }

    public static Map<String, Integer> getLightUpdateRouteMaxDistances() {
        return getHornConfigPreset().mt_navi_light_update_data_enable_max_dist_map;
    }

    public static boolean isDataVersionCheckEnable() {
        return getHornConfigPreset().mt_navi_light_data_version_check_enabled;
    }

    public static int getDynamicLoadingDialogTime() {
        return getHornConfigPreset().mtnav_dynamic_loading_dialog_time;
    }

    public static boolean isMSCPreloadEnable() {
        return getHornConfigPreset().mt_navi_light_msc_preload_enabled;
    }

    public static boolean isMSCPreloadWhenInitEnable() {
        return getHornConfigPreset().mt_navi_light_msc_preload_when_init_enabled;
    }

    /**
     * A device whose uuid is a whitelist key never gets storage cleaning, whatever the remote flag
     * says. All other devices follow mtnav_preset_storage_clean_enable, which defaults to true.
     */
    public static boolean isStorageCleanEnable() {
        String uuid = GetUUID.getInstance().getSyncUUID(AppProxy.getContext(), null);
        if (cleanStorageWhitelist.containsKey(uuid)) {
            return false;
        }
        return getHornConfigPreset().mtnav_preset_storage_clean_enable;
    }

    public static boolean isLocPreStartEnable() {
        return getHornConfigPreset().mtnav_loc_pre_start_enable;
    }

    public static boolean isDriveEntranceEnable() {
        return getHornConfigPreset().mtnav_drive_entrance_enable;
    }

    public static boolean isRideEntranceEnable() {
        return getHornConfigPreset().mtnav_ride_entrance_enable;
    }

    public static boolean isWalkEntranceEnable() {
        return getHornConfigPreset().mtnav_walk_entrance_enable;
    }

    /**
     * Defaults to 7.0, and the debug override in setHornConfigPreset also forces 7.0.
     */
    public static double getLowFrequencyMinTimeDiff() {
        return getHornConfigPreset().mtnav_low_frequency_min_time_diff;
    }

    public static double getLowStorageMinAvailableSize() {
        return getHornConfigPreset().mtnav_low_storage_min_available_size;
    }

    public static boolean isDivaResourceAutoClearEnable() {
        return getHornConfigPreset().mtnav_diva_resource_auto_clear_enable;
    }

    public static boolean isLowStorageFrequencyForbidden() {
        return getHornConfigPreset().mtnav_low_storage_frequency_forbidden;
    }

    public static boolean isLowFrequencyUnzipForbidden() {
        return getHornConfigPreset().mtnav_low_frequency_unzip_forbidden;
    }

    public static boolean isLowFrequencyPrefetchForbidden() {
        return getHornConfigPreset().mtnav_low_frequency_prefetch_forbidden;
    }

    public static boolean isLowStorageFrequencyEntranceForbidden() {
        return getHornConfigPreset().mtnav_low_storage_frequency_entrance_forbidden;
    }

    public static boolean isLowFrequencyEntranceForceShow() {
        return getHornConfigPreset().mtnav_low_frequency_entrance_force_show;
    }

    public static boolean isDefaultNaviShowEntrance() {
        return getHornConfigPreset().mtnav_default_navi_show_entrance;
    }

    public static boolean isDefaultNaviDeleteDiva() {
        return getHornConfigPreset().mtnav_default_navi_delete_diva;
    }

    public static boolean isCheckDivaResource() {
        return getHornConfigPreset().mtnav_diva_resource_existence_check;
    }

    public static float getBubbleStablePercent() {
        return getHornConfigPreset().mtnav_light_route_bubble_stable_percent;
    }

    /**
     * Gson target for the persisted light cache; only these three fields are taken from the stored
     * JSON. The defaults leave light navigation and the light page off, but enable all three
     * entrance keys.
     */
    @Keep
    public static class LightCachedConfig {
        public boolean mtnav_light_navi_enabled = false;
        public boolean mt_navi_light_navi_page_enabled = false;
        /**
         * A pushed map replaces this default as a whole rather than merging with it, so any key
         * the push omits is absent afterwards.
         */
        public Map<String, Boolean> mt_navi_light_navi_page_entrance_enable_map = new HashMap<String, Boolean>() {
            {
                put(String.valueOf(1), true);
                put(String.valueOf(2), true);
                put(String.valueOf(3), true);
            }
        };
    }

    @Keep
    public static class HornConfigPreset {
        public boolean mtnav_preset_enable = false;
        public boolean mtnav_light_navi_enabled = false;
        public boolean mt_navi_light_navi_page_enabled = false;
        public boolean mt_navi_light_navi_start_foreground_service_enabled = true;
        public boolean mtnav_debug_light_entrance_enabled = false;
        public boolean mtnav_light_navi_tts_enabled = false;
        /**
         * Download and load default to true, but both are still gated by mtnav_preset_enable,
         * which defaults to false.
         */
        public boolean mtnav_preset_download_enable = true;
        public boolean mtnav_preset_load_enable = true;
        public boolean mtnav_preset_init_prefetch_enable = false;
        public boolean mtnav_light_preload_enabled = false;
        public boolean mt_navi_light_use_anr_monitor_enable = false;
        public int mt_navi_light_anr_monitor_time = 5000;
        public boolean mt_navi_light_anr_monitor_block_main_thread_enable = false;
        public boolean mt_navi_light_navi_backup_route_enabled = false;
        public Map<?, ?> mtnav_light_engine_config = new HashMap<>();
        /**
         * Default list used when a push omits this key. A pushed list replaces it as a whole.
         */
        public List<String> mt_navi_vip_uuid = new ArrayList<>(Arrays.asList("00000000000002FA483EE570B4BB091B56496C9211046A172401812208616772",
                "00000000000003884869CB643425BB7515BCAADE5F90FA158693242370698742", "00000000000008CCC66401600484DB148C99BA454CB9FA159828931798167514",
                "0000000000000D250DCA26A884C6C988EFCC7FF2DD25DA159596046412349683", "0000000000000DBAE9FA3183C4AF692B876CA8BBB84B3A171087971072715179",
                "0000000000000403CDFA45CD941B089844168EFFD172DA169887804664365574", "0000000000000E7A8610C58F745EE88517007F244E0A2A168702582947912000"));
        /**
         * Default start flags for the keys "1" to "3": only "2" is enabled until a push replaces
         * the map.
         */
        public Map<String, Boolean> mtnav_light_start_enable_map = new HashMap<String, Boolean>() {
            {
                put(String.valueOf(1), false);
                put(String.valueOf(2), true);
                put(String.valueOf(3), false);
            }
        };
        public Map<String, Boolean> mt_navi_light_navi_page_entrance_enable_map = new HashMap<String, Boolean>() {
            {
                put(String.valueOf(1), true);
                put(String.valueOf(2), true);
                put(String.valueOf(3), true);
            }
        };

        /**
         * Defaults are 1500000 for key "1" and 600000 for keys "2" and "3". A pushed map replaces
         * all three entries.
         */
        public Map<String, Integer> mt_navi_light_update_data_enable_max_dist_map = new HashMap<String, Integer>() {
            {
                put(String.valueOf(1), 1500000);
                put(String.valueOf(2), 600000);
                put(String.valueOf(3), 600000);
            }
        };
        public boolean mt_navi_light_msc_preload_enabled = true;
        public boolean mt_navi_light_msc_preload_when_init_enabled = false;
        public int mt_navi_min_light_navi_support_version = 38;//最小支持轻导航版本
        public boolean mt_navi_light_data_version_check_enabled = true;//数据版本号验证开关
        public int mtnav_preset_tts_type = 0;//TTS类型：0-离线TTS，1-tts下发TTS
        public boolean mtnav_loc_pre_start_enable = true;

        //驾车入口是否开启
        public boolean mtnav_drive_entrance_enable = true;

        //骑行入口是否开启
        public boolean mtnav_ride_entrance_enable = true;

        //步行入口是否开启
        public boolean mtnav_walk_entrance_enable = true;

        public boolean mtnav_simulate_navi_enable = false;//模拟导航

        public boolean mtnav_mapunity =true;

        public int mtnav_dynamic_loading_dialog_time = 20000;//动态加载弹窗时间 单位 ms

        public boolean mtnav_preset_clear_all_enable = false;

        public boolean mtnav_open_navi_debounce_Enable = true; // 启动导航防抖开关

        public int loadFailToRestThreshold = 1;

        public int resetThreshold = 100;

        public boolean mtnav_preset_storage_clean_enable = true;
        public double mtnav_low_frequency_min_time_diff = 7.0D;
        public double mtnav_low_storage_min_available_size = -1;

        public boolean mtnav_diva_resource_auto_clear_enable = true;

        public boolean mtnav_low_storage_frequency_forbidden = true;

        //低频时禁止解压
        public boolean mtnav_low_frequency_unzip_forbidden = true;

        //低频时禁止预加载网络
        public boolean mtnav_low_frequency_prefetch_forbidden = false;

        public boolean mtnav_low_storage_frequency_entrance_forbidden = true;
        //低频时强制显示入口
        public boolean mtnav_low_frequency_entrance_force_show = true;

        //是否支持默认导航入口配置展示
        public boolean mtnav_default_navi_show_entrance = true;

        //是否默认删除diva资源
        public boolean mtnav_default_navi_delete_diva = false;

        //是否检查diva资源存在
        public boolean mtnav_diva_resource_existence_check = false;

        public boolean mtnav_use_navi_activity_enabled = false;

        public float mtnav_light_route_bubble_stable_percent = 0.05f;

        public boolean mtnav_tts_crash_monitor_downgrade_enabled = true;

        /**
         * Source-retained IntDef naming the two values 0 and 1 that mtnav_preset_tts_type and
         * getTtsType carry.
         */
        @IntDef({TTSType.OFFLINE_TTS, TTSType.ONLINE_TTS})
        @Retention(RetentionPolicy.SOURCE)
        @Keep
        public @interface TTSType {

            /**
             * 离线TTS
             */
            @Keep
            int OFFLINE_TTS = 0;

            /**
             * Tts下发的TTS
             */
            @Keep
            int ONLINE_TTS = 1;
        }

    }


}
