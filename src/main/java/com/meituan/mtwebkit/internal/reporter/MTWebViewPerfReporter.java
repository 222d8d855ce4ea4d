/*
 * Builds a perf log whose value is the measured cost time and whose optional map carries extra
 * tags, ready for a reporter's report method.
 */
package com.meituan.mtwebkit.internal.reporter;

import com.meituan.android.common.kitefly.Log;

import java.util.Map;

/**
 * Webview性能日志发送类
 */
public final class MTWebViewPerfReporter {

    /**
     * 构造perf类型日志
     */
    public static Log buildLog(String tag, long costTime, Map<String, Object> tags) {
        return new Log.Builder(null)
                .generalChannelStatus(true)
                .tag(tag)
                .optional(tags)
                .value(costTime)
                .build();
    }
}
