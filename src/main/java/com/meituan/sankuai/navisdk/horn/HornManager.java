/*
 * Subscribes the navigation SDK to a set of keyed configuration payloads through HornProxy and
 * hands each parsed payload to the part of the SDK that uses it. start runs the per-key init
 * methods in a fixed order, and initTbtHorn is called separately. Each init method first switches
 * its key to debug mode when the stored hornTestEnv setting is true. It then builds request
 * parameters with putCommonParams and registers a callback whose onChanged(enable, result)
 * delivers later payloads. Most keys also read HornProxy's cached payload and apply it at once, so
 * values from an earlier run take effect before any callback fires. The apply methods parse the
 * JSON with GsonUtil or JSONObject and write into Navigator's cloud data, its global settings,
 * BaseConfig, or components fetched from the shared CallManager.
 */
package com.meituan.sankuai.navisdk.horn;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.dynamic.JsDynamicManager;
import com.meituan.sankuai.navisdk.dynamic.model.DynamicHornModel;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.StatisticEntity;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviPerfSampleManager;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.logic.BuildConfig;
import com.meituan.sankuai.navisdk.playback.PlaybackHornConfig;
import com.meituan.sankuai.navisdk.routeguide.IRouteGuideManager;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.HornProxy;
import com.meituan.sankuai.navisdk.shadow.util.HarmonyUtil;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.sankuai.andytools.LogUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no parsed configuration of its own. Each payload is passed on as soon as it is parsed, so
 * the latest values live in Navigator, BaseConfig or the components fetched through CallManager.
 */
public class HornManager {
    /**
     * Used as the log tag. Prefixed with mtnavi_, it is also the statistic tag for every cache
     * read below.
     */
    private static final String TAG = "HornManager";
    /**
     * Each key names one payload for HornProxy's debug, accessCache and register calls. The two
     * engine keys are read only in initTbtHorn.
     */
    public static final String playbackHornKey = "mt_navi_playback";
    public static final String businessHornKey = "mt_navi_business";
    public static final String tileCacheHornKey = "mt_navi_tile_cache";
    public static final String engineBmHornKey = "mt_navi_engine_bm";
    public static final String engineBusinessHornKey = "mt_navi_engine_business";
    public static final String soHotfixHornKey = "mt_navi_so_hotfix";
    public static final String perfHornKey = "mt_navi_perf";
    public static final String dynamicHornKey = "mt_navi_dynamic";
    public static final String dynloaderHornKey = "mt_navi_dynloader";
    @NonNull
    private final CallManager callManager;
    public HornManager(@NonNull CallManager callManager) {
        this.callManager = callManager;
    }

    /**
     * The cached payload is applied first, synchronously and labelled cache, so config from an
     * earlier run is active before any network reply. The callback then applies each enabled,
     * non-empty payload labelled network. The cache path also runs for an empty cache, and
     * applyBusinessConfig then only refreshes the multi-path navigation mode.
     */
    private void initBusinessHorn2(Context context) {
        // Reads hornTestEnv a second time just for this log line. With no stored value, both reads
        // fall back to false.
        LogUtils.logInfo(TAG, "initBusinessHorn() called with: " + "SettingStorage.SP_KEY_HORN_TEST_ENV = [ " + SettingStorage.getBooleanSetting("hornTestEnv", false) + " ]");
        //开启horn 测试环境
        if (SettingStorage.getBooleanSetting("hornTestEnv", false)) {
            // Puts this key into HornProxy debug mode. On builds whose sequence is 3, start stores
            // the flag first, so those builds always reach this line.
            HornProxy.debug(businessHornKey, true);

            if (NaviLog.isLogEnabled()) {
                LogUtils.logInfo(TAG, "hornResult MT_NAVI_BUSINESS debug == [true]");
            }
            // Recorded through Statistic at level 2 even when NaviLog output is off, so the debug
            // switch shows up in statistics either way.
            Statistic.ofString("hornResult debug:", "true").logWithLevel(businessHornKey, 2);
        }
        HashMap<String, Object> params = new HashMap<>();

        // Built once and passed to register below. The map holds only packageName when no
        // InfoProvider is available yet.
        putCommonParams(context, params);
        // The cache can be null or empty on a first run; either value is sent to
        // applyBusinessConfig unchanged.
        String hornCache = HornProxy.accessCache(businessHornKey);
        Statistic.ofString("businessHorn hornCache:", "[" + hornCache + "]").logWithLevel("mtnavi_" + TAG, 2);
        // Applied before register, so the cached values are in place even if the callback is
        // delayed or never fires.
        applyBusinessConfig(hornCache, "cache");
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_HORN", "horn逻辑开关：cache-true result-" + hornCache);
        }
        // A disabled delivery or an empty result is ignored, which leaves the last applied
        // BusinessConfig in place. Unlike an empty cache, an empty network result does not trigger
        // the multi-path refresh.
        HornProxy.register(businessHornKey, new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean enable, String result) {
                if (!enable) {
                    return;
                }
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_HORN", "horn逻辑开关：cache-false result-" + result);
                }
                applyBusinessConfig(result, "network");

