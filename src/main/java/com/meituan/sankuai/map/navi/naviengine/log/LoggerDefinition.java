package com.meituan.sankuai.map.navi.naviengine.log;

import java.util.List;
import java.util.Map;

/**
 * Log sink behind Logger. Install one with Logger.setLoggerDefinition.
 */
public interface LoggerDefinition {
    void v(String tag, String msg);

    void v(String tag, String msg, Throwable t);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable t);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable t);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable t);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable t);

    void logCode(String tag, String msg);

    void reportMetric(String tag, List<Float> values, Map<String, String> customInfo, String msg);

    /**
     * UI snapshots go out at info level unless a sink handles them itself.
     */
    default void logUi(String tag, String msg) {
        i(tag, msg);
    }
}
