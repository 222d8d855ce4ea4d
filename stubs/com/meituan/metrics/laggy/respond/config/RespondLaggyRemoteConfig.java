// Stand-in for the metrics SDK's respond-laggy remote config (its config server is not here): the switch follows the app's lag setting; timeout, threshold and white list keep their defaults.
package com.meituan.metrics.laggy.respond.config;

import android.os.SystemClock;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RespondLaggyRemoteConfig {

    /** A phase that has not ended after this many milliseconds is reported as timed out. */
    public static final long DEFAULT_TIMEOUT = 3000;
    /** A phase longer than this many milliseconds counts as laggy. */
    public static final long DEFAULT_LAGGY_THRESHOLD = 300;

    private final boolean enable;
    private final long timeout;
    private final long laggyThreshold;
    private final Set<String> whiteList;

    public RespondLaggyRemoteConfig(boolean enable, long timeout, long laggyThreshold, Set<String> whiteList) {
        this.enable = enable;
        this.timeout = timeout;
        this.laggyThreshold = laggyThreshold;
        this.whiteList = whiteList == null ? Collections.<String>emptySet() : new HashSet<>(whiteList);
    }

    public boolean isEnable() {
        return enable;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean inWhiteList(String pageName) {
        return pageName != null && whiteList.contains(pageName);
    }

    /**
     * The time since startTime (an uptime in milliseconds) if it passed the threshold, else 0.
     */
    public long getReportLaggyTimeByStartTime(long startTime) {
        long cost = SystemClock.uptimeMillis() - startTime;
        return cost > laggyThreshold ? cost : 0;
    }
}
