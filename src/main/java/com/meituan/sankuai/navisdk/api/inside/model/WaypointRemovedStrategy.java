package com.meituan.sankuai.navisdk.api.inside.model;

/**
 * 途经点移除策略常量类
 * <p>
 * 定义了导航过程中途经点被移除时的处理策略。
 */
public class WaypointRemovedStrategy {
    /**
     * 未知策略
     */
    public static final int STRATEGY_UNKNOWN = -1;

    /**
     * 保持策略
     */
    public static final int STRATEGY_KEEP = 0;

    /**
     * 重新规划策略
     */
    public static final int STRATEGY_REPLAN = 1;
}
