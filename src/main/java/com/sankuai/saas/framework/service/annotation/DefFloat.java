/*
 * Method annotation kept at runtime, carrying a float value readable by reflection on the method,
 * 0.0f when none is given.
 */
package com.sankuai.saas.framework.service.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DefFloat {
    float value() default 0;
}
