/*
 * Holds a report strategy as an enum ordinal, defaulting to NORMAL, and a bit set of flags where
 * normal is 0x01 and detailed is 0x02.
 */
package com.sankuai.xm.monitor.trace.rule;

import com.sankuai.xm.base.trace.ReportStrategy;

/**
 * 上报策略规则
 */
public class Rule {

    // 常用flags的标志位直接定义在这里
    public static int FLAG_NORMAL = 0x01;
    public static int FLAG_DETAILED = 0x01 << 1;

    // 默认为normal级别
    public int strategy = ReportStrategy.NORMAL.ordinal();
    // 默认为有flag属性
    public int flags = FLAG_NORMAL;
}
