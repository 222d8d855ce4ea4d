package com.sankuai.erp.core.registry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Flow control of all other jobs: packet size, pause after each packet and read timeout.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InstructionParams {

    int buffer() default 2000;

    int transmitPackageInterval() default 100;

    int transmitReadTimeout() default 5000;
}
