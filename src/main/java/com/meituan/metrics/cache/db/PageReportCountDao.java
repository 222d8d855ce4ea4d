/*
 * Stores one day's report counters in key-value storage. The per-page map is saved as JSON under
 * the prefix followed by the day-start millis. The total is saved as "dayStartMillis:count" under
 * a fixed key. Reads accept only today's entries: getDayCount removes an older total, and
 * clearStaleRecords deletes page maps from earlier days. All access uses storage-only mode.
 */
package com.meituan.metrics.cache.db;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.metrics.util.TimeUtil;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageReportCountDao {
    public static final String RECORD_KEY_PREFIX = "reportRecord_v2_";
    public static final String COUNT_KEY  = "reportcount_v2";

    /**
     * Returns false without writing for a null or empty map or missing storage. The day-start
     * suffix means the next day writes to a fresh key.
     */
    public static boolean saveCounts(String keyName, Map<String, Integer> record, CIPStorageCenter storageCenter) {
        if (record == null || record.size() == 0 || storageCenter == null) return false;
        long millis = TimeUtil.getDayStartMillis();
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();

        String json = gson.toJson(record);
        return  storageCenter.setString(keyName + millis, json, CIPStorageConfig.STORAGE_ONLY);
    }

    public static int getDayCount(String key, CIPStorageCenter storageCenter) {
        // The stored value has the form "<dayStartMillis>:<count>", written by saveDayCount.
        String countRecord = storageCenter.getString(key, "", CIPStorageConfig.STORAGE_ONLY);

        if (!TextUtils.isEmpty(countRecord)) {
            long millis = TimeUtil.getDayStartMillis();
            // A record counts as today's when it contains today's start millis.
            if (countRecord.contains("" + millis)) {
                try {
                    // Parses everything after the first colon, so "<dayStart>:42" gives 42; an
                    // unparseable value gives 0.
                    String countValue = countRecord.substring(countRecord.indexOf(":") + 1);
                    return Integer.parseInt(countValue);
                } catch (Exception e) {
                    return 0;
                }
            } else {
                // 仅保留当天记录 删除过往数据
                storageCenter.remove(key, CIPStorageConfig.STORAGE_ONLY);
            }
        }
        return 0;
    }

    /**
     * Returns defaultObj when there is no storage, nothing is stored for today, or the JSON parses
     * to null. Otherwise returns a new ConcurrentHashMap read from the JSON.
     */
    public static Map<String, Integer> loadCounts(String keyPrefix, CIPStorageCenter storageCenter, Map<String, Integer> defaultObj) {
        if (storageCenter == null) {
            return defaultObj;
        }
        long millis = TimeUtil.getDayStartMillis();
        String loadStr = storageCenter.getString(keyPrefix + millis, "", CIPStorageConfig.STORAGE_ONLY);
        if(TextUtils.isEmpty(loadStr)) {
            return defaultObj;
        }

        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create();
        Type type = new TypeToken<ConcurrentHashMap<String, Integer>>() {}.getType();
        Map<String, Integer> result =  gson.fromJson(loadStr, type);
        return result != null ? result : defaultObj;
    }

    /**
     * Deletes page-count keys for any day but today. COUNT_KEY does not start with
     * RECORD_KEY_PREFIX, so it survives here and getDayCount handles its expiry.
     */
    public static void clearStaleRecords(CIPStorageCenter storageCenter) {
        if (storageCenter == null) return;
        long millis = TimeUtil.getDayStartMillis();
        // Remove reportRecord entries of previous days.
        // Each key ends with the start timestamp of its day.
        Map<String, ?> keys = storageCenter.getAll(CIPStorageConfig.STORAGE_ONLY);
        if (keys != null && keys.size() > 0) {
            for (String key : keys.keySet()) {
                if (!TextUtils.isEmpty(key) && key.startsWith(RECORD_KEY_PREFIX)
                        && !(RECORD_KEY_PREFIX + millis).equals(key)) {
                    storageCenter.remove(key, CIPStorageConfig.STORAGE_ONLY);
                }
            }
        }
    }

    public static void saveDayCount(String key, int dayReportCount, CIPStorageCenter centerInstance) {
        // Overwrites the single total record, tagging it with today's start millis so getDayCount
        // can reject it on later days.
        centerInstance.setString(key, TimeUtil.getDayStartMillis() + ":" + dayReportCount, CIPStorageConfig.STORAGE_ONLY);
    }
}
