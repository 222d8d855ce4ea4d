/*
 * Metric keys for the reporting code. Nearly all are built from PREFIX, which matches
 * NaviRaptor.PREFIX, so NaviRaptor.reportRaw sends them unchanged. The few bare keys get the
 * prefix added there, but their upload limit is looked up under the bare name, because throttling
 * runs before prefixing. Every key is a compile-time constant, so Java copies its value into each
 * class that uses it, and those classes must be rebuilt when a value changes.
 */
package com.meituan.sankuai.navisdk.infrastructure.report;

public class RaptorConstant {
    /**
     * This must stay equal to NaviRaptor.PREFIX. If the two differ, reportRaw adds its own prefix
     * in front of keys built here.
     */
    public static final String PREFIX = "mt_navi_";

    /**
     * 一级页面
     */

    public static final String NAVIGATOR_INIT = PREFIX + "navigator_init";

    /**
     * Each value doubles as the name of the reported metric and as the key for its cloud upload
     * limit. Two constants with the same value would therefore share one metric and one upload
     * count, so a new key needs a value used nowhere else in this class.
     */
    public static final String INIT_NAVIGATION_FAILURE = PREFIX + "init_navigation_failure";

    public static final String START_NAVIGATION_ON_NAVIGATING = PREFIX + "start_navigation_on_navigating";

    public static final String TRY_CATCH_ERROR = PREFIX + "try_catch_error";

    public static final String INIT_NAVIGATION_SUCCESS = PREFIX + "init_navigation_success";

    public static final String NAVIGATOR = PREFIX + "navigator";
    /**
     * Keys marked as durations, counts or rates carry no unit here; the value sent with them is
     * set by the reporting code.
     */
    public static final String NAVI_PAGE_SHOW_DURATION = PREFIX + "navi_page_show_duration";//导航页面展示时长

    public static final String NAVI_CALLBACK_NAVI_INFO = PREFIX + "navi_callback_navi_info";
    public static final String NAVI_CALLBACK_SHOW_CROSS_IMAGE = PREFIX + "navi_callback_show_cross_image";
    public static final String NAVI_CALLBACK_HIDE_CROSS_IMAGE = PREFIX + "navi_callback_hide_cross_image";
    public static final String NAVI_CALLBACK_SHOW_LANE = PREFIX + "navi_callback_show_lane";
    public static final String NAVI_CALLBACK_HIDE_LANE = PREFIX + "navi_callback_hide_lane";
    public static final String NAVI_CALLBACK_ON_LOCATION = PREFIX + "navi_callback_on_location";
    public static final String NAVI_CALLBACK_CAMERA_INFO = PREFIX + "navi_callback_camera_info"; // 监控回调
    public static final String NAVI_CALLBACK_GPS_SIGNAL_STRENGTH = PREFIX + "navi_callback_gps_signal_strength";
    public static final String NAVI_CALLBACK_ON_TRAFFIC_UPDATE = PREFIX + "navi_callback_on_traffic_update"; // 路况信息更新回调
    public static final String NAVI_CALLBACK_ON_TRAFFIC_ERROR = PREFIX + "navi_callback_on_traffic_error"; // 路况信息更新网络错误回调

    public static final String NAVI_CALLBACK_TBT_NET_REQUEST = PREFIX + "navi_callback_tbt_net_request";
    public static final String ENTRANCE_EXIT_ERROR = PREFIX + "entrance_exit_error";
    public static final String PERF_CPU = PREFIX + "perf_cpu";
    public static final String CPU_USAGE_RATE_ON_PAGE = PREFIX + "cpu_usage_rate_on_page";
    public static final String PERF_MEM = PREFIX + "perf_mem";
    public static final String PERF_TRAFFIC = PREFIX + "perf_traffic";
    public static final String PERF_TRAFFIC_NEW = PREFIX + "perf_traffic_new";
    public static final String PERF_TRAFFIC_MOBILE = PREFIX + "perf_traffic_mobile";
    public static final String NET_STATUS_PARSE_EXCEPTION = PREFIX + "net_status_parse_exception";
    public static final String FUSE_TTS_PLAY_COUNT = PREFIX + "fuse_tts_play_count"; // 熔断TTS播放调用总次数
    public static final String FUSE_TTS_PLAY_FAIL_COUNT = PREFIX + "fuse_tts_play_fail_count";
    public static final String FUSE_TTS_INIT_COUNT = PREFIX + "fuse_tts_init_count";
    public static final String FUSE_TTS_INIT_FAIL_COUNT = PREFIX + "fuse_tts_init_fail_count";
    public static final String TTS_ERROR = PREFIX + "tts_error";
    /**
     * The value equals the key NavigationListenerRaptor writes as a literal for Statistic, so a
     * change here must be matched there.
     */
    public static final String RIDE_CHANGE_NAVI_OPERATE_STATUS = PREFIX + "ride_change_navi_operate_status";


