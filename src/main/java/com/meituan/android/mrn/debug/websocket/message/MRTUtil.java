/*
 * Records start and end timestamps for module method calls in MRTParameter's maps and turns them
 * into one average duration. Starts and ends for the same "moduleID,methodID" key are paired first
 * in, first out. getAverageDuration removes every pair it uses and then drops keys whose lists
 * have emptied, so each reading covers only pairs not yet used.
 */
package com.meituan.android.mrn.debug.websocket.message;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MRT时间统计工具类
 */
public final class MRTUtil {

    private MRTUtil() {
    }

    /**
     * 开始
     *
     * @param moduleID
     * @param methodID
     * @param timestamp
     */
    public static void recordStart(int moduleID, int methodID, long timestamp) {
        // Negative values are the bridge's parsing fallbacks and are not recorded.
        if (moduleID< 0 || methodID < 0 || timestamp < 0) {
            return;
        }
        String key = moduleID + "," + methodID;
        ConcurrentHashMap<String, Vector<Long>> starts = MRTParameter.getInstance().getStarts();
        Vector<Long> timestampArray = starts.get(key);
        if (timestampArray == null) {
            Vector<Long> created = new Vector<>();
            // putIfAbsent makes two threads that both found no list share whichever list was
            // stored first.
            timestampArray = starts.putIfAbsent(key, created);
            if (timestampArray == null) {
                timestampArray = created;
            }
        }
        timestampArray.add(timestamp);
        starts.put(key, timestampArray);

    }

    /**
     * 结束
     *
     * @param moduleID
     * @param methodID
     * @param timestamp
     */
    public static void recordEnd(int moduleID, int methodID, long timestamp) {
        // Ends use the same key format as starts, so getAverageDuration can pair them.
        String key = moduleID + "," + methodID;
        Map<String, Vector<Long>> ends = MRTParameter.getInstance().getEnds();
        Vector<Long> timestampArray = ends.get(key);
        if (timestampArray == null) {
            timestampArray = new Vector<>();
        }
        timestampArray.add(timestamp);
        ends.put(key, timestampArray);
    }

    public static boolean isEmptyCollection(Collection collection) {
        if (collection == null) {
            return true;
        }
        return collection.isEmpty();
    }

    /**
     * 开始与结束时间差的均值
     * @return
     */
    public static long getAverageDuration() {
        ConcurrentHashMap<String, Vector<Long>> starts = MRTParameter.getInstance().getStarts();
        ConcurrentHashMap<String, Vector<Long>> ends = MRTParameter.getInstance().getEnds();
        // With no starts or no ends there is nothing to pair, so 0 is returned and nothing is
        // removed.
        if (isEmptyMap(starts) || isEmptyMap(ends)) {
            return 0;
        }
        long sum = 0L;
        int count = 0;
        for (Map.Entry<String, Vector<Long>> entry : starts.entrySet()) {
            if (entry == null || TextUtils.isEmpty(entry.getKey()) || isEmptyCollection(entry.getValue()) || isEmptyCollection(ends.get(entry.getKey()))) {
                // 堆栈badcase
                continue;
            }
            String key = entry.getKey();
            Vector<Long> subStarts = entry.getValue();
            Vector<Long> subEnds = ends.get(key);
            // Only as many pairs as the shorter list allows are taken: for starts [100, 250] and
            // ends [180], one pair gives 80 and 250 waits for a later end.
            int subLength = Math.min(subEnds.size(), subStarts.size());
            for (int i = 0; i < subLength; i++) {
                long start = subStarts.remove(0);
                long end = subEnds.remove(0);
                // A reversed pair is still removed from both lists but adds nothing to the sum or
                // the count.
                if (end < start) {
                    // 结束时间早于开始时间，视为无效数据
                    continue;
                }
                sum += (end - start);
                count++;
            }

        }
        removeEmptyEntries(starts);
        removeEmptyEntries(ends);
        long avg = 0L;
        // Integer division, so durations of 80 and 85 average to 82; with no valid pairs the
        // result stays 0.
        if (count != 0) {
            avg = sum / count;
        }
        return avg;
    }

    /**
     * 清理Map中空集合
     * @param map
     * @return
     */
    public static Map<String, Vector<Long>> removeEmptyEntries(Map<String, Vector<Long>> map) {
        // Keys are collected first and removed in a second pass, not while iterating the key set.
        Iterator iterator = map.keySet().iterator();
        List<String> emptyKeys = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (map.get(key) == null || map.get(key).isEmpty()) {
                emptyKeys.add(key);
            }
        }
        for (String emptyKey : emptyKeys) {
            map.remove(emptyKey);
        }
        return map;
    }


    private static boolean isEmptyMap(Map map) {
        return map == null || map.isEmpty();
    }


}
