/*
 * Reporting hook that each strategy handler implements to send out a matched request.
 */
package com.meituan.metrics.traffic.mtlive;

import androidx.annotation.NonNull;

public interface IReporter {
    /**
     * 具体的上报实现
     *
     * @param request LiveStrategyRequest
     */
    void report(@NonNull LiveStrategyRequest request);

}
