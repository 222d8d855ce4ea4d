/*
 * Turns a LatLng into a short letter string by scaling each coordinate to six decimal places and
 * writing its digits as letters. Digits in even positions become 'a' to 'j', and digits in odd
 * positions become 'h' to 'q'. All even-position letters come first, then all odd-position
 * letters, with a leading '-' for negative values.
 */
package com.sankuai.meituan.mapsdk.mapcore.utils;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * Lat&Lng 经纬度坐标工具类
 */

public final class LatLngUtils {
    private static final char LOW_OFFSET_CHAR = 'a';
    private static final char HIGH_OFFSET_CHAR = 'h';
    private static final int PRECISION = 6;

    private static String encodeCoordinate(double coordinate) {
        StringBuilder lowResStr = new StringBuilder();
        StringBuilder highResStr = new StringBuilder();
        // The cast truncates toward zero: 1.5 becomes 1500000, and any digits past the sixth
        // decimal are dropped.
        int integer = (int) (coordinate * Math.pow(10, PRECISION));
        String integerStr = String.valueOf(integer);
        if (integerStr.startsWith("-")) {
            lowResStr.append("-");
            integerStr = integerStr.substring(1);
        }
        char[] charArray = integerStr.toCharArray();
        int strLength = charArray.length;
        // Walks the digits in pairs. For 1500000, which has seven digits, the even positions give
        // "baaa" and the odd positions give "mhh", so the result is "baaamhh"; -1.5 gives
        // "-baaamhh".
        for (int i = 0; i < (strLength + 1) / 2; i++) {
            if (i * 2 < strLength) {
                int num = Integer.parseInt(String.valueOf(charArray[i * 2]));
                lowResStr.append((char) (LOW_OFFSET_CHAR + num));
            }
            if (i * 2 + 1 < strLength) {
                int num = Integer.parseInt(String.valueOf(charArray[i * 2 + 1]));
                highResStr.append((char) (HIGH_OFFSET_CHAR + num));
            }
        }
        return lowResStr.append(highResStr).toString();
    }

    public static String encodeLatLng(LatLng latLng) {
        // A null LatLng gives "" instead of throwing.
        return latLng == null ? "" : encodeCoordinate(latLng.latitude) + ", " + encodeCoordinate(latLng.longitude);
    }
}