    public static final String DRIVE_REPORT_ERROR = PREFIX + "drive_report_error";//DriveReport错误
    /**
     * NaviRaptor.reportFloat uses this key, through RaptorHelper.reportErrorWithExtra, when a
     * value is NaN. That report also goes through reportRaw, so it counts against this key's own
     * upload limit.
     */
    public static final String RAPTOR_ERROR = PREFIX + "raptor_error";
    /**
     * No prefix: reportRaw sends it with PREFIX added, but looks up its upload limit under the
     * bare name.
     */
    public static final String NAVI_PAGE_JUMP = "navi_page_jump";


    /**
     * 悬浮窗 floatingwindow
     */

    public static final String USED_FLOATING_WINDOW = PREFIX + "used_floating_window";
    public static final String FLOATING_WINDOW_SHOW_DURATION = PREFIX + "floating_window_show_duration";//悬浮窗展示时长

    /**
     * 巡航页面
     */
    public static final String CALCULATE_ROUTE_FAILURE = PREFIX + "calculate_route_failure";

    public static final String CALCULATE_ROUTE_EXCEPTION = PREFIX + "calculate_route_exception";

    /**
     * 导航页面
     */

    public static final String STREAM_OVERFLOW = PREFIX + "stream_overflow";//报流量异常过大
    public static final String JAM_BUBBLE_ERROR = PREFIX + "jam_bubble_error";//拥堵气泡聚合bug
    public static final String CROSS_ERROR = PREFIX + "cross_error";//路口放大图异常
    public static final String PARALLEL_ROAD_ERROR = PREFIX + "parallel_road_error";
    public static final String ROAD_NAME_RANGE_ERROR = PREFIX + "road_name_range_error";
    public static final String TOP_INFO_RENDER_ERROR = PREFIX + "top_info_render_error";//top_info渲染异常
    public static final String CROSS_IMAGE_LAYOUT_ERROR = PREFIX + "cross_image_layout_error";
    public static final String TRAFFIC_LIGHT_COUNTDOWN_INFO_ERROR = PREFIX + "traffic_light_countdown_info_error";
    public static final String AUTO_ZOOM_ERROR = PREFIX + "auto_zoom_error";
    public static final String AUTO_ZOOM_LEVEL_FLUCTUATION = PREFIX + "auto_zoom_level_fluctuation";
    public static final String MARKER_ZINDEX = PREFIX + "marker_zindex";
    public static final String PAGE_CREATE = PREFIX + "page_create";
    public static final String CROSS_SHOW = PREFIX + "cross_show";//路口放大图展示
    public static final String CROSS_SUCCESS = PREFIX + "cross_success";//路口放大图加载成功
    public static final String LOCATION_TRACK_INFO = PREFIX + "location_track_info";//定位信息
    /**
     * The value equals the literal key NaviViewRaptor passes to Statistic for the screen ratio.
     * That code writes the literal instead of using this constant, so the two must be changed
     * together.
     */
    public static final String NAVI_VIEW_SCREEN_ON = PREFIX + "navi_view_screen_on";//Navi亮屏总时长占比
    /**
     * Same link with the foreground-ratio literal in NaviViewRaptor.
     */
    public static final String NAVI_VIEW_FOREGROUND = PREFIX + "navi_view_foreground";//Navi前台总时长占比

    // 导航中是否展示过路口放大图
    public static final String HAVE_SHOWN_CROSS_IN_NAVIGATING = PREFIX + "have_shown_cross_in_navigating";

    public static final String CONFOUND_INTERSECTION_PASS_QUANTITY = PREFIX + "confound_intersection_pass_quantity";
    public static final String YAW_QUANTITY_IN_CONFOUND_INTERSECTION = PREFIX + "yaw_quantity_in_confound_intersection";

    public static final String SELECT_ROUTE_ID_NOT_MATCH = PREFIX + "select_route_id_not_match";
    public static final String SELECT_ROUTE_ID_INVALID = PREFIX + "select_route_id_invalid";

    /**
     * WayPointRaptor.reportWayPointError sends every way-point error under this key, with errCode
     * and errInfo tags.
     */
    public static final String WAY_POINT_ERROR = PREFIX + "way_point_error";


    /**
     * 结束评价页面
     */
    public static final String END_GUIDE_CLICK_BAR = PREFIX + "end_guide_click_bar";

