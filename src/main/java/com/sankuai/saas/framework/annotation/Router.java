package com.sankuai.saas.framework.annotation;

import androidx.annotation.IntRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description 业务组件定义的页面路由标记
 * 使用场景是：支持页面路由
 *
 * 注意：该注解只支持类使用
 * 1. uri
 *   页面路由的标识
 * 2. uriPattern
 *   使用正则匹配来表示页面路由
 * 3. dependencies
 *   路由的依赖
 * 4. priority
 *   优先级，默认为5
 */
@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Router {
    /**
     * router uri
     */
    String[] uri() default {};

    /**
     * router uri pattern
     */
    String[] uriPattern() default {};

    /**
     * router dependencies
     */
    String[] dependencies() default {};

    /**
     * priority as an optional attribute, support 0-10
     */
    @IntRange(from = 0, to = 10)
    int priority() default 5;
}
