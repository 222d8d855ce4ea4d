package com.meituan.sankuai.navisdk_ui.shield;

/**
 * Whiteboard key 常量管理
 */
public final class WhiteboardKeyConst {

    /**
     * 地图加载完成 Whiteboard Key
     */
    public static final String MAP_LOADED = "map_loaded";

    /**
     * 地图清除 Whiteboard Key
     */
    public static final String MAP_CLEAR = "map_clear";

    /**
     * 获取矢量地图视图 Whiteboard Key
     */
    public static final String GET_VECTOR_MAP_VIEW = "get_vector_map_view";

    /**
     * 统一地图返回 Whiteboard Key
     */
    public static final String NAVI_UNI_MAP_BACK_TO_PRE = "navi_uni_map_back_to_pre";

    /**
     * 图标标记信息 Whiteboard Key
     */
    public static final String ICON_MARKER_INFO = "icon_marker_info";

    /**
     * 当前导航视图配置 Whiteboard Key
     */
    public static final String NAVI_VIEW_OPTIONS_CURRENT = "navi_view_options_current";

    /**
     * 开始导航 Whiteboard Key
     */
    public static final String START_NAVI = "start_navi";

    /**
     * 进入全览模式 Whiteboard Key
     */
    public static final String OVERVIEW = "overview";

    /**
     * 停止导航 Whiteboard Key
     */
    public static final String STOP_NAVI = "stop_navi";

    /**
     * 关闭导航 Whiteboard Key
     */
    public static final String NAVI_CLOSE = "navi_close";

    /**
     * 导航信息 Whiteboard Key
     */
    public static final String NAVI_INFO = "navi_info";

    /**
     * 相机变化 Whiteboard Key
     */
    public static final String CAMERA_CHANGE = "camera_change";

    /**
     * 相机变化完成 Whiteboard Key
     */
    public static final String CAMERA_CHANGE_FINISH = "camera_change_finish";

    /**
     * 自动缩放 Whiteboard Key
     */
    public static final String NAVI_AUTO_ZOOM = "navi_auto_zoom";

    /**
     * 恢复 Whiteboard Key
     */
    public static final String RECOVER = "recover";

    /**
     * 路线名称气泡信息 Whiteboard Key
     */
    public static final String ROUTE_NAME_BUBBLE_INFO = "route_name_bubble_info";

    /**
     * 路线名称气泡位置变化 Whiteboard Key
     */
    public static final String ROUTE_NAME_BUBBLE_POSITION_CHANGE = "route_name_bubble_position_change";

    /**
     * 点击地图 POI Whiteboard Key
     */
    public static final String CLICK_MAP_POI = "click_map_poi";

    /**
     * 动画项目状态变化 Whiteboard Key
     */
    public static final String ANIMATE_ITEM_STATE_CHANGE = "animate_item_state_change";

    /**
     * 动画状态变化 Whiteboard Key
     */
    public static final String ANIMATE_STATE_CHANGE = "animate_state_change";

    /**
     * 通知栏 Whiteboard Key
     */
    public static final String NOTICE_BAR = "notice_bar";

    /**
     * 通知栏 UGC Whiteboard Key
     */
    public static final String NOTICE_BAR_UGC = "notice_bar_ugc";

    /**
     * 多路线气泡
     */
    public static final String MULTI_ROUTE_BUBBLE = "multi_route_bubble";

    /**
     * 点击地图标记
     */
    public static final String CLICK_MAP_MARKER = "click_map_marker";

    /**
     * 获取拥堵气泡
     */
    public static final String GET_JAM_BUBBLE = "get_jam_bubble";

    /**
     * 获取路线名称气泡
     */
    public static final String GET_ROUTE_NAME_BUBBLE = "get_route_name_bubble";

    /**
     * 获取红绿灯气泡
     */
    public static final String GET_TRAFFIC_LIGHT_BUBBLE = "get_traffic_light_bubble";

    /**
     * 获取自动缩放相机位置
     */
    public static final String GET_AUTO_LEVEL_CAMERA_POSITION = "get_auto_level_camera_position";

    /**
     * 获取自动缩放相机目标位置
     */
    public static final String GET_AUTO_LEVEL_CAMERA_TARGET_POSITION = "get_auto_level_camera_target_position";

    /**
     * 获取ETA信息引导可见性
     */
    public static final String GET_ETA_INFO_GUIDE_VISIBILITY = "get_eta_info_guide_visibility";

    /**
     * 显示车道
     */
    public static final String SHOW_LANE = "show_lane";

    /**
     * 显示平行路
     */
    public static final String SHOW_PARALLEL = "show_parallel";

    /**
     * 显示骑行方向
     */
    public static final String SHOW_RIDE_DIRECTION = "show_ride_direction";

    /**
     * 显示路口放大图
     */
    public static final String SHOW_CROSS = "show_cross";

