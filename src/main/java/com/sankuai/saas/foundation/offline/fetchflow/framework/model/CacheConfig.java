/*
 * Holds an immutable, checked cache policy for one fetch rule. The constructor trims the key,
 * turns a blank notifyUpdate into null, and maps the conflictResolution string to its enum through
 * ConflictResolution.fromValue. Bad input throws IllegalArgumentException before any field is set,
 * so every instance has a non-blank key.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.model;

/**
 * 缓存配置类
 * 包含 key、notifyUpdate、conflictResolution 等字段
 */
public class CacheConfig {

    private final String key;

    private final ConflictResolution conflictResolution;

    private final String notifyUpdate;

    /**
     * 构造函数
     *
     * @param key                缓存键（必填）
     * @param notifyUpdate       数据更新通知事件名（可选）
     * @param conflictResolution 冲突解决策略（可选，使用 String 值，如 "serverWins"）
     * @throws IllegalArgumentException 如果 key 为空或 conflictResolution 值无效
     */
    public CacheConfig(String key, String notifyUpdate, String conflictResolution) {
        // 验证必填字段
        if (key == null || key.trim().isEmpty()) {
            // This check runs first, so a key of "  " is rejected even when the other arguments
            // are valid.
            throw new IllegalArgumentException("Cache key cannot be null or empty");
        }

        // 验证 conflictResolution 值是否有效
        if (conflictResolution != null && !conflictResolution.trim().isEmpty()) {
            ConflictResolution resolution = ConflictResolution.fromValue(conflictResolution);
            // fromValue compares case-sensitively after trimming, so " merge " resolves to MERGE
            // while "ServerWins" ends up here.
            if (resolution == null) {
                throw new IllegalArgumentException(
                        "Conflict resolution must be one of: 'serverWins', 'localWins', or 'merge'");
            }
            this.conflictResolution = resolution;
        } else {
            // A null or blank strategy is stored as null with no default, so getConflictResolution
            // can return null.
            this.conflictResolution = null;
        }

        this.key = key.trim();
        this.notifyUpdate = (notifyUpdate != null && !notifyUpdate.trim().isEmpty()) ? notifyUpdate.trim() : null;
    }

    // ========== Getter 方法 ==========

    public ConflictResolution getConflictResolution() {
        return conflictResolution;
    }

    public String getKey() {
        return key;
    }

    public String getNotifyUpdate() {
        return notifyUpdate;
    }
}
