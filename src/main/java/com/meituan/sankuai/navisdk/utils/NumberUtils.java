/*
 * Compares floating-point values within a fixed absolute tolerance of 1e-6 instead of requiring
 * exact equality.
 */
package com.meituan.sankuai.navisdk.utils;

/**
 * 数值相关工具类
 */
public class NumberUtils {

    /**
     * 最小误差值
     */
    private static final double EPSILON = 1e-6;

    /**
     * 是否两个double类型值相等
     */
    public static boolean isDoubleEqual(double a, double b) {
        return Math.abs(a - b) < EPSILON;
    }

    public static boolean isFloatEqual(float a, float b) {
        // The float difference is compared against the double EPSILON.
        return Math.abs(a - b) < EPSILON;
    }
}
