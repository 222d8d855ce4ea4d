/*
 * Runtime method annotation read by ServiceMethodParser.shouldAddDefaultQueries; only an explicit
 * false turns off the default queries.
 */
package com.meituan.banma.matrix.wifi.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 是否拼接默认查询参数
 * 默认添加
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WithDefaultQueries {
    boolean value() default true;
}
