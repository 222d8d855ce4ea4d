/*
 * Picks the report level for an API, which is always in 0..10000. A delegate's answer wins if it
 * is in range. Otherwise, when sampling is on and the container is whitelisted, the per-API level
 * or default level from setLevelConfig applies. Otherwise, with dynamic downgrading on, each API
 * steps down the levelThresholds ladder as recordUsage is called. The last fallback is 10.
 */
package com.meituan.msi.defaultcontext;

import com.meituan.msi.bean.ContainerInfo;
import com.meituan.msi.context.IApiReporter;
import com.meituan.msi.util.MsiReportConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * api降级上报，默认使用的实现
 */
public class InnerApiReporter implements IApiReporter {
    //key为apiscope + apiname
    private final Map<String, Integer> levelCounts = new ConcurrentHashMap<>();
    /**
     * The ladder of levels. levelCounts holds each key's index into it, starting at 0 (10000) and
     * capped at 3 (10).
     */
    private final int[] levelThresholds = new int[]{10000, 1000, 100, 10};

    private IApiReporter delegate;
    ContainerInfo containerInfo;
    // key为apiscope + apiname
    public HashMap<String, Integer> apiLevels;
    public int defaultLevel = -1;

    private boolean isReportEnabled(ContainerInfo info) {
        MsiReportConfig.MsiReportHornConfig config = MsiReportConfig.getConfig();
        return config != null && config.isSamplingAPIEnabled() && config.isInSamplingWhiteList(info);
    }

    private boolean shouldDowngrade() {
        MsiReportConfig.MsiReportHornConfig config = MsiReportConfig.getConfig();
        return config != null && config.isDynamicSamplingEnabled();
    }

    public void setLevelConfig(int defaultLevel, HashMap<String, Integer> apiLevels) {
        this.defaultLevel = defaultLevel;
        this.apiLevels = apiLevels;
    }

    /**
     * Starts an unseen key at index 0, so the first call returns 10000; a count outside the ladder
     * falls back to 10.
     */
    private int getLevel(String key) {
        if (levelCounts.get(key) == null) {
            levelCounts.put(key, 0);
        }
        Integer levelCount = levelCounts.get(key);
        if (levelCount != null && levelCount >= 0 && levelCount < levelThresholds.length) {
            return levelThresholds[levelCount];
        }
        return 10;
    }

    /**
     * Moves one step down the ladder only while downgrading is on and only for keys that getLevel
     * has already created, and it stops at index 3. Example: a key returns 10000, after one call
     * 1000, and after three or more calls 10.
     */
    public void recordUsage(String apiScope, String apiName) {
        String key = buildKey(apiScope, apiName);
        Integer levelCount = levelCounts.get(key);
        if (shouldDowngrade() && levelCount != null && levelCount >= 0 && levelCount < levelThresholds.length - 1) {
            levelCounts.put(key, levelCount + 1);
        }
    }

    public InnerApiReporter() {
    }

    public InnerApiReporter(IApiReporter delegate, ContainerInfo containerInfo) {
        this.delegate = delegate;
        this.containerInfo = containerInfo;
    }


    /**
     * Plain concatenation with no separator, e.g. scope "ui" and name "toast" give "uitoast"; keys
     * in apiLevels must be built the same way.
     */
    public static String buildKey(String apiScope, String apiName) {
        return apiScope + apiName;
    }

    @Override
    public int getReportLevel(String apiScope, String apiName) {
        int level = -1;
        // A delegate level outside 0..10000, such as -1, means it gives no answer, so the next
        // rule is tried.
        if (delegate != null) level = delegate.getReportLevel(apiScope, apiName);
        //外部用户控制优先级最高
        if (level >= 0 && level <= 10000) {
            return level;
        }
        //其次控制上报
        if (isReportEnabled(containerInfo)) {
            Integer levelConfig = apiLevels != null ? apiLevels.get(buildKey(apiScope, apiName)) : null;
            if (levelConfig != null && levelConfig >= 0 && levelConfig <= 10000) {
                return levelConfig;
            } else if (defaultLevel >= 0 && defaultLevel <= 10000) {
                return defaultLevel;
            }
        }
        //最后判断配置的降级
        if (shouldDowngrade()) {
            return this.getLevel(buildKey(apiScope, apiName));
        }
        return 10;
    }
}
