/*
 * Runtime method annotation read by ServiceMethodParser.shouldAddDefaultParams; only an explicit
 * false turns off the default params.
 */
package com.meituan.banma.matrix.wifi.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 是否拼接默认参数
 * 默认添加
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WithDefaultParams {
    boolean value() default true;
}
