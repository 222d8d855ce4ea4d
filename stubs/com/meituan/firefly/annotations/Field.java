// Stand-in for the Firefly Thrift library's field annotation: a struct field's or argument's Thrift id and name.
package com.meituan.firefly.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.PARAMETER})
public @interface Field {
    short id();

    String name();

    boolean required() default false;
}
