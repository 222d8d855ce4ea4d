/*
 * Holds common fields for location SDK log records and helps copy values into a string map for
 * reporting. The put2Map overloads turn values into strings and skip null keys, so unset fields
 * stay out of the map. putData2Map adds the SDK version and the uuid read when the object is
 * built.
 */
package com.meituan.android.common.locate.platform.logs;

import com.meituan.android.common.locate.provider.ApplicationInfos;
import com.meituan.android.common.locate.reporter.LatlngPassbackConfig;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 日志通用字段处理类
 */
public class LogDataBase {
    public static final String Category = "maplocatesdksnapshot";
    public String sdkversion = "2.6.1.8";//版本号
    public String sUuid = null;

    public void reset() {
    }

    public LogDataBase() {
        this.sUuid = ApplicationInfos.getUuid();
    }

    /**
     * Zero counts as absent here, so a value of 0 is never written.
     */
    public void put2Map(ConcurrentHashMap<String, String> jsonObject, String key, int value) {
        if (value == 0 || key == null)
            return;
        jsonObject.put(key, String.valueOf(value));
    }

    /**
     * Doubles are written even when zero, unlike the int and long overloads.
     */
    public void put2Map(ConcurrentHashMap<String, String> jsonObject, String key, double value) {
        if (key == null)
            return;
        jsonObject.put(key, String.valueOf(value));
    }

    public void put2Map(ConcurrentHashMap<String, String> jsonObject, String key, long value) {
        if (value == 0 || key == null)
            return;
        jsonObject.put(key, String.valueOf(value));
    }

    public void put2Map(ConcurrentHashMap<String, String> jsonObject, String key, String value) {
        if (key == null || value == null)
            return;
        jsonObject.put(key, value);
    }

    /**
     * For example, if sUuid is null, only sdkver is added.
     */
    public void putData2Map(ConcurrentHashMap<String, String> logMap) {
         put2Map(logMap, "sdkver", sdkversion);
         put2Map(logMap, "suuid", sUuid);
    }

    /**
     * Reads the babelFilter flag on each call, so a change to the config shows up at once.
     */
    protected boolean latLngFilter() {
       return LatlngPassbackConfig.getInstance().babelFilter;
    }

    public void report() {

    }

}
