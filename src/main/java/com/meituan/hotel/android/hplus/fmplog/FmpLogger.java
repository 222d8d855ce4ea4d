/*
 * Offers static FMP reporting entry points that perform no work: init and every report variant
 * have empty bodies, and isEnabled returns false whatever the public enabled and debug flags hold.
 */
package com.meituan.hotel.android.hplus.fmplog;

import android.content.Context;

import java.util.HashMap;

public class FmpLogger {
    public static boolean debug;

    public static boolean enabled;

    private FmpLogger() {

    }

    /**
     * Ignores the enabled field and always answers false.
     */
    public static boolean isEnabled() {
        return false;
    }

    public static void init(Context context) {
    }



    public static void reportFmp(String url, float fmpRatio, long fmpTime) {

    }

    public static void reportFmpDetail(String url, float fmpRatio, long fmpTime, String viewPort) {

    }

    public static void reportFmpWithParams(String url, float fmpRatio, long fmpTime, String viewPort, HashMap<String, Object> statInfo) {

    }

    public static void reportFmpWithData(String url, float fmpRatio, long fmpTime, HashMap<String, Object> data) {

    }
}
