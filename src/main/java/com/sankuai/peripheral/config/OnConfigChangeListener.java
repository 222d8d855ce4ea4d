package com.sankuai.peripheral.config;

/**
 * 配置变更监听器，同Key多注册的机制
 */
public interface OnConfigChangeListener {

    /**
     * Config发生了变化时回调
     *
     * @param key   Config的key
     * @param value 变化后的值
     */
    void onConfigChanged(String key, String value);
}
