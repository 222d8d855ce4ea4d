/*
 * Source-retained int constants for where SaasToast places the toast; any other value falls back
 * to bottom placement.
 */
package com.sankuai.saas.common.util.toast;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({ToastPosition.CENTER, ToastPosition.TOP, ToastPosition.BOTTOM})
public @interface ToastPosition {
    int CENTER = 0;

    int TOP = 1;

    int BOTTOM = 2;
}
