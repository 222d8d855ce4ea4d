/*
 * Keeps, in persistent storage, a JSON map from app id to the set of local-midnight timestamps on
 * which that game was visited. recordGameVisit adds today's timestamp off the calling thread.
 * getActiveGameCount counts the ids seen within the last 30 calendar days, prunes older entries
 * and caches the count for the rest of the day, keyed by KEY_LAST_UPDATE_TS. Recording a visit
 * clears that key so the next count is recomputed. getGameCountLastDay counts the ids seen
 * yesterday and leaves storage unchanged.
 */
package com.meituan.android.cipstoragemetrics;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.cipstorage.utils.Logger;
import com.sankuai.android.jarvis.Jarvis;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 记录用户最近30天内访问了多少个游戏
 */
class GameCountRecorder {
    public static final String KEY_LAST_UPDATE_TS = "last_game_count_update_ts";
    public static final String KEY_GAME_COUNT_MAP = "game_count_last_30_day_map";

    private static final Gson GSON = new Gson();

    /**
     * The TypeToken lets Gson rebuild the generic Map<String, Set<Long>> with Long elements,
     * instead of untyped structures.
     */
    private static final ICIPSerializer<Map<String, Set<Long>>> SERIALIZER = new ICIPSerializer<Map<String, Set<Long>>>() {
        @Override
        public Map<String, Set<Long>> deserializeFromString(String s) {
            Type type = new TypeToken<Map<String, Set<Long>>>() {
            }.getType();
            return GSON.fromJson(s, type);
        }

        @Override
        public String serializeAsString(Map<String, Set<Long>> stringSetMap) {
            return GSON.toJson(stringSetMap);
        }
    };

    /**
     * Synchronized with getActiveGameCount, so the read-modify-write of the stored map is not
     * interleaved between them. Several visits on the same day collapse into one entry, because
     * each day is one midnight value in the set. A null context or an empty id is ignored.
     */
    static synchronized void recordGame(Context context, String appId) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return;
        }
        CIPStorageCenter storage = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");

        Map<String, Set<Long>> appTimeMap = storage.getObject(KEY_GAME_COUNT_MAP, SERIALIZER, CIPStorageConfig.DEFAULT, null);
        if (appTimeMap == null) {
            appTimeMap = new HashMap<>();
        }
        Set<Long> accessTsInDays = appTimeMap.get(appId);
        if (accessTsInDays == null) {
            accessTsInDays = new HashSet<>();
            appTimeMap.put(appId, accessTsInDays);
        }
        accessTsInDays.add(UserFrequency.getTodayStartMillis()); // 设置今天的访问时间 (天)
        // Today's midnight is never 0, so after this write getActiveGameCount skips its same-day
        // shortcut and counts the new game.
        storage.setLong(KEY_LAST_UPDATE_TS, 0); // 重置最后一次更新时间
        storage.setObject(KEY_GAME_COUNT_MAP, appTimeMap, SERIALIZER);
    }

    /**
     * Runs recordGame on a new thread, so storage I/O and JSON work stay off the caller's thread.
     */
    static void recordGameVisit(final Context context, final String appId) {
        Logger.getInstance().logMessage("gameVisit", appId);
        Jarvis.newThread("GameCountRecorder", new Runnable() {
            @Override
            public void run() {
                recordGame(context, appId);
            }
        }).start();
    }

    /** The local midnight the given number of calendar days before dayStartTs. */
    private static long daysBefore(long dayStartTs, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dayStartTs);
        // Calendar arithmetic keeps the result on a local midnight across daylight-saving changes,
        // where subtracting fixed 24-hour blocks would not.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTimeInMillis();
    }

    /**
     * Example: with today's midnight T, an entry exactly 30 calendar days before T still counts
     * (>=), while one 31 days before is removed. Ids whose sets become empty stay in the map with
     * no timestamps and are not counted.
     */
    static synchronized int getActiveGameCount(Context context) {
        CIPStorageCenter storage = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
        long lastUpdateTs = storage.getLong(KEY_LAST_UPDATE_TS, 0);
        long todayStartTs = UserFrequency.getTodayStartMillis();
        if (todayStartTs == lastUpdateTs) {
            return storage.getInteger("active_game_count", 0);// 一个用户当天只计算一次
        }

        Map<String, Set<Long>> appTimeMap = storage.getObject(KEY_GAME_COUNT_MAP, SERIALIZER, CIPStorageConfig.DEFAULT, null);
        if (appTimeMap == null) {
            storage.setLong(KEY_LAST_UPDATE_TS, todayStartTs); // 更新为今天 避免一直页面查询时候 一直查询
            return 0; //没获取到数据
        }
        long thirtyDaysAgo = daysBefore(todayStartTs, 30); // 计算30天之前的时间戳
        Set<String> appIdsInLast30Days = new HashSet<>();

        for (Map.Entry<String, Set<Long>> entry : appTimeMap.entrySet()) {
            String appId = entry.getKey();
            Set<Long> accessTimestamps = entry.getValue();
            if (TextUtils.isEmpty(appId) || accessTimestamps == null) {
                continue;
            }
            Iterator<Long> iterator = accessTimestamps.iterator();
            while (iterator.hasNext()) {
                Long timestamp = iterator.next();
                if (timestamp >= thirtyDaysAgo) {
                    appIdsInLast30Days.add(appId); // 如果在最近30天内有访问记录，则加入到集合中
                } else {
                    iterator.remove(); // 超过30天的记录 直接剔除
                }
            }
        }

        int count = appIdsInLast30Days.size();
        Logger.getInstance().logMessage("getGameCountLast30Days", count, appIdsInLast30Days);
        storage.setLong(KEY_LAST_UPDATE_TS, todayStartTs);// 一个用户当天只计算一次
        storage.setInteger("active_game_count", count);
        // Saves the pruned map, so the stored history stays bounded to about 30 days.
        storage.setObject(KEY_GAME_COUNT_MAP, appTimeMap, SERIALIZER);
        return count;
    }

    /**
     * Counts only timestamps exactly equal to yesterday's local midnight, so they must have come
     * from getTodayStartMillis in the same time zone. This method is not synchronized and neither
     * prunes nor saves the map.
     */
    static int getGameCountLastDay(Context context) {
        CIPStorageCenter storage = CIPStorageCenter.instance(context, "mtplatform_cipsMetrics");
        Map<String, Set<Long>> appTimeMap = storage.getObject(KEY_GAME_COUNT_MAP, SERIALIZER, CIPStorageConfig.DEFAULT, null);
        if (appTimeMap == null) {
            return 0; //没获取到数据
        }
        long todayStartTs = UserFrequency.getTodayStartMillis();
        long targetDay = daysBefore(todayStartTs, 1);
        Set<String> appIdsLastDay = new HashSet<>();

        for (Map.Entry<String, Set<Long>> entry : appTimeMap.entrySet()) {
            String appId = entry.getKey();
            Set<Long> accessTimestamps = entry.getValue();
            if (TextUtils.isEmpty(appId) || accessTimestamps == null) {
                continue;
            }
            for (Long timestamp : accessTimestamps) {
                if (timestamp == targetDay) {
                    appIdsLastDay.add(appId);
                }
            }
        }

        int count = appIdsLastDay.size();
        Logger.getInstance().logMessage("getGameCountLastDay", count, appIdsLastDay);
        return count;
    }
}
