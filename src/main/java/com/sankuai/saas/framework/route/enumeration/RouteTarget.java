package com.sankuai.saas.framework.route.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 路由的目标
 */
@Retention(RetentionPolicy.SOURCE)
public @interface RouteTarget {
    /**
     * Activity 组件
     */
    int ROUTER = 1;

    /**
     * 一次性动作组件
     */
    int ACTION = 2;
}
