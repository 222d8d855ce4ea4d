package com.sankuai.erp.core.registry;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Connection settings of a registry field; unset values are the defaults of the configured tables.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConnectionParams {

    int connectTimeout() default 7000;

    int detectorPort() default 9100;

    int monitorInterval() default 2000;

    int monitorReadTimeout() default 5000;

    int transmitJobInterval() default 200;

    int queryFeedBackTimeout() default 3000;

    int queryBitmapFeedBackTimeout() default 5000;
}
