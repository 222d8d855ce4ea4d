/*
 * Defines the event keys passed to PluginManager.report, as MtNaviDynDataHolder does with
 * RELOAD_SO_SUCCESS after an init that followed cache clears. Each key is a plain string constant
 * with no behaviour of its own. Values must stay unique and unchanged: two constants sharing a
 * value could not be told apart in reports, and renaming a value would file new events under a
 * different key than earlier ones.
 */
package com.meituan.sankuai.navisdk.shadow.constant;

public class MtNaviPluginReport {
    /**
     * The keys from here down to the TTS group carry LIGHT, MSC or ENGINE in their names; keep
     * their string values as they are even if the naming of that flow changes.
     */
    public static final String LIGHT_JS_ERROR = "mt_navi_light_js_error";
    public static final String PRELOAD_NAVI_MSC = "mt_navi_preload_navi_msc";
    public static final String PRELOAD_NAVI_MSC_RESULT = "mt_navi_preload_navi_msc_result";
    public static final String JUMP_LIGHT_NAVI_MSC = "mt_navi_jump_light_navi_msc";
    public static final String ENGINE_BIND_RESULT = "mt_navi_engine_bind_result";
    public static final String ENGINE_REBIND = "mt_navi_engine_rebind";
    public static final String LIGHT_NAVI_ENTRANCE_RESULT = "mt_navi_light_navi_entrance_result";
    public static final String FIRST_LIGHT_NAVI_ENTRANCE_RESULT = "mt_navi_first_light_navi_entrance_result";
    public static final String LIGHT_MONITOR_ANR = "mt_navi_light_monitor_anr";
    public static final String LIGHT_DATA_VERSION_CHECK_FAIL = "mt_navi_light_data_version_check_fail";
    public static final String LIGHT_FORCE_TRANSFER = "mt_navi_light_force_transfer";
    public static final String LIGHT_COUNTDOWN_EMPTY_FRAME = "mt_navi_light_countdown_empty_frame";
    /**
     * Crash and network-status keys sit among the light keys but use the same mt_navi_ prefix.
     */
    public static final String SNARE_CRASH_REPORT = "mt_navi_snare_crash_report";
    public static final String NET_STATUS_EXCEPTION = "mt_navi_net_status_exception";
    /**
     * The TTS keys follow one text from receipt through synthesis to playback, with a failure key
     * at each stage and a separate missed-play key.
     */
    public static final String LIGHT_MSC_TTS_RECEIVE = "mt_navi_light_msc_tts_receive";
    public static final String LIGHT_MSC_TTS_SYNTHESIS_COMPLETE = "mt_navi_light_msc_tts_synthesis_complete";
    public static final String LIGHT_MSC_TTS_SYNTHESIS_FAILED = "mt_navi_light_msc_tts_synthesis_failed";
    public static final String LIGHT_MSC_TTS_PLAY_COMPLETE = "mt_navi_light_msc_tts_play_complete";
    public static final String LIGHT_MSC_TTS_PLAY_FAILED = "mt_navi_light_msc_tts_play_failed";
    public static final String LIGHT_MSC_TTS_PLAY_MISSED = "mt_navi_light_msc_tts_play_missed";
    public static final String SERVER_VERSION_ERROR = "mtnv_navi_server_version_error";
    /**
     * Loading the APK and the bundle each has a failure key and a success key, so both outcomes
     * can be counted.
     */
    public static final String APK_LOAD_FAIL = "mt_navi_apk_load_fail";
    public static final String APK_LOAD_SUCCESS = "mt_navi_apk_load_success";
    public static final String DYN_UNZIP_TIME_COST = "mt_navi_dyn_unzip_time_cost";
    public static final String DYN_COPY_TIME_COST = "mt_navi_dyn_copy_time_cost";
    public static final String BUNDLE_LOAD_FAIL = "mt_navi_bundle_load_fail";
    public static final String BUNDLE_LOAD_SUCCESS = "mt_navi_bundle_load_success";
    /**
     * Entrance keys cover the first entrance, enablement, resource status and, further down, the
     * first entrance after install; each is a separate key.
     */
    public static final String FIRST_ENTRANCE_RESULT = "mt_navi_first_entrance_result";
    public static final String ENTRANCE_ENABLE_RESULT = "mt_navi_entrance_enable_result";
    public static final String ENTRANCE_RESOURCE_STATUS = "mt_navi_entrance_resource_status";
    public static final String OPEN_NAVI = "mt_navi_open_navi";
    public static final String DYN_LOADING_ALERT_FINISH = "mt_navi_dyn_loading_alert_finish";
    public static final String CHECK_READY_ERR = "mt_navi_checkReady_err";
    public static final String INIT = "mt_navi_init";
    public static final String FIRST_ENTRANCE_RESULT_AFTER_INSTALL = "mt_navi_first_entrance_result_after_install";
    public static final String PREPARE_PLUGIN = "mt_navi_prepare_plugin";
    /**
     * Reported from MtNaviDynDataHolder.notifyListenersSuccess when a successful init follows one
     * or more cache clears.
     */
    public static final String RELOAD_SO_SUCCESS = "mt_navi_reload_so_success";
    /**
     * The add and remove listener error keys form a pair for the two directions of listener
     * registration.
     */
    public static final String METRICS_ADD_LISTENER_ERROR = "mt_navi_cannot_use_metrics_to_add_listener";
    public static final String METRICS_REMOVE_LISTENER_ERROR = "mt_navi_cannot_use_metrics_to_remove_listener";
    public static final String RECORD_NAVI_BEHAVIOUR = "mt_navi_record_navi_behaviour";
    /**
     * First-create and general create results are separate keys, so the first result can be
     * counted apart from the rest.
     */
    public static final String JS_ENGINE_CREATE_RESULT = "mt_navi_js_engine_create_result";
    public static final String JS_ENGINE_FIRST_CREATE_RESULT = "mt_navi_js_engine_first_create_result";
    public static final String LIGHT_START_NAVI = "mt_navi_light_start_navi";
    public static final String LIGHT_YAW = "mt_navi_light_yaw";
    public static final String LIGHT_ENTER_NAVI = "mt_navi_light_enter_navi";
    public static final String LIGHT_ON_ARRIVE = "mt_navi_light_on_arrive";
}
