/*
 * Supplies the metrics library's settings through a lazily created singleton. Startup timing, lag
 * and ANR monitoring are on only in the main process. Native FPS sampling is off and traffic
 * statistics are disabled, while the token and uuid come from SaContext.
 */
package com.sankuai.saas.foundation.log.internal;

import com.meituan.metrics.config.MetricsConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;

public final class MetricsConfigImpl extends MetricsConfig {

    private MetricsConfigImpl() {}

    private static class InnerHolder {
        private static final MetricsConfig INSTANCE = new MetricsConfigImpl();
    }

    public static MetricsConfig getInstance() {
        return InnerHolder.INSTANCE;
    }

    @Override
    public boolean isStartupTimerEnable() {
        // Each process-gated switch calls Utils.isMainProcess on every call rather than caching
        // the answer.
        return Utils.isMainProcess();
    }

    @Override
    public boolean isLagEnable() {
        return Utils.isMainProcess();
    }

    @Override
    public boolean isAnrEnable() {
        return Utils.isMainProcess();
    }

    @Override
    public boolean isNativeFPSSampleEnable() {
        return false;
    }

    @Override
    public boolean isTrafficStatDisabled() {
        return true;
    }

    @Override
    public String getTrafficApiUrlPattern() {
        // A regular expression matching http or https URLs, with an optional subdomain prefix
        // before one of the listed hosts.
        return "^http(s)?://(.*\\.)?(apps\\.example|cloud\\.example|media\\.example|reviews\\.example|travel\\.example).*";
    }

    @Override
    public String getToken() {
        return SaContext.getPerfAppToken();
    }

    @Override
    public String getUuid() {
        return SaContext.getUuidAndReportIfEmpty();
    }

}
