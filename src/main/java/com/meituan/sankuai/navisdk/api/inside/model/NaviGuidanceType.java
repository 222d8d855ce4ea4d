/*
 * Lists the int codes for guidance event types. DEFAULT is -1. Values 0 to 18 mark broadcast and
 * traffic events, 100 and 101 stand apart as COMING and HEARTBEAT, and 1001 to 1012 mark
 * navigation state changes.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

/**
 * 鹰眼事件Type定义
 */
@Keep
public class NaviGuidanceType {
    /**
     * Codes 8 and 9 are unassigned, so the 0-18 range has gaps and must not be treated as
     * contiguous.
     */
    public static final int DEFAULT = -1;
    public static final int ARRIVE = 0;
    public static final int ADVANCE = 1;
    public static final int PRECAST = 2;
    public static final int OVERVIEW = 3;
    public static final int CAMERA_ADVANCE = 4;
    public static final int CAMERA_PASS = 5;
    public static final int CAMERA_OVER_SPEED = 6;
    public static final int LANE_ARRIVE = 7;
    public static final int ARRIVE_MERGE = 10;
    public static final int FIXED_SPEED_LIMIT = 11;


    public static final int SAFETY = 16;
    public static final int BUS_LANE = 17;
    public static final int LANE_ADVANCE = 18;

    //traffic
    public static final int TRAFFIC_PRE = 12;
    public static final int TRAFFIC_ADVANCE = 13;
    public static final int TRAFFIC_ARRIVE = 14;
    public static final int TRAFFIC_SURPLUS = 15;


    /**
     * State events run 1001 to 1012, one apart, well clear of the 0-18 and 100-101 ranges.
     */
    public static final int START = 1001;
    public static final int END = 1002;
    public static final int INIT = 1003;
    public static final int BACKGROUND_SWITCH = 1004;
    public static final int REROUTE = 1005;
    public static final int SWITCH_PARALLEL_ROAD = 1006;
    public static final int CLICK_PANEL = 1007;
    public static final int GPS_QUALITY_WEAK = 1008;
    // 手动切换至备路
    public static final int MANUAL_BACKUP_ROAD = 1009;
    // 自动切换至备路
    public static final int GOTO_BACKUP_ROAD = 1010;

    // 从停车状态到可以启动的状态
    public static final int FROM_STATIC_TO_MOVE = 1011;

    // 倒车事件
    public static final int REVERSE = 1012;

    /**
     * COMING and HEARTBEAT use 100 and 101, outside the other two ranges.
     */
    public static final int COMING = 100;
    public static final int HEARTBEAT = 101;
}
