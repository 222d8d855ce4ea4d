/*
 * Implements the reporter outlet by handing each call directly to one logging library: logs and
 * events to Babel, throwables to CrashReporter, metric flushes to the monitor itself, and local
 * lines to Logan.
 */
package com.meituan.mtwebkit.internal.reporter;

import com.dianping.monitor.impl.MetricMonitor;
import com.dianping.networklog.Logan;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.crashreporter.CrashReporter;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;

import java.util.Map;

/**
 * 本地实现Webview发送日志的逻辑
 */
public class MTWebViewInnerReporter implements IMTWebViewReporter {
    @Override
    public void report(Log log) {
        Babel.report(log);
    }

    @Override
    public void reportThrowable(Throwable t) {
        // Any failure inside crash reporting is swallowed, so reporting a throwable never throws
        // back into the caller.
        try {
            CrashReporter.reportThrowableWithCode(t, 1, MetricsActivityLifecycleManager.currentPageName, false);
        } catch (Throwable ignored) {

        }
    }

    @Override
    public void flushMetric(MetricMonitor service) {
        // Flushing is done by starting the given monitor; a null monitor throws.
        service.start();
    }

    @Override
    public void reportEvent(String name, Map<String, Object> dataMap) {
        Babel.logEvent(name, null, dataMap);
    }

    @Override
    public void writeLog(String log, int type, String[] tags) {
        // The first argument goes to Logan as the log text and the array as its tags, whatever the
        // parameter names say.
        Logan.w(log, type, tags);
    }

}
