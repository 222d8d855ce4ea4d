// Stand-in for the API bridge's request-field check annotation: required, minimum, allowed values.
package com.meituan.msi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MsiParamChecker {
    boolean required() default false;

    double min() default Double.NEGATIVE_INFINITY;

    String[] in() default {};
}