    /**
     * 显示位图路口放大图
     */
    public static final String SHOW_BITMAP_CROSS = "show_bitmap_cross";

    /**
     * 显示矢量路口放大图
     */
    public static final String SHOW_VECTOR_CROSS = "show_vector_cross";

    /**
     * 显示矢量路口放大图回调
     */
    public static final String SHOW_VECTOR_CROSS_CALLBACK = "show_vector_cross_callback";

    /**
     * 隐藏矢量路口放大图回调
     */
    public static final String HIDE_VECTOR_CROSS_CALLBACK = "hide_vector_cross_callback";

    /**
     * 隐藏车道
     */
    public static final String HIDE_LANE = "hide_lane";

    /**
     * 更新 GPS 信号强度
     */
    public static final String UPDATE_GPS_SIGNAL_STRENGTH = "update_gps_signal_strength";

    /**
     * 获取是否加载中
     */
    public static final String GET_IS_LOADING = "get_is_loading";

    /**
     * 交通拥堵
     */
    public static final String TRAFFIC_CONGESTION = "traffic_congestion";

    /**
     * 交通倒计时
     */
    public static final String TRAFFIC_COUNTDOWN = "traffic_countdown";

    /**
     * 获取路线推荐
     */
    public static final String GET_ROUTE_RECOMMEND = "get_route_recommend";

    /**
     * 电子眼列表
     */
    public static final String ELECTRONIC_EYE_LIST = "electronic_eye_list";

    /**
     * 路口放大图进度
     */
    public static final String CROSS_IMAGE_PROGRESS = "cross_image_progress";

    /**
     * 获取正在显示的路口放大图
     */
    public static final String GET_SHOWING_CROSS = "get_showing_cross";

    /**
     * 开始销毁 Whiteboard Key
     */
    public static final String START_DESTROY = "start_destroy";

    /**
     * 获取顶部高度 Whiteboard Key
     */
    public static final String GET_TOP_HEIGHT = "get_top_height";

    /**
     * 获取路口放大图高度 Whiteboard Key
     */
    public static final String GET_CROSS_HEIGHT = "get_cross_height";

    /**
     * 获取底部高度变化 Whiteboard Key
     */
    public static final String GET_BOTTOM_HEIGHT_CHANGE = "get_bottom_height_change";

    /**
     * 获取底部高度 Whiteboard Key
     */
    public static final String GET_BOTTOM_HEIGHT = "get_bottom_height";

    /**
     * 重置导航地图中心 Whiteboard Key
     */
    public static final String RESET_NAVI_MAP_CENTER = "reset_navi_map_center";

    /**
     * 统一地图片段 ID Whiteboard Key
     */
    public static final String UNI_MAP_FRAGMENT_ID = "uni_map_fragment_id";

    /**
     * 重置导航缩放级别 Whiteboard Key
     */
    public static final String RESET_NAVI_ZOOM_LEVEL = "reset_navi_zoom_level";

    /**
     * 视图绑定 Whiteboard Key
     */
    public static final String VIEW_BIND = "view_bind";

    /**
     * 视图解绑 Whiteboard Key
     */
    public static final String VIEW_UNBIND = "view_unbind";

    /**
     * onPause 生命周期 Whiteboard Key
     */
    public static final String ON_PAUSE = "on_pause";

    /**
     * onResume 生命周期 Whiteboard Key
     */
    public static final String ON_RESUME = "on_resume";

    /**
     * 设置面板状态变化 Whiteboard Key
     */
    public static final String SETTING_PANEL_STATE_CHANGE = "setting_panel_state_change";

    /**
     * 更新位置标记 Whiteboard Key
     */
    public static final String UPDATE_LOC_MARKER_ON_DR_GPS = "update_loc_marker_on_dr_gps";

    /**
     * 路线状态更新 Whiteboard Key
     */
    public static final String ROUTE_STATUS_UPDATE = "route_status_update";

    /**
     * 到达途经点 Whiteboard Key
     */
    public static final String ARRIVED_WAYPOINT = "arrived_waypoint";

    /**
     * 进入终点诱导模式 Whiteboard Key
     */
    public static final String ENTER_DEST_GUIDANCE_MODE = "enter_dest_guidance_mode";

    /**
     * 进入终点诱导详情前 Whiteboard Key
     */
    public static final String BEFORE_ENTER_DEST_GUIDANCE_DETAIL = "before_enter_dest_guidance_detail";

    /**
     * 终点诱导图片就绪 Whiteboard Key
     */
    public static final String NAVI_DEST_GUIDANCE_PIC_READY = "navi_dest_guidance_pic_ready";

    /**
     * 开始终点诱导倒计时 Whiteboard Key
     */
    public static final String NAVI_DEST_GUIDANCE_COUNTDOWN_START = "navi_dest_guidance_countdown_start";

