package com.meituan.sankuai.navisdk.tbt.model.constant;

import androidx.annotation.Keep;

/**
 * 电子眼种类类型
 *
 */

@Keep
public class CameraTypeEnum {

    /**
     * 固定测速电子眼
     */
    public static final int FIXED_SPEED_CAMERA = 1;
    /**
     * 闯红灯电子眼
     */
    public static final int RUN_A_LIGHT_CAMERA = 2;
    /**
     * 监控电子眼
     */
    public static final int MONITORING_CAMERA = 3;
    /**
     * 流动测速电子眼
     */
    public static final int LINE_CAMERA = 4;
    /**
     * 非公交车道电子眼
     */
    public static final int NO_OCCUPY_BUS_CAMERA = 8;
    /**
     * 不挤占紧急停车带电子眼
     */
    public static final int NO_OCCUPY_EMERGENCY_LANE_CAMERA = 17;
    /**
     * 行人不礼让电子眼
     */
    public static final int NO_DISOBEDIENT_TO_PEDESTRIANS_CAMERA = 28;

}
