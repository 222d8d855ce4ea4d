/*
 * Process-wide store mapping a location cid to an stid string, kept in two separate maps: putStid
 * and getStid use one, putSecondaryStid and getStidValue the other.
 */
package com.meituan.android.base.util;

import android.text.TextUtils;

import java.util.HashMap;

public class StidUtils {

    private HashMap <String, String> stidMap = new HashMap<>();

    private HashMap <String, String> secondaryStidMap = new HashMap<>();

    private StidUtils() {

    }

    /**
     * Holder idiom: the instance is created on first call, with the JVM's class initialisation
     * guarding its creation.
     */
    public static StidUtils getInstance() {
       return StidUtilsHolder.INSTANCE;
    }

    public void putStid(String locationCid, String stid) {
        stidMap.put(locationCid, stid);
    }

    public void putSecondaryStid(String locationCid, String stid) {
        secondaryStidMap.put(locationCid, stid);
    }

    /**
     * Empty or unknown keys return ""; a key stored with a null value returns null.
     */
    public String getStid(String locationCid) {
        if (TextUtils.isEmpty(locationCid) || !stidMap.containsKey(locationCid)) {
            return "";
        } else {
            return stidMap.get(locationCid);
        }
    }

    public String getStidValue(String key) {
        if (TextUtils.isEmpty(key) || !secondaryStidMap.containsKey(key)) {
            return "";
        } else {
            return secondaryStidMap.get(key);
        }
    }

    private static class StidUtilsHolder {
        public static final StidUtils INSTANCE = new StidUtils();
    }
}
