package com.meituan.android.common.horn.extra;

/**
 * 设备等级
 */
public class DeviceLevel {

    /**
     * 低等级
     */
    public static final int LOW = 1;

    /**
     * 中等级
     */
    public static final int MIDDLE = 2;

    /**
     * 高等级
     */
    public static final int HIGH = 3;
}
