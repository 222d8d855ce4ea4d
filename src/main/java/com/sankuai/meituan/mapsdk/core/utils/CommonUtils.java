/*
 * Static helpers shared across the SDK: layer-order mapping, a GL ES version lookup, clamping of
 * floats, sorting a unit-square point into one of nine regions, normalizing angles, offsetting
 * z-indexes and adding fixed key prefixes. Every method is stateless and works only on its
 * arguments, apart from the version lookup, which reads the shared service-center context.
 */
package com.sankuai.meituan.mapsdk.core.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.sankuai.meituan.mapsdk.core.render.model.LayerOrderType;
import com.sankuai.meituan.mapsdk.mapcore.MTMapServiceCenter;

/**
 * 提供SDK 通用能力，如:数学计算、系统调用
 *
 * @hide
 */
public final class CommonUtils {

    /**
     * The constructor is public but always throws, so no instance can ever be made, not even by
     * reflection.
     */
    public CommonUtils() {
        throw new UnsupportedOperationException("Utility classes should not be constructed.");
    }

    /**
     * 获取图层渲染顺序类型
     *
     * @param type 图层渲染顺序类型 Native侧类型
     * @return 图层渲染顺序类型 Java侧类型
     */
    public static LayerOrderType getLayerOrderType(int type) {
        // normalizeBinary turns both 0 and 1 into 1, so native types 0 and 1 give SymbolUnder and
        // every other value gives SymbolAbove.
        switch (normalizeBinary(type)) {
            case 1:
                return LayerOrderType.SymbolUnder;
            default:
                return LayerOrderType.SymbolAbove;
        }
    }

    /**
     * 获取支持的OpenGL ES的版本
     *
     * @return 返回支持的OpenGL ES的版本信息
     */
    public static String getGlEsVersion2() {
        try {
            return ((ActivityManager) MTMapServiceCenter.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE))
                    .getDeviceConfigurationInfo()
                    .getGlEsVersion();
        } catch (Exception ignored) {
        }
        // Any exception along the context, service and configuration chain is swallowed, and the
        // caller gets an empty string instead.
        return "";
    }

    /**
     * 限制0～1以内
     */
    public static float clampToUnit(final float val) {
        float temp = val;
        if (val < 0f) {
            temp = 0f;
        }
        // Values of exactly 1 or more become 1 and negatives become 0. NaN fails both comparisons
        // and is returned unchanged.
        if (val >= 1f) {
            temp = 1f;
        }
        return temp;
    }

    public static float clampToUnitRange(final float val) {
        float temp = val;
        if (val < 0f) {
            temp = 0f;
        }
        if (val >= 1f) {
            temp = 1f;
        }
        return temp;
    }

    /**
     * Splits the unit square into a 3x3 grid. Columns end at x 0.25, 0.75 and 1, and rows end at y
     * 0.25, 0.75 and 1. The top row gives 5, 3, 6, the middle row gives 1, 0, 2, and the bottom
     * row gives 7, 4, and then 8 for the bottom-right cell. Any point with x or y above 1 also
     * falls through to 8. For example, (0.5, 0.5) gives 0 and (0.1, 0.9) gives 7.
     */
    public static int getRegionIndex(final float xVal, final float yVal) {
        if (xVal <= 0.25 && yVal <= 0.25) {
            return 5;
        } else if (xVal <= 0.75 && yVal <= 0.25) {
            return 3;
        } else if (xVal <= 1 && yVal <= 0.25) {
            return 6;
        } else if (xVal <= 0.25 && yVal <= 0.75) {
            return 1;
        } else if (xVal <= 0.75 && yVal <= 0.75) {
            return 0;
        } else if (xVal <= 1 && yVal <= 0.75) {
            return 2;
        } else if (xVal <= 0.25 && yVal <= 1) {
            return 7;
        } else if (xVal <= 0.75 && yVal <= 1) {
            return 4;
        }
        return 8;
    }

    /**
     * 将角度规范到[0, 360)范围内
     */
    public static double normalizeDegrees(double originDegree) {
        // Adding 360 after the first remainder lifts negative results back into range. For
        // example, -30 gives -30 + 360 = 330 and 725 gives (5 + 360) % 360 = 5.
        return (originDegree % 360.0D + 360.0D) % 360.0D;
    }

    /**
     * 将角度规范到[0, 360)范围内
     */
    public static float normalizeDegreesFloat(float originDegree) {
        return (originDegree % 360F + 360F) % 360F;
    }


    /**
     * 取绝对值后加上基准偏移
     */
    public static float addBaseOffset(float zIndex) {
        // Because negatives are made positive first, z and -z map to the same value. For example,
        // -5 and 5 both give 1005, and 0 gives 1000.
        if (zIndex <= 0) {
            zIndex = Math.abs(zIndex);
        }
        return zIndex + 1000;
    }

    /**
     * float类型的数据处理
     *
     * @param value float类型的值
     * @param min   最小值
     * @param max   最大值
     * @return 在指定值的范围内
     */
    public static float clampValue(final float value, final float min, final float max) {
        // When min is greater than max, the result is always min.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Only 0 is changed (to 1); every other input, 1 included, comes back as it is.
     */
    public static int normalizeBinary(int source) {
        if (source == 0 || source == 1) {
            return 1;
        }
        return source;
    }

    /**
     * 需要给key加固定的字段前缀，作为数据使用
     */
    public static String withDataPrefix(String key) {
        // Plain string concatenation: a null key gives the prefix followed by the text "null".
        return "mmr.v.d." + key;
    }

    /**
     * 作为提示信息字段前缀，作为信息使用
     */
    public static String withInfoPrefix(String key) {
        return "mmr.v.i." + key;
    }
}
