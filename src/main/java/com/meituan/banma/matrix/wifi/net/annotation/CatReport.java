package com.meituan.banma.matrix.wifi.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记是否需要上报cat
 * 默认true
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CatReport {
    /**
     * 是否需要cat上报
     */
    boolean value() default true;
}
