/*
 * Method annotation holding a boolean flag that defaults to true, kept at runtime for reflective
 * lookup.
 */
package com.meituan.banma.matrix.wifi.link.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Compressed {
    boolean value() default true;
}