                if (NaviLog.isLogEnabled()) {
                    LogUtils.logInfo(TAG, "hornResult MT_NAVI_BUSINESS = [" + result + "]");
                }
                // Logged after applying, so the statistic records the payload even when parsing
                // inside applyBusinessConfig failed and was only printed.
                Statistic.ofString("hornResult:", "[" + result + "]").logWithLevel(businessHornKey, 2);
            }
        }, params);
    }

    /**
     * A non-empty cache is applied as enabled before registering. After that, every callback is
     * forwarded with its own enable flag; applyDynamicConfig discards disabled deliveries, and the
     * result is logged either way.
     */
    private void initDynamicHorn(Context context) {
        if (SettingStorage.getBooleanSetting("hornTestEnv", false)) {
            HornProxy.debug(dynamicHornKey, true);

            if (NaviLog.isLogEnabled()) {
                LogUtils.logInfo(TAG, "hornResult MT_NAVI_DYNAMIC debug == [true]");
            }
            Statistic.ofString("hornResult debug:", "true").logWithLevel(dynamicHornKey, 2);
        }
        HashMap<String, Object> params = new HashMap<>();

        putCommonParams(context, params);
        String hornCache = HornProxy.accessCache(dynamicHornKey);
        Statistic.ofString("dynamicHorn hornCache:", "[" + hornCache + "]").logWithLevel("mtnavi_" + TAG, 2);
        // A null or empty cache is skipped, so nothing reaches JsDynamicManager until the first
        // callback arrives.
        if (!TextUtils.isEmpty(hornCache)) {
            applyDynamicConfig(true, hornCache);
        }
        HornProxy.register(dynamicHornKey, new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean enable, String result) {
                // Unlike the business callback, there is no emptiness check here.
                // applyDynamicConfig parses whatever arrives, and its Throwable handler prints any
                // failure.
                applyDynamicConfig(enable, result);
                if (NaviLog.isLogEnabled()) {
                    LogUtils.logInfo(TAG, "hornResult MT_NAVI_DYNAMIC = [" + result + "]");
                }
                Statistic.ofString("hornResult:", "[" + result + "]").logWithLevel(dynamicHornKey, 2);
            }
        }, params);
    }

    /**
     * Same cache-then-register pattern as initDynamicHorn, applied to the dynloader key.
     * applyDynloaderConfig writes a single enable flag into cloud data.
     */
    private void initDynloaderHorn(Context context) {
        if (SettingStorage.getBooleanSetting("hornTestEnv", false)) {
            HornProxy.debug(dynloaderHornKey, true);

            if (NaviLog.isLogEnabled()) {
                LogUtils.logInfo(TAG, "hornResult MT_NAVI_DYNLOADER debug == [true]");
            }
            Statistic.ofString("hornResult debug:", "true").logWithLevel(dynloaderHornKey, 2);
        }
        HashMap<String, Object> params = new HashMap<>();

        putCommonParams(context, params);
        String hornCache = HornProxy.accessCache(dynloaderHornKey);
        Statistic.ofString("dynloader hornCache:", "[" + hornCache + "]").logWithLevel("mtnavi_" + TAG, 2);
        if (!TextUtils.isEmpty(hornCache)) {
            applyDynloaderConfig(true, hornCache);
        }
        HornProxy.register(dynloaderHornKey, new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean enable, String result) {
                applyDynloaderConfig(enable, result);
                if (NaviLog.isLogEnabled()) {
                    LogUtils.logInfo(TAG, "hornResult MT_NAVI_DYNLOADER = [" + result + "]");
                }
                Statistic.ofString("hornResult:", "[" + result + "]").logWithLevel(dynloaderHornKey, 2);
            }
        }, params);
    }

    /**
     * The perf key has no cache step. NaviPerfSampleManager receives a config only when a callback
     * arrives after register; nothing is applied during start.
     */
    private void initPerfHorn(Context context) {
        //开启horn 测试环境
        if (SettingStorage.getBooleanSetting("hornTestEnv", false)) {
            HornProxy.debug(perfHornKey, true);
            if (NaviLog.isLogEnabled()) {
                LogUtils.logInfo(TAG, "hornResult MT_NAVI_PERF debug == [true]");
            }
            Statistic.ofString("hornResult debug:", "true").logWithLevel(perfHornKey, 2);
        }
        HashMap<String, Object> params = new HashMap<>();
        putCommonParams(context, params);
        // Every enabled callback runs manager.init again with the newly parsed config.
        HornProxy.register(perfHornKey, new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean enable, String result) {
                applyPerfConfig(enable, result);
                if (NaviLog.isLogEnabled()) {
                    LogUtils.logInfo(TAG, "hornResult MT_NAVI_PERF = [" + result + "]");
                }
                Statistic.ofString("hornResult:", "[" + result + "]").logWithLevel(perfHornKey, 2);
            }
        }, params);

    }

    /**
     * Fills params in place. packageName is always present. The other nine entries are added only
     * when both InitManager and its InfoProvider are available, so an early call sends the package
     * name alone.
     */
    private void putCommonParams(Context context, HashMap<String, Object> params) {
        params.put("packageName", context.getPackageName());
        // Looked up on each call, so each init method sees the InitManager registered at that
        // moment.
        InitManager initManager = callManager.get(InitManager.class);
        if (initManager != null) {
            InfoProvider provider = initManager.getInfoProvider();
            if (provider != null) {
                params.put("appversion", provider.getAppVersion());
                params.put("uuid", provider.getUuid());
                params.put("naviversion", provider.getNaviVersion());
                params.put("cityId", provider.getCityId());
                params.put("appId", provider.getAppId());
                // Taken from the static Build field rather than from the provider, yet it is still
                // added only inside the provider branch.
                params.put("apkAbi", Build.CPU_ABI);
                params.put("userId", provider.getUserId());

                // Non-Harmony devices send 0.0.0 for both version entries. isHarmonyOs is
                // evaluated once for each entry.
                params.put("harmonyVersion", HarmonyUtil.isHarmonyOs() ? HarmonyUtil.getHarmonyVersion() : "0.0.0");
                params.put("hDetailVersion", HarmonyUtil.isHarmonyOs() ? HarmonyUtil.getHarmonyDetailVersion() : "0.0.0");
            }
        }
    }

    /**
     * The tile-cache key has no cache step. The callback logs every delivery before filtering,
     * disabled ones included, and then stores a parsed TileCacheConfig in cloud data.
     */
    private void initTileCacheHorn(Context context) {
        if (SettingStorage.getBooleanSetting("hornTestEnv", false)) {
            HornProxy.debug(tileCacheHornKey, true);

            if (NaviLog.isLogEnabled()) {
                LogUtils.logInfo(TAG, "hornResult MT_NAVI_TILE_CACHE debug == [true]");
            }
            Statistic.ofString("hornResult debug:", "true").logWithLevel(tileCacheHornKey, 2);
        }
        HashMap<String, Object> params = new HashMap<>();

        putCommonParams(context, params);
        HornProxy.register(tileCacheHornKey, new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean enable, String result) {
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_HORN", "horn瓦片缓存开关：enable-" + enable + " result-" + result);
                }
                // Disabled or empty deliveries keep the TileCacheConfig that was stored before.
                if (!enable) {
                    return;
                }
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    // A null parse result returns early and leaves cloud data untouched. Any
                    // exception from parsing or storing goes to the catch below, so the success
                    // statistic is skipped for that delivery.
                    TileCacheConfig cache = GsonUtil.fromJson(result, TileCacheConfig.class);
                    if (cache == null) {
                        return;
                    }
                    // The whole object replaces the stored config. For example, a payload of
                    // {"enable":true,"ratio":0.5} is stored as enable true and ratio 0.5.
                    Navigator.getInstance().getCommonData().getCloudData().setTileCacheConfig(cache);
                    if (NaviLog.isLogEnabled()) {
                        LogUtils.logInfo(TAG, "hornResult MT_NAVI_TILE_CACHE = [" + result + "]");
                    }
                    Statistic.ofString("hornResult:", "[" + result + "]").logWithLevel(tileCacheHornKey, 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, params);

    }


    /**
     * Parses the payload into a DynamicHornModel, stores it on JsDynamicManager, then starts that
     * manager's preload. When the manager is not registered, the parsed model is dropped.
     * Throwable is caught, so errors raised by setHornModel or preloadResources are printed as
     * well.
     */
    private void applyDynamicConfig(boolean enable, String result) {
        if (!enable) {
            return;
        }
        try {
            DynamicHornModel dynamicHornModel = GsonUtil.fromJson(result, DynamicHornModel.class);
            JsDynamicManager dynamicManager = callManager.get(JsDynamicManager.class);
            if (dynamicManager != null) {
                // Set before preloadResources, so the preload starts with the new model already
                // stored.
                dynamicManager.setHornModel(dynamicHornModel);
                dynamicManager.preloadResources();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Copies the payload's enable field into cloud data through setEnabled. A disabled delivery or
     * a null parse result leaves the stored flag as it was.
     */
    private void applyDynloaderConfig(boolean enable, String result) {
        if (!enable) {
            return;
        }

        try {
            DynloaderConfig dynloaderConfig = GsonUtil.fromJson(result, DynloaderConfig.class);
            if (dynloaderConfig != null) {
                (Navigator.getInstance()).getCommonData().getCloudData().setEnabled(dynloaderConfig.enable);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Keep stops shrinking tools from removing or renaming the class, so its field names still
     * match the JSON keys at parse time.
     */
    @Keep
    public static class DynloaderConfig {
        public boolean enable = false;
    }

    /**
     * Records the raw payload and its source, cache or network, before anything else. An empty
     * payload only triggers the multi-path refresh. Otherwise the method stores the parsed
     * BusinessConfig, syncs the track flag, refreshes multi-path mode and handles a disabled
     * safety service. A null parse result returns before any of these steps.
     */
    private void applyBusinessConfig(String result, String from) {
        StatisticEntity statistic = Statistic.ofString("parseHornJson", from + " result : " + result);
        statistic.logEntry("horn_response");
        if (TextUtils.isEmpty(result)) {
            // An empty payload leaves the stored BusinessConfig as it was and only triggers the
            // multi-path mode refresh.
            callManager.get(IRouteGuideManager.class).updateMultiPathsNaviMode();
            return;
        }
        try {
            BusinessConfig businessConfig = GsonUtil.fromJson(result, BusinessConfig.class);
            if (businessConfig == null) {
                return;
            }
            // Stored first, so the steps below run after cloud data already holds the new config.
            Navigator.getInstance().getCommonData().getCloudData().setBusinessConfig(businessConfig);
            // mt_navi_is_force_gps drives BaseConfig's track flag.
            BaseConfig.getInstance().setTrackEnabled(businessConfig.mt_navi_is_force_gps);
            // Runs on every non-null parse, whether or not any multi-path field changed.
            callManager.get(IRouteGuideManager.class).updateMultiPathsNaviMode();
            // getForceStopSafetyResult is called only when the payload turns the safety service
            // off and at least one safety listener is registered. With no listeners, or with the
            // service enabled, this block does nothing.
            if (!businessConfig.mt_navi_safety_service_enabled) {
                NavigatorInternal navigator = (NavigatorInternal) Navigator.getInstance();

                if (navigator.getSafetyListenerCount() > 0) {
                    navigator.getForceStopSafetyResult();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public fields are named after payload keys. The initializers, together with the
     * constructor's initForce call, give the values an instance holds before any payload field is
     * applied.
     */
    @Keep
    public static class BusinessConfig {
        public boolean mt_navi_multi_path = true;
        public boolean mt_navi_multi_path_ride_check = true;
        public boolean mt_navi_calcu_route_invoke_fail_call_back = true;
        public boolean mt_navi_floating_window_should_show = true;
        public boolean mt_navi_auto_level = true;
        public boolean mt_navi_auto_level_ride = true;
        public boolean mt_navi_auto_level_drive = true;
        public boolean mt_navi_auto_level_walk = true;
        public boolean mt_navi_new_cross_image = true;

        public int mt_navi_camera_show_count_limit = 5;
        public float mt_navi_rotation_degree_per_second = 90;
        public float mt_navi_rotation_degree_limit = 30;
        public float mt_navi_rotation_return_degree_per_second = 10;
        public float mt_navi_rotation_before_turn_return = 200;
        public float mt_navi_rotation_after_turn_return = 50;
        public float mt_navi_rotation_before_turn_return_buffer = 10;
        public float mt_navi_rotation_after_turn_return_buffer = 10;
        public boolean mt_navi_log_s3 = true;
        public boolean mt_navi_log_ocean = true;
        public boolean mt_navi_log_ocean_switch_front_back_end = false;
        public boolean mt_navi_log_monitor = true;
        public boolean mt_navi_log_logan_float_view = true;
        public boolean mt_navi_cross_closed_loop = true;

        /**
         * Manual zoom bounds for each travel mode. Each pair defaults to a range of 13 to 17, with
         * the minimum below the maximum.
         */
        public float mt_navi_manual_zoom_drive_max_level = 17;
        public float mt_navi_manual_zoom_drive_min_level = 13;
        public float mt_navi_manual_zoom_ride_max_level = 17;
        public float mt_navi_manual_zoom_ride_min_level = 13;
        public float mt_navi_manual_zoom_walk_max_level = 17;
        public float mt_navi_manual_zoom_walk_min_level = 13;

        /**
         * Auto zoom works within a default band of 13 to 17. Driving starts at the top of that
         * band (17), while riding and walking start one level lower (16).
         */
        public float mt_navi_auto_zoom_max_level = 17;
        public float mt_navi_auto_zoom_min_level = 13;
        public float mt_navi_auto_zoom_default_driving = 17;
        public float mt_navi_auto_zoom_default_riding = 16;
        public float mt_navi_auto_zoom_default_walking = 16;
        public boolean mt_navi_tts_fuse = true;
        public boolean mt_navi_tts_online = true;
        public boolean mt_navi_tts_fuse_init = true;
        public boolean mt_navi_tts_offline_init = true;
        public boolean mt_navi_tts_online_init = true;

        public boolean mt_navi_auto_level_region = true;

        public boolean mt_navi_fix_navi_page_recycle = true;
        public boolean mt_navi_fix_perf_route_bubble = true;

        public boolean mt_navi_top_guide_click_broadcast = true;

        public float mt_navi_jam_bubble_show_zoom_level = 11;

        public float mt_navi_route_name_bubble_show_min_level = 15;
        public float mt_navi_route_name_bubble_show_max_level = 17;
        public float mt_navi_icon_marker_hide_zoom = 15;
        public float mt_navi_traffic_light_show_zoom_level = 14;
        public float mt_navi_small_electronic_eye_show_zoom_level = 13;
        public float mt_navi_electronic_eye_show_zoom_level = 12;

        /**
         * Null until a payload supplies a list, so readers have to handle the absent case.
         */
        public List<NaviArrowLengthInfo> mt_navi_route_arrow_length = null;

        public boolean mt_navi_overview_remain = true;

        public float mt_navi_multi_route_show_zoom_level = 7f;

        public float mt_navi_route_bubble_point_distance = 10f;

        public float mt_navi_route_name_bubble_point_distance = 10f;

        //总览多路径优化参数
        public float mt_navi_auto_level_screen_area_percent = 0.5f;

        public boolean mt_navi_auto_level_screen_area_monitor_enable = true;

        public float mt_navi_auto_level_guide_point_around_margin = 50f;

        public float mt_navi_auto_level_guide_point_top_extra_margin = 20f;

        public boolean mt_navi_switch_exit_overview_animate_fix = true;

        public boolean mt_navi_switch_traffic_bar_update_on_set_data_fix = true;

        public boolean mt_navi_switch_suggest_missing_loc_match_fix = true;

        public float mt_navi_route_bubble_stable_percent = 0.05f;

        public boolean mt_navi_switch_route_bubble_score_strategy = true;

        /**
         * Null by default, like the arrow list above; no score list exists unless the payload
         * provides one.
         */
        public float[] mt_navi_route_bubble_score_list = null;

        public int mt_navi_poi_conflict_count_limit = 5;

        public boolean mt_navi_switch_overview_multi_route_coord_index = true;

        public float mt_navi_jam_bubble_end_distance_dp = 50;

        public boolean mt_navi_switch_location_marker_compass_raise_freq = true;

        public boolean mt_navi_map_bound_cache_disable = true;

        public boolean mt_navi_ride_driver_normal_regional_road_custom_style = true;

        /**
         * 120 * 1000 evaluates to 120000 ms, which is two minutes. The int product is widened to
         * long and stays well within range.
         */
        public long mt_navi_request_expiration_time = 120 * 1000; // 单位ms

        //定位转向符旋转增加两级plan，0-30度为一级，30-60度为一级，大于60度为一级
        public float mt_navi_location_rotate_arc_bearing_near = 30f;

        public float mt_navi_location_rotate_arc_bearing_far = 60f;

        //Raptor灰度开关
        public boolean mt_navi_raptor_net_report_enable = true;
        public boolean mt_navi_raptor_net_report_record_no_proxy_data = true;
        public boolean mt_navi_force_no_proxy = true;

        public int mt_navi_draw_customMarker_duration_threshold = 1000;

        public boolean mt_navi_is_force_gps = true;

        public boolean mt_navi_location_marker_dr_animate_enabled = true;

        public String mt_navi_default_style = null;

        public String mt_navi_riding_walking_style = null;

        public String mt_navi_night_vector_background_style = "sankuai://tile/style?id=road-cross-base-map-night.json";

        public String mt_navi_default_vector_background_style = "sankuai://tile/style?id=road-cross-base-map.json";

        public String mt_navi_night_vector_road_style = "sankuai://tile/style?id=daohang_roadCross3_night.json";

        public String mt_navi_default_vector_road_style = "sankuai://tile/style?id=daohang_roadCross3.json";

        public String mt_navi_night_vector_ride_road_style = "sankuai://tile/style?id=daohang_roadCrossRiding_night.json";

        public String mt_navi_default_vector_ride_road_style = "sankuai://tile/style?id=daohang_roadCrossRiding.json";

        public float mt_navi_dimen_dodge_dynamic_base_height = 57;

        public boolean mt_navi_map_env_stage = false;

        public String mt_navi_option_overlay_route_color_custom_name = "route_color_custom";
        public String mt_navi_option_overlay_route_color_border_custom_name = "route_color_border_custom";

        public int mt_navi_map_fps_unlock = 60;
        public int mt_navi_map_fps_lock = 10;
        public int mt_navi_map_fps_animate = 30;

        public boolean mt_navi_map_show_dest_aoi_on_summary = true;

        public boolean mt_navi_map_show_dest_aoi_door_on_summary = true;

        public boolean mt_navi_map_show_dest_aoi_park_on_summary = true;

        /**
         * Two-element int array. Each instance gets a fresh array, so changing one config's
         * pattern does not change another's.
         */
        public int[] mt_navi_ui_location_route_leader_line_dash_pattern = new int[]{36, 16};

        public float mt_navi_ui_location_route_leader_line_width = 6f;

        //定位转向符线条宽度
        public float mt_navi_ui_location_rotate_arc_stroke_dp = 2.5f;

        //定位转向符(步行、骑行)半径
        public float mt_navi_ui_location_rotate_arc_radius_dp_rw = 28f;

        //定位转向符(驾车)半径
        public float mt_navi_ui_location_rotate_arc_radius_dp_drive = 35f;

        //引导线线条宽度
        public float mt_navi_ui_leader_line_width_dp = 2f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_small_width = 100f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_big_width = 119.5f;

        public float mt_navi_ui_sub_traffic_light_countdown_view_bubble_big_width = 64.0f;

        public float mt_navi_ui_traffic_light_wait_times_view_bubble_width = 115.5f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_text_margin = 12.5f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_icon_small_size = 49f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_icon_small_margin = 0.0f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_icon_big_size = 49.0f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_icon_big_margin = 0.0f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_text_stroke_size = 0.5f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_text_normal_size = 19f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_text_countdown_size = 37f;

        public float mt_navi_ui_sub_traffic_light_countdown_view_bubble_text_countdown_size = 28f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_marker_anchor_x = 14f;

        public float mt_navi_ui_traffic_light_countdown_view_bubble_marker_anchor_y = 19f;

        public float mt_navi_ui_traffic_light_countdown_name_offset_left_x = 41f;

        public float mt_navi_ui_traffic_light_countdown_name_offset_right_x = 49f;

        public float mt_navi_ui_traffic_light_wait_rounds_name_offset_left_x = 30f;

        public float mt_navi_ui_traffic_light_wait_rounds_name_offset_right_x = 26f;

        public float mt_navi_ui_traffic_light_countdown_name_offset_y = 30.5f;

        public float mt_navi_ui_traffic_light_bubble_stitch_right_x = 8f;

        public int mt_navi_ui_traffic_light_countdown_animate_revolving_duration = 1250;

        public float mt_navi_ui_traffic_light_countdown_animate_revolving_move_ratio = 0.28f;

        public int mt_navi_ui_traffic_light_countdown_animate_flashing_duration = 700;

        public float mt_navi_ui_traffic_light_countdown_animate_flame_count = 30f;

        //内圈半径
        public float mt_navi_ui_traffic_light_countdown_animate_inner_circle_radius = 40f;

        public float mt_navi_ui_traffic_light_countdown_animate_bezier_flashing_x1 = 0.25f;

        public float mt_navi_ui_traffic_light_countdown_animate_bezier_flashing_y1 = 1f;

        public float mt_navi_ui_traffic_light_countdown_animate_bezier_flashing_x2 = 0.25f;

        public float mt_navi_ui_traffic_light_countdown_animate_bezier_flashing_y2 = 1f;

        public float mt_navi_ui_traffic_light_countdown_animate_bezier_revolving_x1 = 0.25f;

        public float mt_navi_ui_traffic_light_countdown_animate_bezier_revolving_y1 = 1f;

        public float mt_navi_ui_traffic_light_countdown_animate_bezier_revolving_x2 = 0.25f;

        public float mt_navi_ui_traffic_light_countdown_animate_bezier_revolving_y2 = 1f;

        public float mt_navi_ui_traffic_light_countdown_animate_min_alpha = 0.2f;

        public boolean mt_navi_ui_traffic_light_countdown_bubble_animation_enable = true;

        public int mt_navi_current_traffic_light_bubble_visible_config = 0;

        public int mt_navi_other_traffic_light_bubble_visible_config = 0;

        /**
         * SOURCE retention means the annotation is checked only by lint and build tools. Nothing
         * at runtime stops a ForceMode field from holding a value outside 0 to 2.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({
                FORCE_DEFAULT,
                FORCE_DISABLE,
                FORCE_ENABLE
        })
        public @interface ForceMode {

        }

        /**
         * ForceMode values run from 0 to 2. The GENERAL_FORCE constants below reuse the same
         * numbers in a different order: 1 is FORCE_DISABLE here but GENERAL_FORCE_OPEN there, and
         * 2 is FORCE_ENABLE here but GENERAL_FORCE_CLOSE there. Read each value against the scheme
         * of the field that holds it.
         */
        public static final int FORCE_DEFAULT = 0;  //默认值

        public static final int FORCE_DISABLE = 1;  //语义：模式关闭

        public static final int FORCE_ENABLE = 2;  //语义：模式开启

        /**
         * Used by the marker-visibility and top-ETA-guide fields below, which default to CLOSE (2)
         * and TRANSPARENT (0) respectively.
         */
        public static final int GENERAL_FORCE_TRANSPARENT = 0;  //语义：透传

        public static final int GENERAL_FORCE_OPEN = 1;  //语义：强制打开

        public static final int GENERAL_FORCE_CLOSE = 2;  //语义：强制关闭

        /**
         * Final maps created per instance. initForce shows the park map keyed by
         * NaviRouteMode.getIndex and holding ForceMode values. Only the park map receives entries
         * from the constructor; the others start empty.
         */
        public final Map<Integer, Integer> mt_navi_map_show_dest_aoi_force = new HashMap<>();
        public final Map<Integer, Integer> mt_navi_map_show_dest_aoi_park_force = new HashMap<>();
        public final Map<Integer, Integer> mt_navi_map_show_dest_aoi_door_force = new HashMap<>();
        public final Map<Integer, Integer> mt_navi_map_show_dest_guidance_force = new HashMap<>();

        public final Map<Integer, Integer> mt_navi_line_show_icon_marker_force = new HashMap<>();

        public int mt_navi_ride_marker_visible_config = GENERAL_FORCE_CLOSE;

        public int mt_navi_walk_marker_visible_config = GENERAL_FORCE_CLOSE;

        /**
         * Seeds the park-AOI force map on every construction. Any instance made here starts with
         * riding and walking set to FORCE_DISABLE and no entry for other modes.
         */
        public BusinessConfig() {
            initForce();
        }

        private void initForce() {
            mt_navi_map_show_dest_aoi_park_force.put(NaviRouteMode.getIndex(NaviRouteMode.Riding), FORCE_DISABLE);
            mt_navi_map_show_dest_aoi_park_force.put(NaviRouteMode.getIndex(NaviRouteMode.Walking), FORCE_DISABLE);
        }

        /**
         * Only null falls back to defaultStyle; any non-null payload value is returned unchanged.
         */
        public String getNaviDefaultStyle(String defaultStyle) {
            return mt_navi_default_style == null ? defaultStyle : mt_navi_default_style;
        }

        /**
         * Same null-only fallback as getNaviDefaultStyle, for the riding and walking style.
         */
        public String getNaviRidingWalkingStyle(String defaultStyle) {
            return mt_navi_riding_walking_style == null ? defaultStyle : mt_navi_riding_walking_style;
        }


        public boolean mt_navi_segments_custom_color_enable = true;

        public final Map<Integer, Integer> mt_navi_multi_path_force = new HashMap<>();

        /**
         * Keyed by String, unlike the Integer-keyed force maps, and empty until a payload fills
         * it.
         */
        public final Map<String, Integer> mt_navi_raptor_upload_limit = new HashMap<>();

        public final Map<Integer, Integer> mt_navi_cross_image_force = new HashMap<>();

        public int mt_navi_map_highlight_building = 0;

        public boolean mt_navi_map_highlight_building_summary = true;

        public float mt_navi_entrance_point_guide_distance = 50.0f;

        public float mt_navi_exit_point_guide_distance = 10.0f;

        public float mt_navi_auto_tilt_max_angle = 35f;

        public float mt_navi_auto_tilt_min_angle = 25f;

        /**
         * Uses the GENERAL scheme, where the default 0 is TRANSPARENT, i.e. pass-through.
         */
        public int mt_navi_driving_top_eta_guide_force_state = GENERAL_FORCE_TRANSPARENT;

        public int mt_navi_riding_walking_top_eta_guide_force_state = GENERAL_FORCE_TRANSPARENT;

        public boolean mt_navi_top_eta_guide_time_tag_enable = true;

        public boolean mt_navi_top_eta_guide_distance_tag_enable = true;

        public boolean mt_navi_skip_custom_marker_move = false;

        public boolean mt_navi_req_id_compare = true;

        public boolean mt_navi_invoke_tbt_refresh_api = false;

        public boolean mt_navi_day_night_entrance_enable = true;

        public int mt_navi_show_walk_ugc_new = 0;

        public int mt_navi_show_ride_ugc_new = 0;

        public int mt_navi_show_drive_ugc_new = 0;

        public boolean upload_cross_point_enable = false;

        public boolean upload_point_enable = false;

        //采点间隔（秒）
        public int gather_point_interval_sec = 1;

        //上传抽稀点（秒）
        public int upload_point_interval_sec = 10;

        //上传的等待超时时间
        public int upload_point_timeout_sec = 10;

        //上传的最大采点数目
        public int max_gather_point = 1000;

        //一次批量上报最大数目
        public int max_batch_report = 50;

        public boolean mt_navi_dotted_route_enable = true; //是否允许显示虚线路线

        public boolean mt_navi_open_sdk = false;

        public boolean mt_navi_ugc_address_select_enabled = false;

        /**
         * Read by applyBusinessConfig: a payload that sets it to false triggers the force-stop
         * check there.
         */
        public boolean mt_navi_safety_service_enabled = true;

        public boolean mt_navi_map_element_de_dup = true;

        // 自动调zoom 停留判断时间
        public int mt_navi_auto_zoom_fluctuation_check_time = 10000;

        // 自动调zoom 停留阈值
        public float mt_navi_auto_zoom_fluctuation_level_diff = 1.5f;

        // 自动调zoom 停留 控制开关
        public boolean mt_navi_auto_zoom_fluctuation_enable = false;

    }

    /**
     * A null context returns before anything is registered. On builds whose sequence is 3, the
     * test-environment setting is written as true first, so every init method that follows reads
     * it as true.
     */
    public void start(Context context) {
        if (context == null) {
            return;
        }
        if(BuildConfig.BUILD_SEQUENCE.intValue() == 3) SettingStorage.setBooleanSetting("hornTestEnv", true);

        // Registration order is business, playback, tile cache, so hotfix, perf, dynamic,
        // dynloader. Business runs first, so its cached values are applied before the others
        // register. initTbtHorn is not part of this sequence and has to be called separately.
        initBusinessHorn2(context);
        PlaybackHornConfig.init(context);
        initTileCacheHorn(context);
        initSoHotfixHorn(context);
        initPerfHorn(context);
        initDynamicHorn(context);
        initDynloaderHorn(context);
    }

    /**
     * Same cache-then-register pattern for the so-hotfix key. A non-empty cache is applied as
     * enabled, then each callback is forwarded with its own enable flag.
     */
    private void initSoHotfixHorn(Context context) {
        if (SettingStorage.getBooleanSetting("hornTestEnv", false)) {
            HornProxy.debug(soHotfixHornKey, true);

            if (NaviLog.isLogEnabled()) {
                LogUtils.logInfo(TAG, "hornResult MT_NAVI_SO_HOTFIX debug == [true]");
            }
            Statistic.ofString("hornResult debug:", "true").logWithLevel(soHotfixHornKey, 2);
        }
        HashMap<String, Object> params = new HashMap<>();

        putCommonParams(context, params);
        String hornCache = HornProxy.accessCache(soHotfixHornKey);
        Statistic.ofString("soHotfixHorn hornCache:", "[" + hornCache + "]").logWithLevel("mtnavi_" + TAG, 2);
        if (!TextUtils.isEmpty(hornCache)) {
            applySoHotfixConfig(true, hornCache);
        }
        HornProxy.register(soHotfixHornKey, new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean enable, String result) {
                applySoHotfixConfig(enable, result);

                if (NaviLog.isLogEnabled()) {
                    LogUtils.logInfo(TAG, "hornResult MT_NAVI_SO_HOTFIX = [" + result + "]");
                }
                Statistic.ofString("hornResult:", "[" + result + "]").logWithLevel(soHotfixHornKey, 2);
            }
        }, params);
    }

    /**
     * Parses the payload into NaviPerfSampleManager's PerformanceConfig and passes it to that
     * manager's init. A disabled delivery or an unregistered manager changes nothing.
     */
    private void applyPerfConfig(boolean enable, String result) {
        if (!enable) {
            return;
        }

        NaviPerfSampleManager.PerformanceConfig cfg = GsonUtil.fromJson(result, NaviPerfSampleManager.PerformanceConfig.class);
        NaviPerfSampleManager manager = callManager.get(NaviPerfSampleManager.class);
        if (manager != null) {
            manager.init(cfg);
        }
    }

    /**
     * Missing or non-boolean "enable" reads as false through optBoolean, which turns the engine's
     * so hotfix off. A payload that is not JSON makes the JSONObject constructor throw; the error
     * is printed and nothing changes.
     */
    private void applySoHotfixConfig(boolean enable, String result) {
        if (!enable) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // For example, {"enable":true} gives true and {} gives false. optBoolean also accepts
            // the strings true and false.
            boolean enableU = jsonObject.optBoolean("enable");
            Navigator.getInstance().getGlobalSettings().setSoHotfixEnable(enableU);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tile-cache callback stores this object whole in cloud data. ratio defaults to 1.0 and
     * enable to false.
     */
    @Keep
    public static class TileCacheConfig {
        public boolean enable = false;
        public float ratio = 1.0f;
    }




    /**
     * Handles the engine keys and is not called from start. Both cached payloads go to INaviTbt
     * with enable set to true whatever their content, null or empty included, so the engine sees
     * cached values at once. The two callbacks then forward every delivery's enable flag and
     * result without filtering.
     */
    public void initTbtHorn(Context context) {
        if (SettingStorage.getBooleanSetting("hornTestEnv", false)) {
            //BM
            HornProxy.debug(engineBmHornKey, true);

            if (NaviLog.isLogEnabled()) {
                LogUtils.logInfo(TAG, "hornResult MT_NAVI_ENGINE_TBT debug == [true]");
            }
            Statistic.ofString("hornResult debug:", "true").logWithLevel(engineBmHornKey, 2);

            //BN
            HornProxy.debug(engineBusinessHornKey, true);
            if (NaviLog.isLogEnabled()) {
                LogUtils.logInfo(TAG, "hornResult MT_NAVI_ENGINE_TBT_BN debug == [true]");
            }
            Statistic.ofString("hornResult debug:", "true").logWithLevel(engineBusinessHornKey, 2);
        }
        // One params map serves both register calls below.
        HashMap<String, Object> params = new HashMap<>();

        putCommonParams(context, params);
        String hornCacheBm = HornProxy.accessCache(engineBmHornKey);
        String hornCacheBn = HornProxy.accessCache(engineBusinessHornKey);
        Statistic.ofString("bm hornCache:", "[" + hornCacheBm + "]").logWithLevel("mtnavi_" + TAG, 2);
        Statistic.ofString("bn hornCache:", "[" + hornCacheBn + "]").logWithLevel("mtnavi_" + TAG, 2);
        // callManager is final and assigned from the constructor argument, so this check gives the
        // same answer for the object's whole life.
        if (callManager != null) {
            // enable is passed as true for the cache even when hornCacheBm is empty, which leaves
            // interpretation of the content to the engine.
            callManager.get(INaviTbt.class).setHornConfig(engineBmHornKey, true, hornCacheBm);
            callManager.get(INaviTbt.class).setHornConfig(engineBusinessHornKey, true, hornCacheBn);
        }
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_HORN", "horn-TBT开关：cache-true bmresult-" + hornCacheBm);
            NaviLog.debugWithTag("NAVI_HORN", "horn-TBT开关：cache-true bnresult-" + hornCacheBn);
        }
        // Every delivery for the bm key reaches setHornConfig, enabled or not, so the engine also
        // receives the disabled case.
        HornProxy.register(engineBmHornKey, new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean enable, String result) {
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_HORN", "horn-TBT开关：cache-false enable-" + enable + " result-" + result);
                }

                if (callManager != null) {
                    callManager.get(INaviTbt.class).setHornConfig(engineBmHornKey, enable, result);
                    if (NaviLog.isLogEnabled()) {
                        LogUtils.logInfo(TAG, "hornResult MT_NAVI_ENGINE_TBT = [" + result + "]");
                    }
                    Statistic.ofString("hornResult:", "[" + result + "]").logWithLevel(engineBmHornKey, 2);
                }
            }
        }, params);

        // Mirrors the bm callback for the business engine key. Each callback passes only its own
        // key, so an update to one key never resets the other.
        HornProxy.register(engineBusinessHornKey, new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean enable, String result) {
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_HORN", "horn-TBT开关：cache-false enable-" + enable + " result-" + result);
                }

                if (callManager != null) {
                    callManager.get(INaviTbt.class).setHornConfig(engineBusinessHornKey, enable, result);
                    if (NaviLog.isLogEnabled()) {
                        LogUtils.logInfo(TAG, "hornResult MT_NAVI_ENGINE_TBT_BN = [" + result + "]");
                    }
                    Statistic.ofString("hornResult:", "[" + result + "]").logWithLevel(engineBusinessHornKey, 2);
                }
            }
        }, params);
    }
}
