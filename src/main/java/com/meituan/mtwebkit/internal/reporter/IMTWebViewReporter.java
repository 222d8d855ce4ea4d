/*
 * Declares the outlet for WebView reporting: structured logs, throwables, metric monitors to
 * flush, named events with a data map, and tagged local log lines.
 */
package com.meituan.mtwebkit.internal.reporter;

import com.dianping.monitor.impl.MetricMonitor;
import com.meituan.android.common.kitefly.Log;

import java.util.Map;

/**
 * Webview日志发送接口
 */
public interface IMTWebViewReporter {
    void report(Log log);

    void reportThrowable(Throwable t);

    void flushMetric(MetricMonitor service);

    void reportEvent(String name, Map<String, Object> dataMap);

    void writeLog(String tag, int type, String[] contents);
}
