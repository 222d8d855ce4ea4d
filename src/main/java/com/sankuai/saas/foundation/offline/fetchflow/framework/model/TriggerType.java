package com.sankuai.saas.foundation.offline.fetchflow.framework.model;

/**
 * TriggerManager registers no handler for EVENT, so an EVENT trigger is logged as unknown and
 * never fires.
 */
public enum TriggerType {
    /**
     * 进入前台触发
     */
    APP_FOREGROUND("appForeground"),
    /**
     * 定时触发
     */
    TIMED("timed"),
    /**
     * 事件触发
     */
    EVENT("event"),
    /**
     * 推送触发
     */
    PUSH("push"),
    /**
     * 轮询触发
     */
    POLLING("polling"),
    /**
     * 提交触发
     */
    SUBMIT("submit");

    private final String value;

    TriggerType(String value) {
        this.value = value;
    }

    /**
     * 根据字符串值获取对应的枚举值
     *
     * @param value 字符串值，如 "appForeground", "timed", "event"
     * @return 对应的枚举值，如果找不到则返回 null
     */
    public static TriggerType fromValue(String value) {
        if (value == null) {
            return null;
        }
        // Whitespace is ignored but case is not: "Timed" does not match.
        String trimmedValue = value.trim();
        for (TriggerType triggerType : TriggerType.values()) {
            if (triggerType.value.equals(trimmedValue)) {
                return triggerType;
            }
        }
        // Null for unknown or null input. isValid is built on this.
        return null;
    }

    /**
     * 检查指定的字符串值是否有效
     *
     * @param value 要检查的字符串值
     * @return 如果字符串值有效返回 true，否则返回 false
     */
    public static boolean isValid(String value) {
        return fromValue(value) != null;
    }

    /**
     * 获取字符串值
     *
     * @return 字符串值，如 "appForeground"
     */
    public String getValue() {
        return value;
    }

}
