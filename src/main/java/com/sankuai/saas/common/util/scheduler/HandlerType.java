/*
 * Source-retained IntDef for the two accepted handler types, MAIN (1) and ASYNC (2), so lint can
 * flag other ints passed where HandlerSchedulers expects a type.
 */
package com.sankuai.saas.common.util.scheduler;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * handler的类型，目前就两种
 */
@IntDef({HandlerType.MAIN, HandlerType.ASYNC})
@Retention(RetentionPolicy.SOURCE)
public @interface HandlerType {
    int MAIN = 1;
    int ASYNC = 2;
}
