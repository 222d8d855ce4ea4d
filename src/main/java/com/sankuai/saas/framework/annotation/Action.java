package com.sankuai.saas.framework.annotation;

import androidx.annotation.IntRange;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description 标记一个可通过uri或uriPattern路由到的Action。
 *
 * 注意：该注解只支持方法使用
 * 1. uri
 *   Action的标识
 * 2. uriPattern
 *   使用正则匹配来表示Action
 * 3. dependencies
 *   Action的依赖
 * 4. priority
 *   优先级，默认为5
 */
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Action {
    /**
     * action uri
     */
    String[] uri() default {};

    /**
     * action uri pattern
     */
    String[] uriPattern() default {};

    /**
     * action dependencies
     */
    String[] dependencies() default {};

    /**
     * priority as an optional attribute, support 0-10
     */
    @IntRange(from = 0, to = 10)
    int priority() default 5;
}
