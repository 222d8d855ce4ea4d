package com.sankuai.erp.core.registry.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Flow control of bitmap jobs of a profile. The drivers read these profiles from the table PrintDriver_Config_V2, built from this registry; nothing reads the annotations at run time.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface BitmapParams {

    int buffer() default 2000;

    int transmitBitmapInterval() default 10;

    int transmitReadTimeout() default 5000;
}
