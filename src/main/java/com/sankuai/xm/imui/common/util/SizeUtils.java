/*
 * Turns a byte count into text for display.
 */
package com.sankuai.xm.imui.common.util;

import java.text.DecimalFormat;

public class SizeUtils {

    public static final int KILOBYTE = 1024;
    public static final int MEGABYTE = 1024 * 1024;
    private SizeUtils() {};

    /**
     * 根据当前数据量大小返回字符串（结果按byte、M展示）
     *
     * @param sizeInByte 数据量大小（bytes为单位）
     * @return 用M或byte来表示的容量大小字符串
     */
    public static String formatSize(long sizeInByte) {
        // Under 1 KB the raw count is printed, and up to 1 MB a two-decimal fraction of a megabyte
        // is printed, e.g. 512000 gives 0.49M. From 1 MB on, integer division drops the remainder,
        // so 1572864 gives 1M.
        if (sizeInByte < KILOBYTE) {
            // 1KB以下按照字节展示
            return sizeInByte + "byte";
        } else if (sizeInByte < MEGABYTE) {
            // 1MB以下按照保留两位小数的M展示
            return new DecimalFormat("0.00").format(sizeInByte / (float) MEGABYTE) + "M";
        } else {
            // 1MB以上按照MB展示
            return (sizeInByte / (MEGABYTE)) + "M";
        }

    }
}
