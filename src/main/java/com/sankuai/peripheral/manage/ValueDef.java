/*
 * Marks a field, parameter, method or local as taking one of the constants of the named class;
 * with source retention the compiler drops it, so reflection cannot read it.
 */
package com.sankuai.peripheral.manage;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注取值范围：被标注的值取自给定类中定义的常量
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD, ElementType.LOCAL_VARIABLE})
public @interface ValueDef {
    Class<?> value();
}
