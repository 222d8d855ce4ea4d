package com.meituan.mtwebkit.internal.reporter;

import java.util.Map;

/**
 * Receives named tracking events together with their parameter maps.
 */
public interface IReporter {
    /**
     * 上报具体实现
     *
     * @param event  事件名
     * @param params 参数
     */
    void report(String event, Map<String, Object> params);
}
