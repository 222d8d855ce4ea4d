/*
 * Integer codes for a road link's attribute, such as bridge, tunnel, ramp, parking entrance or
 * cycle path. Unlike the lane codes these are plain enumerated values, not bits: they run 0 to 16,
 * 20 to 23, 29 to 37, 41 to 43, 50 to 52, then 60, 61, 63 and 2000. Each value therefore names
 * exactly one attribute, and OR-ing two gives an unrelated code, e.g. NO_ATTRIBUTES 1 |
 * INTERSECTION_WITHIN_LINE 2 = 3, which is U_TURN. Declaration order doesn't follow the numbers:
 * VIRTUAL_REGIONAL_ROADS 2000 sits between 30 and 31, and JCT 20 with IN_IC 21, OUT_IC 22 and
 * ORDINARY_ROAD_RAMP 23 comes last.
 */
package com.meituan.sankuai.navisdk.tbt.model.constant;

import androidx.annotation.Keep;

@Keep
public class LinkPropParams {

    /**
     * 默认
     */
    public static final int DEFAULT = 0;

    /**
     * 无属性道路
     */
    public static final int NO_ATTRIBUTES = 1;

    /**
     * 线内交叉路口
     */
    public static final int INTERSECTION_WITHIN_LINE = 2;

    /**
     * 掉头
     */
    public static final int U_TURN = 3;

    /**
     * 封闭道路
     */
    public static final int CLOSED_ROAD = 4;

    /**
     * 服务区停车区侧线
     */
    public static final int STOPCAR_AREA_SIDE_ROAD = 5;

    /**
     * 侧线
     */
    public static final int SIDE_ROAD = 6;

    /**
     * 服务区辅道
     */
    public static final int SERVICE_AREA_SIDE_ROAD = 7;

    /**
     * 环岛
     */
    public static final int LOOP = 8;

    /**
     * 出入口
     */
    public static final int IN_OUT_ROAD = 9;

    /**
     * 右侧特殊道路
     */
    public static final int RIGHT_SPECIAL_ROAD = 10;

    /**
     * 左侧特殊道路
     */
    public static final int LEFT_SPECIAL_ROAD = 11;

    /**
     * 桥
     */
    public static final int BRIDGE = 12;

    /**
     * 隧道
     */
    public static final int TUNNEL = 13;

    /**
     * 高架
     */
    public static final int ELEVATED = 14;

    /**
     * 公交道路
     */
    public static final int BUSROAD = 15;

    /**
     * 地点连接
     */
    public static final int POI_CONNECTION = 16;

    /**
     * 窄路
     */
    public static final int NARROW_ROAD = 29;

    /**
     * 区域道路
     */
    public static final int REGIONAL_ROADS = 30;

    /**
     * 虚拟区域道路
     */
    public static final int VIRTUAL_REGIONAL_ROADS = 2000;

    /**
     * 索道道路/游览车路线
     */
    public static final int CABLEWAY = 31;

    /**
     * 滑道
     */
    public static final int SLIDEWAY = 32;

    /**
     * 石板路
     */
    public static final int SLATE_ROAD = 33;

    /**
     * 回廊
     */
    public static final int CLOISTER = 34;

    /**
     * 索道桥
     */
    public static final int CABLEWAY_BRIDGE = 35;

    /**
     * 栈道
     */
    public static final int PLANK_ROAD = 36;

    /**
     * 涉水
     */
    public static final int PUDDLE_JUMPER = 37;

    /**
     * 地下停车场出入口
     */
    public static final int BASEMENT_PARKING_ENTRANCE_EXIT = 41;

    /**
     * 地面停车场出入口
     */
    public static final int GROUND_PARKING_ENTRANCE_EXIT = 42;

    /**
     * 停车场出入口连接
     */
    public static final int PARKING_ENTRANCE_EXIT_CONNECT = 43;

    /**
     * 未闭合的环形link
     */
    public static final int UNCLOSED_RING_LINK = 50;

    /**
     * 启闭桥
     */
    public static final int OPEN_CLOSE_BRIDGE = 51;

    /**
     * 途经左转
     */
    public static final int TURN_LEFT_BY_THE_WAY = 52;

    /**
     * 非机动车道
     */
    public static final int NON_MOTOR_VEHICLE_LANE = 60;

    /**
     * 自行车道
     */
    public static final int CYCLING_ROAD = 61;

    /**
     * 人行绿道
     */
    public static final int PEDESTRIAN_GREENWAY = 63;

    /**
     * 路口属性,大链中的某一段路的属性是JCT
     */
    public static final int JCT = 20;

    /**
     * 入ic链接线
     */
    public static final int IN_IC = 21;

    /**
     * 出ic链接线
     */
    public static final int OUT_IC = 22;

    /**
     * 普通道路匝道
     */
    public static final int ORDINARY_ROAD_RAMP = 23;

}
