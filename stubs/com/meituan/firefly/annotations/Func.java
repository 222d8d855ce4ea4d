// Stand-in for the Firefly Thrift library's service method annotation: whether the call awaits a reply, and the Thrift exceptions it declares.
package com.meituan.firefly.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Func {
    boolean oneway() default false;

    Field[] value() default {};
}
