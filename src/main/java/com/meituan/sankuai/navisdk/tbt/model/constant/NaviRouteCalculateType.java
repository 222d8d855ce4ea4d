/*
 * Integer reasons for a route calculation. -1 means none happened, and 0 to 5 cover default, yaw,
 * refresh, better- and multi-route requests and parallel-road switching. 20 to 22 cover changes to
 * waypoints, strategy or selected route, and 31 covers along-route candidate search.
 */
package com.meituan.sankuai.navisdk.tbt.model.constant;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class NaviRouteCalculateType {

    /**
     * 没有重算
     */
    public static final int NONE = -1;
    /**
     * 0 is distinct from NONE (-1). An int field that is never assigned holds 0 in Java, so it
     * reads as DEFAULT rather than NONE.
     */
    public static final int DEFAULT = 0;
    /**
     * 偏航重算
     */
    public static final int YAW = 1;
    /**
     * 路线刷新
     */
    public static final int REFRESH = 2;
    /**
     * 更优路线请求
     */
    public static final int BETTER_ALTERNATIVE_ROUTE_REQUEST = 3;
    /**
     * 多路线请求
     */
    public static final int MULTI_ROUTE_REQUEST = 4;
    /**
     * 主辅切换请求
     */
    public static final int SWITCH_PARALLEL_ROAD = 5;
    /**
     * 修改途经点导致路线重算
     */
    public static final int CHANGE_JOURNEY_POINT = 20;
    /**
     * 修改路线规划策略导致路线重算
     */
    public static final int CHANGE_ROUTE_STRATEGY = 21;
    /**
     * 选择新的路线
     */
    public static final int SELECT_ROUTE = 22;
    /**
     * 沿途搜候选路线
     */
    public static final int INTO_ALONG_INTENT_RECOGNIZE = 31;


    /**
     * Lint-only check listing every constant here; a value in a gap, such as 6 or 23, would be
     * flagged.
     */
    @IntDef({NONE, DEFAULT, YAW, REFRESH, BETTER_ALTERNATIVE_ROUTE_REQUEST, MULTI_ROUTE_REQUEST, SWITCH_PARALLEL_ROAD, CHANGE_JOURNEY_POINT, CHANGE_ROUTE_STRATEGY, SELECT_ROUTE, INTO_ALONG_INTENT_RECOGNIZE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RouteTypeDef {
    }

}
