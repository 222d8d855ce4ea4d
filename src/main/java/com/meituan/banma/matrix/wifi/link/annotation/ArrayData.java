/*
 * Method annotation holding a boolean flag that defaults to false and stays readable through
 * reflection at runtime.
 */
package com.meituan.banma.matrix.wifi.link.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ArrayData {
    boolean value() default false;
}
