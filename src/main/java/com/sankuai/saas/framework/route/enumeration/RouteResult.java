/*
 * Integer result codes that the route execution chain delivers through its emitter: SUCCESS when
 * every node lets the request through, and a separate code for each way a route can be rejected or
 * fail. Retention is SOURCE, so only the int constants reach runtime.
 */
package com.sankuai.saas.framework.route.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RouteResult {
    /**
     * 路由成功
     */
    int SUCCESS = 1;

    /**
     * 因为未知原因失败
     */
    int FAIL = 2;

    /**
     * 系统忙
     */
    int BUSY = 3;

    /**
     * 被拦截器拦截回调
     */
    int INTERCEPT = 4;

    /**
     * 路由未匹配目标
     */
    int NO_MATCH_TARGET = 5;

    /**
     * 非法的路由请求
     */
    int ILLEGAL_PARAMETER = 6;

    /**
     * 被条件拒绝
     */
    int CONDITION_REFUSED = 7;

    /**
     * 条件方法执行异常
     */
    int CONDITION_INVOKE_FAILED = 8;

    /**
     * Router 目标构造或启动执行异常
     */
    int ROUTER_INVOKE_FAILED = 9;

    /**
     * Action 目标执行异常
     */
    int ACTION_INVOKE_FAILED = 10;


    /**
     * 未知异常
     */
    int UNKNOWN_EXCEPTION = 999;
}
