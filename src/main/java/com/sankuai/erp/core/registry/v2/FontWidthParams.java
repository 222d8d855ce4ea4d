package com.sankuai.erp.core.registry.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Dot widths of a profile's fonts. The drivers read these profiles from the table PrintDriver_Config_V2, built from this registry; nothing reads the annotations at run time.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface FontWidthParams {

    int chinese() default 24;
}
