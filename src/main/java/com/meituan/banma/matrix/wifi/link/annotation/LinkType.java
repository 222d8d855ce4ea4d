/*
 * Method annotation carrying an optional string value, retained at runtime so reflection can read
 * it.
 */
package com.meituan.banma.matrix.wifi.link.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LinkType {
    String value() default "";
}
