/*
 * Runtime method annotation whose required value is a zero-based parameter index; the IntRange
 * bound of 0 is a lint check, not enforced at runtime.
 */
package com.sankuai.saas.framework.service.annotation;

import androidx.annotation.IntRange;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 入参的默认值注解
 * <p>
 * 用这个注解表示它的第n（index从0开始）个入参
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface DefParameter {
    @IntRange(from = 0)
    int value();
}
