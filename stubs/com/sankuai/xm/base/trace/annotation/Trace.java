// Stand-in for the IM SDK's trace annotation (absent from the first commit): marks a method as a step of a traced flow; nothing here reads it.
package com.sankuai.xm.base.trace.annotation;

import com.sankuai.xm.base.trace.TraceType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Trace {
    TraceType type() default TraceType.normal;

    String name() default "";
}
