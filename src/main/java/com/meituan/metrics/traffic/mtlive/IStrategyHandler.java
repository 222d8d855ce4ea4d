/*
 * Contract for chained strategy handlers. It also holds shared byte and time constants and the
 * three reason strings that strategies write into a request's output and that reporting appends to
 * its log tag.
 */
package com.meituan.metrics.traffic.mtlive;

import androidx.annotation.NonNull;

public interface IStrategyHandler extends IReporter {
    long ONE_HOUR_MS = 3600000L;
    long ONE_MB = 1024 * 1024L;
    long FIFTY_MB = 50 * ONE_MB;
    long HUNDRED_MB = 100 * ONE_MB;
    long ZERO_VALUE = 0;

    String BG_NETSTAT_TYPE = "BG_NETSTAT";
    String TOTAL_NETSTAT_TYPE = "TOTAL_NETSTAT";
    String DURATION_NETSTAT_TYPE = "DURATION_NETSTAT";

    /**
     * 处理策略
     * 如果符合一条策略，能够正常上报不能触发其他的handle
     *
     * @param request LiveStrategyRequest
     * @return boolean
     */
    boolean handle(@NonNull LiveStrategyRequest request);

    /**
     * 设置下一个执行的拦截器
     * @param next
     */
    void setNextHandler(@NonNull IStrategyHandler next);

}
