/*
 * Static entry points that create StatisticEntity instances, either empty or with one value, and
 * in some cases emit them at once.
 */
package com.meituan.sankuai.navisdk.infrastructure.log.statistic;

import androidx.annotation.NonNull;

/**
 * 客户端埋点工具类
 */
public class Statistic {

    /**
     * 总开关
     */
    public static boolean enabled = true;

    public static StatisticEntity newEntity() {
        return new StatisticEntity();
    }

    public static void logLogan(String key) {
        // The entity is empty, so the Logan line carries only the key, as "Key:" + key + "&".
        new StatisticEntity().logEntry(key);
    }

    /**
     * 上报埋点
     */
    public static void sendOceanDefault(String bid) {
        new StatisticEntity().sendOcean(bid);
    }

    /**
     * 简单int值上报，单一打点
     */
    @NonNull
    public static StatisticEntity ofInt(String key, int val) {
        return new StatisticEntity().putInt(key, val);
    }

    /**
     * 简单string值上报，单一打点
     */
    @NonNull
    public static StatisticEntity ofString(String key, String val) {
        return new StatisticEntity().putString(key, val);
    }

    /**
     * 上报埋点。
     *
     * @param bid       必传
     */
    public void sendOceanEvent(String cid, String bid) {
        new StatisticEntity().sendOceanEvent(cid, bid);
    }

}