    public static final String END_GUIDE_CLICK_CLOSE = PREFIX + "end_guide_click_close";

    public static final String END_GUIDE_SHOW_DURATION = PREFIX + "end_guide_show_duration";

    public static final String END_GUIDE_REGION_CHANGE_PINCH = PREFIX + "end_guide_region_change_pinch";

    public static final String END_GUIDE_REGION_CHANGE_PAN = PREFIX + "end_guide_region_change_pan";


    /**
     * 兜底统计
     */
    public static final String FAULT_TOLERANT_CATCH = PREFIX + "fault_tolerant_catch";

    /**
     * 回放数据
     */
    public static final String KEY_PLAYBACK_LOAD = PREFIX + "key_playback_load";
    public static final String KEY_PLAYBACK_LOAD_NET = PREFIX + "key_playback_load_net";
    public static final String KEY_PLAYBACK_LOAD_LOCAL = PREFIX + "key_playback_load_local";
    public static final String KEY_PLAYBACK_UPLOAD = PREFIX + "key_playback_upload";
    public static final String KEY_PLAYBACK_S3_SUCCESS = PREFIX + "key_playback_s3_success";
    public static final String KEY_PLAYBACK_UPLOAD_SUCCESS = PREFIX + "key_playback_upload_success";
    public static final String KEY_PLAYBACK_UPLOAD_FAIL = PREFIX + "key_playback_upload_fail";
    /**
     * Another bare key, treated by reportRaw the same way as NAVI_PAGE_JUMP.
     */
    public static final String PLAYBACK_UPLOAD_FAIL_MSG = "playback_upload_fail_msg";

    /**
     * logManager 日志系统
     */
    public static final String KEY_LOG_MANAGER_INIT = "key_log_manager_init";
    /**
     * None of the keys in this group is prefixed, and neither is KEY_WHITEBOARD_WRONG_TYPE. When
     * any of them goes through NaviRaptor, it is counted under the bare name and sent with the
     * prefix.
     */
    public static final String KEY_LOG_MANAGER_START = "key_log_manager_start";
    public static final String KEY_LOG_MANAGER_STOP = "key_log_manager_stop";
    public static final String KEY_LOG_MANAGER_UPLOAD = "key_log_manager_upload";

    public static final String KEY_LOG_HEAVY_THREAD_WRITE = "key_log_heavy_thread_write";
    public static final String KEY_LOG_HEAVY_THREAD_UPLOAD = "key_log_heavy_thread_upload";

    public static final String KEY_LOG_UPLOAD_RESULT = "key_log_upload_result";

    public static final String KEY_LOG_MANAGER_LOG = "key_log_manager_log";
    public static final String KEY_LOG_MEMORY_THREAD = "key_log_memory_thread";
    public static final String KEY_LOG_MANAGER_WRITE = "key_log_manager_write";

    /**
     * 定位数据上传相关埋点
     */
    public static final String UPLOAD_POINT = PREFIX + "upload_point";
    public static final String UPLOAD_POINT_SUCCESS = PREFIX + "upload_point_success";
    public static final String UPLOAD_POINT_FAIL = PREFIX + "upload_point_fail";
    public static final String UPLOAD_POINT_FINISH = PREFIX + "upload_point_finish";

    /**
     * 通用 D3 数据埋点
     */
    public static final String D3_DOWNLOAD_FAIL = PREFIX + "d3_download_fail";
    public static final String D3_UNZIP_FAIL = PREFIX + "d3_unzip_fail";


    /**
     * D3 业务埋点
     */
    public static final String DOWNLOAD_SO = PREFIX + "download_so";
    public static final String DOWNLOAD_SO_COST = PREFIX + "download_so_cost";

    /**
     * 风控uuid init埋点
     */
    public static final String UUID_INIT_STATUS = PREFIX + "uuid_init_status";
    public static final String UUID_TBT_STATUS = PREFIX + "uuid_tbt_status";

    /**
     * ugc举报
     */
    public static final String UGC_INFO_UPLOAD = PREFIX + "ugc_info_upload";
    public static final String UGC_INFO_IMAGE_UPLOAD = PREFIX + "ugc_info_image_upload";
    public static final String UGC_UPLOAD_PIC_TOKEN_RESPONSE_ERROR = PREFIX + "ugc_upload_pic_token_response_error";
    public static final String UGC_IMAGE_UPLOAD = PREFIX + "ugc_image_upload";

    /**
     * 白板选择了错误的Marker
     */
    public static final String KEY_WHITEBOARD_WRONG_TYPE = "key_whiteboard_wrong_type";

}
