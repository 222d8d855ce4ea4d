/*
 * Holds process-wide live QoS settings, namely the report interval and a single
 * LiveConfigProvider. It forwards config queries and Horn callback registration to
 * LiveMetricMonitor.
 */
package com.sankuai.meituan.mtliveqos;

import com.sankuai.meituan.mtliveqos.common.LiveConfigProvider;
import com.sankuai.meituan.mtliveqos.common.LiveHornCallback;
import com.sankuai.meituan.mtliveqos.common.LiveMetricMonitor;

public class LiveCodeLog {

    static final private String tag = "LiveCodeLog";
    static final private String serverTag = "MTLive_QoS_Server";
    static final private String shouldSendKey = "should_send_to_mtlive_host";
    static final private String reportIntervalKey = "report_interval";

    static private boolean sendToHost = false;
    static private boolean reportEnabled = false;
    static private int reportIntervalSeconds = 10;
    private static LiveConfigProvider configProvider;
    /**
     * 获取指标上传周期（毫秒）
     */
    public static int getReportInterval() {
        // A zero or negative interval is reset to 10 seconds and stored back in the field. For
        // example, -3 becomes 10 and the method returns 10000.
        if (reportIntervalSeconds <= 0) reportIntervalSeconds = 10;
        return reportIntervalSeconds * 1000;
    }


    /**
     * The first provider wins: once one is set, later calls are ignored. synchronized keeps two
     * racing callers from both passing the null check.
     */
    public static synchronized void setConfigProvider(LiveConfigProvider provider) {
        if (configProvider != null) {
            return;
        }

        configProvider = provider;
    }

    /**
     * Reads through LiveMetricMonitor, not through the provider held here.
     */
    public static String queryConfig(String key) {
        return LiveMetricMonitor.queryConfig(key);
    }

    /**
     * 查询Live配置类
     */
    public static LiveConfigProvider getConfigProvider() {
        return configProvider;
    }

    /**
     * 注册 HornConfig更新回调函数
     * @param key 要监听的Horn配置的key
     * @param callback 回调
     */
    public static void registerHornCallback(String key, LiveHornCallback callback) {
        LiveMetricMonitor.registerHornCallback(key, callback);
    }


}
