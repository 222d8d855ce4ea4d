/*
 * Integer lane-arrow codes in which each basic maneuver holds one bit: straight 1, U-turn 2, left
 * 4 and right 8. A combined lane is the sum of its bits, so LANE_STRAIGHT_LEFT is 1 + 4 = 5 and
 * LANE_STRAIGHT_TURN_RIGHT is 1 + 2 + 8 = 11. Higher single bits mark bus lanes (16), variable
 * lanes (32), the 64 family, front lane lines (128, 256), tidal lanes (1024) and no recommendation
 * (2048). One part can be tested with a mask, e.g. (code & 4) != 0 for a left arrow.
 * INVALID_LANEINFO is -1, which has every bit set, so it must be ruled out before any mask test.
 */
package com.meituan.sankuai.navisdk.tbt.model.constant;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class LaneType {

    /**
     * 无车道信息
     */
    public static final int NO_LANEINFO = 0;

    /**
     * 车道无效
     */
    public static final int INVALID_LANEINFO = -1;

    /**
     * 直行
     */
    public static final int LANE_STRAIGHT = 1;

    /**
     * 掉头
     */
    public static final int LANE_TURN = 2;

    /**
     * 直行+掉头
     */
    public static final int LANE_STRAIGHT_TURN = 3;

    /**
     * 左转
     */
    public static final int LANE_LEFT = 4;

    /**
     * 直行+左转
     */
    public static final int LANE_STRAIGHT_LEFT = 5;

    /**
     * 掉头+左转
     */
    public static final int LANE_TURN_LEFT = 6;

    /**
     * 直行+掉头+左转
     */
    public static final int LANE_STRAIGHT_TURN_LEFT = 7;

    /**
     * 右转
     */
    public static final int LANE_RIGHT = 8;

    /**
     * 直行+右转
     */
    public static final int LANE_STRAIGHT_RIGHT = 9;

    /**
     * 掉头+右转
     */
    public static final int LANE_TURN_RIGHT = 10;

    /**
     * 直行+掉头+右转
     */
    public static final int LANE_STRAIGHT_TURN_RIGHT = 11;

    /**
     * 左转+右转
     */
    public static final int LANE_LEFT_RIGHT = 12;

    /**
     * 直行+左转+右转
     */
    public static final int LANE_STRAIGHT_LEFT_RIGHT = 13;

    /**
     * 掉头+左转+右转
     */
    public static final int LANE_TURN_LEFT_RIGHT = 14;

    /**
     * 公交车道
     */
    public static final int LANE_BUS = 16;

    /**
     * 公交车道直行 ,直接展示
     */
    public static final int LANE_BUS_STRAIGHT = 17;

    /**
     * 公交车道掉头 ,直接展示
     */
    public static final int LANE_BUS_TURN_LEFT = 18;

    /**
     * 公交车道左转 ,直接展示
     */
    public static final int LANE_BUS_LEFT = 20;

    /**
     * 公交车道右转 ,直接展示
     */
    public static final int LANE_BUS_RIGHT = 24;

    /**
     * 可变车道
     */
    public static final int LANE_VARIABLE = 32;

    /**
     * 右转+直行+右转
     */
    public static final int LANE_STRAIGHT_RIGHT_RTURN = 73;

    /**
     * Value 65 is the 64 bit plus the straight bit 1. The 69, 73 and 76 constants add left 4,
     * right 8 or both in the same way.
     */
    public static final int LANE_STRAIGHT_RTURN = 65;

    /**
     * 右转+直行+左转
     */
    public static final int LANE_STRAIGHT_LEFT_RTURN = 69;

    /**
     * 右转+左转+右转
     */
    public static final int LANE_LEFT_RIGHT_RTURN = 76;

    /**
     * Value 68 is the 64 bit plus the left bit 4.
     */
    public static final int LANE_LEFT_RTURN = 68;

    /**
     * 右转+右转
     */
    public static final int LANE_RIGHT_RTURN = 72;

    /**
     * 右转
     */
    public static final int LANE_RTURN = 64;

    /**
     * 左前车道线
     */
    public static final int LANE_LFRONT = 128;

    /**
     * 右前车道线
     */
    public static final int LANE_RFRONT = 256;

    /**
     * 潮汐车道
     */
    public static final int LANE_TIDE = 1024;

    /**
     * 无推荐车道
     */
    public static final int NO_RECOMMEND = 2048;


    /**
     * Retained only in source, so only lint checks parameters annotated with it. INVALID_LANEINFO
     * is not listed, and without flag mode neither is any unnamed sum such as LANE_TIDE |
     * LANE_STRAIGHT.
     */
    @IntDef({NO_LANEINFO, LANE_STRAIGHT, LANE_TURN, LANE_STRAIGHT_TURN, LANE_LEFT, LANE_STRAIGHT_LEFT,
            LANE_TURN_LEFT, LANE_STRAIGHT_TURN_LEFT, LANE_RIGHT, LANE_STRAIGHT_RIGHT, LANE_TURN_RIGHT,
            LANE_STRAIGHT_TURN_RIGHT, LANE_LEFT_RIGHT, LANE_STRAIGHT_LEFT_RIGHT, LANE_TURN_LEFT_RIGHT,
            LANE_BUS, LANE_BUS_STRAIGHT, LANE_BUS_TURN_LEFT, LANE_BUS_LEFT, LANE_BUS_RIGHT,
            LANE_VARIABLE, LANE_STRAIGHT_RIGHT_RTURN, LANE_STRAIGHT_RTURN, LANE_STRAIGHT_LEFT_RTURN, LANE_LEFT_RIGHT_RTURN,
            LANE_LEFT_RTURN, LANE_RIGHT_RTURN, LANE_RTURN, LANE_LFRONT, LANE_RFRONT, LANE_TIDE, NO_RECOMMEND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LaneTypeNaviDef {
    }

}
