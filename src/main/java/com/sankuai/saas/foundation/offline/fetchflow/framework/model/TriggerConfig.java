/*
 * Holds one trigger of a rule: a TriggerType, an interval and an optional name. Only the
 * constructor trims the name; setName stores it as given.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.model;

/**
 * 触发器配置类
 */
public class TriggerConfig {
    private TriggerType type;
    private long interval;
    private String name;

    /**
     * 构造函数
     *
     * @param type     触发器类型
     * @param interval 触发间隔（可选，仅用于 timed 和 polling 类型）
     * @param name     触发名称（可选）
     */
    public TriggerConfig(TriggerType type, long interval, String name) {

        this.type = type;
        // The interval is stored as given with no range check.
        this.interval = interval;
        this.name = (name != null) ? name.trim() : null;
    }

    // ========== Getter/Setter 方法 ==========

    public long getInterval() {
        return interval;
    }

    public String getName() {
        return name;
    }

    public TriggerType getType() {
        return type;
    }

    /**
     * 获取触发器类型的字符串值
     *
     * @return 触发器类型的字符串值，如 "appForeground"
     */
    public String getTypeValue() {
        // This method is null-safe, so a config with no type returns null here instead of
        // throwing, while getType returns the raw null.
        return (type != null) ? type.getValue() : null;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(TriggerType type) {
        this.type = type;
    }
}
