package com.dianping.picassocontroller.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a module method that the Picasso JS side may call; name is the name JS calls it by, the
 * method's own name when empty (PicassoModuleInfo reads it at run time).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PCSBMethod {
    String name() default "";
}
