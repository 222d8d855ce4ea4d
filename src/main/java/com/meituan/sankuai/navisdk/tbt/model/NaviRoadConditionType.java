/*
 * Five colour-named congestion levels, used as the status of each TrafficInfo section.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

/**
 * 路线交通拥堵等级
 */
@Keep
public enum NaviRoadConditionType {
    BLUE,
    GREEN,
    YELLOW,
    RED,
    PURPLE

}
