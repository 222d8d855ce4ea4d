/*
 * Source-retained int constants that mark whether a ToastView places its icon and text side by
 * side or stacked.
 */
package com.sankuai.saas.common.util.toast;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({ToastDirection.HORIZONTAL, ToastDirection.VERTICAL})
public @interface ToastDirection {
    int HORIZONTAL = 0;
    int VERTICAL = 1;
}
