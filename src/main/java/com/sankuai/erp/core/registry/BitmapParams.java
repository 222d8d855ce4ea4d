package com.sankuai.erp.core.registry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Flow control of bitmap jobs: packet size, pause after each packet and read timeout.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BitmapParams {

    int buffer() default 2000;

    int transmitBitmapInterval() default 10;

    int transmitReadTimeout() default 5000;
}
