/*
 * Maps a vehicle name to a numeric travel-mode code: Driving 1, Walking 2, Riding 3, and -1 for
 * any other name.
 */
package com.meituan.sankuai.navisdk.shadow.util;

public class ConvertUtils {
    public static int getTravelModeCode(String vehicle) {
        int nTravelMode = -1;
        // A null vehicle throws NullPointerException from the string switch.
        switch (vehicle) {
            case "Driving":
                nTravelMode = 1;
                break;
            case "Walking":
                nTravelMode = 2;
                break;
            case "Riding":
                nTravelMode = 3;
                break;
            default:
                break;
        }
        return nTravelMode;
    }
}
