/*
 * Parameter annotation with an optional string value, kept at runtime so it can be read by
 * reflection.
 */
package com.meituan.banma.matrix.wifi.link.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface Body {
    String value() default "";
}
