/*
 * Route-planning preference codes. Apart from the 0 default, each is a distinct power of two: 1,
 * 2, 4, 8, 16 and 32.
 */
package com.meituan.sankuai.navisdk.tbt.model.constant;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class NaviPathStrategy {

    /**
     * Retained only in source and not in flag mode, so lint accepts only these single values, not
     * sums such as 4 | 8.
     */
    @IntDef({PLAN_STRATEGY_RECOMMEND, PLAN_STRATEGY_DIST, PLAN_STRATEGY_TIME, PLAN_STRATEGY_TRAFFIC, PLAN_STRATEGY_HIGHWAY, PLAN_STRATEGY_NOHIGHWAY, PLAN_STRATEGY_PICKUP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface NaviPathStrategyDef {
    }

    /**
     * 推荐路线
     */
    public static final int PLAN_STRATEGY_RECOMMEND = 0;

    /**
     * 距离最短
     */
    public static final int PLAN_STRATEGY_DIST = 1;

    /**
     * 时间优先
     */
    public static final int PLAN_STRATEGY_TIME = 2;

    /**
     * 躲避拥堵
     */
    public static final int PLAN_STRATEGY_TRAFFIC = 4;

    /**
     * 高速优先
     */
    public static final int PLAN_STRATEGY_HIGHWAY = 32;

    /**
     * 不走高速
     */
    public static final int PLAN_STRATEGY_NOHIGHWAY = 8;

    /**
     * Takes bit 16, between no-highway 8 and highway-first 32.
     */
    public static final int PLAN_STRATEGY_PICKUP = 16;

}
