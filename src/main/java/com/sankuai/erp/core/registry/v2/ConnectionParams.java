package com.sankuai.erp.core.registry.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Connection settings of a profile. The drivers read these profiles from the table PrintDriver_Config_V2, built from this registry; nothing reads the annotations at run time.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface ConnectionParams {

    int connectTimeout() default 7000;

    int monitorInterval() default 2000;

    int queryBitmapFeedBackTimeout() default 5000;

    int queryFeedBackTimeout() default 3000;

    int transmitJobInterval() default 200;
}
