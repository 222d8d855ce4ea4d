/*
 * Priority values for sorting interceptors, with lower values running first. The built-in steps
 * use 20, 30 and 40, between FIRST and LAST.
 */
package com.meituan.msi.interceptor;

public class InterceptorPriority {

    /** 首位 */
    public static final int PRIORITY_FIRST = 10;

    /** 路由处理，确定是否存在有效执行类，后续拒绝无效任务 */
    final static int PRIORITY_ROUTE = 20;

    /** 参数校验器 */
    final static int PRIORITY_ARGS = 30;

    /** 权限校验器 */
    final static int PRIORITY_PERMISSION = 40;

    /** 最后一位 */
    public static final int PRIORITY_LAST = 50;
}