    /**
     * 已进入终点诱导详情 Whiteboard Key
     */
    public static final String ENTERED_DEST_GUIDANCE_DETAIL = "entered_dest_guidance_detail";

    /**
     * 终点诱导倒计时结束 Whiteboard Key
     */
    public static final String NAVI_DEST_GUIDANCE_COUNTDOWN_FINISH = "navi_dest_guidance_countdown_finish";

    /**
     * 刷新定位标记 Whiteboard Key
     */
    public static final String NAVI_DEST_GUIDANCE_REFRESH_LOC_MARKER = "navi_dest_guidance_refresh_loc_marker";

    /**
     * 刷新 onself 状态 Whiteboard Key
     */
    public static final String REFRESH_ONSELF_STATUS = "refresh_onself_status";

    /**
     * 查询路线状态 Whiteboard Key
     */
    public static final String QUERY_ROUTE_STATUS = "query_route_status";

    /**
     * 最后匹配路线的地图旋转角 Whiteboard Key
     */
    public static final String LAST_MATCH_ROUTE_MAP_ROTATION = "last_match_route_map_rotation";

    /**
     * 导航原始定位 Whiteboard Key
     */
    public static final String NAVI_LOCATION_ORIGIN = "navi_location_origin";

    /**
     * 更新定位标记 Whiteboard Key
     */
    public static final String UPDATE_LOC_MARKER_ON_DR_GPS_PROGRESS = "update_loc_marker_on_dr_gps_progress";

    /**
     * 更新路线终点 Whiteboard Key
     */
    public static final String UPDATE_ROUTE_END = "update_route_end";

    /**
     * 更新定位相机 Whiteboard Key
     */
    public static final String UPDATE_LOCATION_CAMERA = "update_location_camera";

    /**
     * 导航刷新路线 Whiteboard Key
     */
    public static final String MSG_KEY_NAVI_REFRESH_ROUTE = "msg_key_navi_refresh_route";

    /**
     * 间距 Whiteboard Key
     */
    public static final String MSG_KEY_PADDING = "msg_key_padding";

    /**
     * 计算成功 Whiteboard Key
     */
    public static final String MSG_KEY_CALCULATE_SUCCESS = "msg_key_calculate_success";

    /**
     * 计算失败 Whiteboard Key
     */
    public static final String MSG_KEY_CALCULATE_FAIL = "msg_key_calculate_fail";

    /**
     * 加载中 Whiteboard Key
     */
    public static final String MSG_KEY_LOADING = "msg_key_loading";

    /**
     * 全览事件 Whiteboard Key
     */
    public static final String MSG_KEY_EVENT_OVERVIEW = "msg_key_event_overview";

    /**
     * 车道间距 Whiteboard Key
     */
    public static final String MSG_KEY_LANE_SPACE = "msg_key_lane_space";

    /**
     * 顶部间距 Whiteboard Key
     */
    public static final String MSG_KEY_TOP_SPACE = "msg_key_top_space";

    /**
     * 多路径主无变化 Whiteboard Key
     */
    public static final String MSG_KEY_MULTI_PATH_MAIN_NO_CHANGE = "msg_key_multi_path_main_no_change";

    /**
     * 更新全览图线 Whiteboard Key
     */
    public static final String MSG_KEY_CHANGE_OVERVIEW_POLYLINE = "msg_key_change_overview_polyline";

    /**
     * 相机信息 Whiteboard Key
     */
    public static final String CAMERA_INFO = "camera_info";

    /**
     * 真实日夜变化 Whiteboard Key
     */
    public static final String REALITY_DAY_NIGHT_CHANGE = "reality_day_night_change";

    /**
     * 引擎类型变更 Whiteboard Key
     */
    public static final String ENGINE_TYPE_CHANGE = "engine_type_change";

    /**
     * 获取引擎类型 Whiteboard Key
     */
    public static final String ENGINE_TYPE_FETCH = "engine_type_fetch";

    /**
     * 返回点击 Whiteboard Key
     */
    public static final String BACK_CLICK = "back_click";

    /**
     * 设置面板是否打开 Whiteboard Key
     */
    public static final String IS_SETTING_PANEL_OPEN = "is_setting_panel_open";

    /**
     * 显示策略通知 Whiteboard Key
     */
    public static final String SHOW_STRATEGY_NOTICE = "show_strategy_notice";

    /**
     * 上报错误 Whiteboard Key
     */
    public static final String REPORT_ERROR = "report_error";

    /**
     * 路径规划策略 Whiteboard Key
     */
    public static final String NAVI_PATH_PLANNING_STRATEGY = "navi_path_planning_strategy";

    /**
     * 日夜模式选择 Whiteboard Key
     */
    public static final String DAY_NIGHT_SELECTED = "day_night_selected";

