/*
 * A runtime-retained field annotation that gives dot widths for Chinese characters and for fonts A
 * and B, each with a default.
 */
package com.sankuai.erp.core.registry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Dot widths of the printer's fonts.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface FontWidthParams {

    int chinese() default 24;

    int fontA() default 12;

    int fontB() default 9;
}
