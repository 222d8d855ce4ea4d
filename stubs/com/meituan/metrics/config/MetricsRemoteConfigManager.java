// Stand-in for the metrics SDK's remote config manager. No config server is here, so the config is the SDK's offline default: no report limits, and the per-page monitors that the server switches on (response time, touch and page info, cpu, memory and fps pages) stay off.
package com.meituan.metrics.config;

public final class MetricsRemoteConfigManager {

    private static final int DEFAULT_VIEW_EVENT_CACHE_SIZE = 10;
    private static final MetricsRemoteConfigManager INSTANCE = new MetricsRemoteConfigManager();

    private final MetricsRemoteConfigV2 configV2 = new MetricsRemoteConfigV2();

    private MetricsRemoteConfigManager() {
    }

    public static MetricsRemoteConfigManager getInstance() {
        return INSTANCE;
    }

    public MetricsRemoteConfigV2 getRemoteConfigV2() {
        return configV2;
    }

    public boolean isResponseEnabled(String pageName) {
        return false;
    }

    public boolean isCpuPageEnabled(String pageName) {
        return false;
    }

    public boolean isMemorySampleEnabled(String pageName) {
        return false;
    }

    public boolean isFpsPageEnabled() {
        return false;
    }

    public boolean isFpsScrollEnabled() {
        return false;
    }

    public boolean isFpsCustomEnabled() {
        return false;
    }

    public boolean isTouchInfoEnabled() {
        return false;
    }

    public boolean isPageInfoEnabled() {
        return false;
    }

    public boolean isDispatchBeforeEnabled() {
        return false;
    }

    public int getViewEventCacheSize() {
        return DEFAULT_VIEW_EVENT_CACHE_SIZE;
    }
}
