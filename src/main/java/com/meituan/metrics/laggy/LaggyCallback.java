/*
 * Single callback receiving a lag's start time in milliseconds, its category, text details and
 * thread stacks.
 */
package com.meituan.metrics.laggy;

import java.util.List;

public interface LaggyCallback {
    void onLaggy(long startTimeInMilliseconds, String category, String laggyInfo, List<ThreadStackEntity> threadStackEntities);
}
