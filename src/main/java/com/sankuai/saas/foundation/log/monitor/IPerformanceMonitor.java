package com.sankuai.saas.foundation.log.monitor;

import java.util.Map;

/**
 * 性能监控接口
 *
 */
public interface IPerformanceMonitor<T> {
    /**
     * 上报数据
     */
    void report();

    /**
     * 获取性能监控数据
     *
     * @return 监控数据
     */
    T getValue();

    /**
     * 获取上报时附带的tag
     *
     * @return tags
     */
    Map<String, Object> getTags();
}
