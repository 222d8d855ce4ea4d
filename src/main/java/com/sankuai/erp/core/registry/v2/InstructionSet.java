package com.sankuai.erp.core.registry.v2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The instruction set of a profile and its switches. The drivers read these profiles from the table PrintDriver_Config_V2, built from this registry; nothing reads the annotations at run time.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface InstructionSet {

    Class instructionSet();

    boolean supportCashBox() default true;

    boolean closeAsb() default false;

    boolean supportBeep() default true;

    int gratingSplitHeight() default Integer.MAX_VALUE;

    int bitmapHeight() default 1984;

    int threshold() default 0;

    float speed() default 1.0f;

    int horizontalResolution() default 203;

    int verticalResolution() default 203;

    int imageMode() default 1;

    int setEndLines() default 4;

    boolean supportSpeedControlFlow() default false;

    boolean supportColor() default false;
}
