/*
 * Maps the three config strings "serverWins", "localWins" and "merge" to constants. fromValue and
 * isValid let callers such as CacheConfig turn config text into a constant, or into null when the
 * text does not match.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.model;

public enum ConflictResolution {
    /**
     * 服务端数据优先
     */
    SERVER_WINS("serverWins"),
    /**
     * 本地数据优先
     */
    LOCAL_WINS("localWins"),
    /**
     * 合并策略
     */
    MERGE("merge");

    private final String value;

    ConflictResolution(String value) {
        this.value = value;
    }

    /**
     * 根据字符串值获取对应的枚举值
     *
     * @param value 字符串值，如 "serverWins", "localWins", "merge"
     * @return 对应的枚举值，如果找不到则返回 null
     */
    public static ConflictResolution fromValue(String value) {
        if (value == null) {
            return null;
        }
        String trimmedValue = value.trim();
        // Scans values() in a loop with exact, case-sensitive equality on the trimmed input;
        // unknown text falls through to null instead of throwing.
        for (ConflictResolution resolution : ConflictResolution.values()) {
            if (resolution.value.equals(trimmedValue)) {
                return resolution;
            }
        }
        return null;
    }

    /**
     * 检查指定的字符串值是否有效
     */
    public static boolean isValid(String value) {
        return fromValue(value) != null;
    }

    /**
     * 获取字符串值
     *
     * @return 字符串值，如 "serverWins"
     */
    public String getValue() {
        return value;
    }

}
