/*
 * One immutable config entry: its key, its priority (its own comment says larger wins) and its
 * value.
 */
package com.sankuai.peripheral.config;

/**
 * 一条配置：键、优先级（越大越优先）、值
 */
class Config {
    final String key;
    final int priority;
    final String value;

    Config(String key, int priority, String value) {
        this.key = key;
        this.priority = priority;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Config{key='" + key + "', priority=" + priority + ", value='" + value + "'}";
    }
}
