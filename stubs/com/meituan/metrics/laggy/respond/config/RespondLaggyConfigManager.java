// Stand-in for the metrics SDK's respond-laggy config manager (no config server here): the monitor is on where the app's metrics config enables lag monitoring.
package com.meituan.metrics.laggy.respond.config;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsConfig;

public final class RespondLaggyConfigManager {

    private static final RespondLaggyConfigManager INSTANCE = new RespondLaggyConfigManager();

    private RespondLaggyConfigManager() {
    }

    public static RespondLaggyConfigManager getInstance() {
        return INSTANCE;
    }

    public RespondLaggyRemoteConfig getRemoteConfig() {
        MetricsConfig config = Metrics.getInstance().getConfig();
        boolean enable = config != null && config.isLagEnable();
        return new RespondLaggyRemoteConfig(enable, RespondLaggyRemoteConfig.DEFAULT_TIMEOUT,
                RespondLaggyRemoteConfig.DEFAULT_LAGGY_THRESHOLD, null);
    }
}
