package com.sankuai.saas.framework.annotation;

import androidx.annotation.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @description 标记一个Condition方法
 *
 * 注意：该注解只支持方法使用
 */
@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface Condition {
    /**
     * condition uri
     */
    @NonNull
    String[] uri();

    /**
     * condition dependencies
     */
    String[] dependencies() default {};
}
