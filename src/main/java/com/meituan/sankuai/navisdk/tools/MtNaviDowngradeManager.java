/*
 * Keeps a deadline for each key, in epoch milliseconds, before which a component counts as
 * downgraded. Each deadline is held both in a ConcurrentHashMap cache and in SettingStorage, so it
 * outlives the process. isDowngraded loads a key from storage once and then reads the cache.
 * setDowngrade and clearDowngrade write to both places, and 0 means not downgraded.
 */
package com.meituan.sankuai.navisdk.tools;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.setting.SettingStorage;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 组件降级管理器
 * 逻辑：
 * 每种降级对应一个关键字
 * 发生降级时，记录一个截止时间，在此时刻前不可用
 * 根据截止时间是否到达，判断是否需要降级
 * 过了截止时间，则不降级，恢复原样
 */
public class MtNaviDowngradeManager {
    /**
     * ========== 离线tts ==========
     * 作用：在初始化tts时，判断是否降级
     */
    public static final String EMBED_TTS_DEADLINE_KEY = "sp_key_embed_tts_downgrade_deadline";

    private static final ConcurrentHashMap<String, Long> downgradeDeadlines = new ConcurrentHashMap<>();

    public static void clearDowngrade(@NonNull String downgradeKey) {
        downgradeDeadlines.put(downgradeKey, 0L);
        SettingStorage.saveLongToNaviStorage(downgradeKey, 0L);
    }

    /**
     * A value missing from storage defaults to 0, which is never in the future, so such a key
     * reads as not downgraded.
     */
    public static boolean isDowngraded(@NonNull String downgradeKey) {
        Long deadline = downgradeDeadlines.get(downgradeKey);
        if (deadline == null) {
            deadline = SettingStorage.getLongSetting(downgradeKey, 0L);
            downgradeDeadlines.put(downgradeKey, deadline);
        }
        return System.currentTimeMillis() < deadline;
    }

    public static void setDowngrade(@NonNull String downgradeKey, long delayMs) {
        // A zero or negative delay gives a deadline that is not after now, so isDowngraded reports
        // false at once.
        long deadline = System.currentTimeMillis() + delayMs;
        downgradeDeadlines.put(downgradeKey, deadline);
        SettingStorage.saveLongToNaviStorage(downgradeKey, deadline);
    }

    public static void clearEmbedTtsDowngrade() {
        clearDowngrade(EMBED_TTS_DEADLINE_KEY);
    }
}
