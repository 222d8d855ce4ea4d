package com.meituan.android.privacy.interfaces;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the privacy permission (for example "Microphone", "Pasteboard", "BlueTooth") that a
 * privacy-checked manager or one of its methods needs; {@link #partOf()} lists the permissions of
 * a manager that needs one of several, {@link #allOf()} those of a call that needs them all.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface RequiresPermission {
    String value() default "";

    String[] partOf() default {};

    String[] allOf() default {};
}