    /**
     * 播报模式选择 Whiteboard Key
     */
    public static final String BROAD_CAST_MODE_SELECTED = "broad_cast_mode_selected";

    /**
     * 日夜模式变化 Whiteboard Key
     */
    public static final String DAY_NIGHT_CHANGE = "day_night_change";

    /**
     * 播报可见性变化 Whiteboard Key
     */
    public static final String BROAD_CAST_VISIBILITY_CHANGE = "broad_cast_visibility_change";

    /**
     * 交通可见性变化 Whiteboard Key
     */
    public static final String TRAFFIC_VISIBILITY_CHANGE = "traffic_visibility_change";

    /**
     * 自定义矢量显示 Whiteboard Key
     */
    public static final String CUSTOM_VECTOR_SHOW = "custom_vector_show";

    /**
     * 获取动画状态 Whiteboard Key
     */
    public static final String GET_IS_ANIMATE_STATE = "get_is_animate_state";

    /**
     * 更新调试视图 Whiteboard Key
     */
    public static final String UPDATE_DEBUG_VIEW = "update_debug_view";

    /**
     * 调试视图绘制矩形 Whiteboard Key
     */
    public static final String DEBUG_VIEW_DRAW_RECT = "debug_view_draw_rect";

    /**
     * 调试显示TBT UI Whiteboard Key
     */
    public static final String DEBUG_SHOW_TBT_UI = "debug_show_tbt_ui";

    /**
     * 调试图层消息
     */
    public static final String DEBUG_LAYER_MSG = "debug_layer_msg";

    /**
     * 调试矩形元素
     */
    public static final String DEBUG_SHAPE_COMMON_REC = "debug_shape_common_rec";

    /**
     * 调试布局图形
     */
    public static final String DEBUG_SHAPE_LAYOUT = "debug_shape_layout";

    /**
     * 调试抽稀道路
     */
    public static final String DEBUG_SHAPE_DILUTE_ROAD = "debug_shape_dilute_road";

    /**
     * 导航定位 Whiteboard Key
     */
    public static final String NAVI_LOCATION = "navi_location";

    /**
     * 导航朝向 Whiteboard Key
     */
    public static final String NAVI_ORIENTATION = "navi_orientation";

    /**
     * 点击途经点 Whiteboard Key
     */
    public static final String CLICK_WAY_POINT = "click_way_point";

    /**
     * Vector Cross Click for vector view
     */
    public static final String VECTOR_CROSS_CLICK = "vector_cross_click";

    /**
     * Vector Cross Load for vector view
     */
    public static final String VECTOR_CROSS_LOAD = "vector_cross_load";

    /**
     * Vector Cross Loaded for vector view
     */
    public static final String VECTOR_CROSS_LOADED = "vector_cross_loaded";

    /**
     * Vector Cross Draw Arrow for vector view
     */
    public static final String VECTOR_CROSS_DRAW_ARROW = "vector_cross_draw_arrow";

    /**
     * 统一地图默认车标位置 Whiteboard Key
     */
    public static final String UNITY_MAP_DEFAULT_CAR_LOC = "unity_map_default_car_loc";

    /**
     * 统一地图是否在动画中 Whiteboard Key
     */
    public static final String UNITY_MAP_IS_ANIMATING = "unity_map_is_animating";

    /**
     * 获取自动缩放是否启用 Whiteboard Key
     */
    public static final String GET_AUTO_LEVEL_ENABLE = "get_auto_level_enable";

    /**
     * 获取自动缩放开关 Whiteboard Key
     */
    public static final String GET_AUTO_LEVEL_SWITCH = "get_auto_level_switch";

    /**
     * 获取自动缩放云开关 Whiteboard Key
     */
    public static final String GET_AUTO_LEVEL_CLOUD_SWITCH = "get_auto_level_cloud_switch";

    /**
     * 获取自动旋转 Whiteboard Key
     */
    public static final String GET_AUTO_ROTATE = "get_auto_rotate";

    /**
     * 获取相机最后缩放 Whiteboard Key
     */
    public static final String GET_CAMERA_LAST_ZOOM = "get_camera_last_zoom";

    /**
     * 刷新全览 Whiteboard Key
     */
    public static final String REFRESH_OVERVIEW = "refresh_overview";

    /**
     * 移动相机到路线起点 Whiteboard Key
     */
    public static final String MOVE_CAMERA_TO_ROUTE_START = "move_camera_to_route_start";

    /**
     * 拥堵气泡位置变化 Whiteboard Key
     */
    public static final String JAM_BUBBLE_POSITION_CHANGE = "jam_bubble_position_change";

    /**
     * 交通气泡位置变化 Whiteboard Key
     */
    public static final String TRAFFIC_BUBBLE_POSITION_CHANGE = "traffic_bubble_position_change";
}
