package com.sankuai.peripheral.config;

/**
 * Keeps the defaults supplied by listeners at one fixed priority; putDefault stores them without
 * notification.
 */
class DefaultConfigSource extends ConfigSource {

    final int priority;

    DefaultConfigSource(int priority) {
        this.priority = priority;
    }

    public void putDefault(String key, String defaultConfig) {
        store(new Config(key, priority, defaultConfig), false);
    }

}
