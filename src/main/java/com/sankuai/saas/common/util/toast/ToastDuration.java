/*
 * Source-retained int constants for the toast duration; SaasToast passes the value straight to
 * Toast.setDuration.
 */
package com.sankuai.saas.common.util.toast;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef(value = {ToastDuration.LENGTH_SHORT, ToastDuration.LENGTH_LONG}, flag = false)
public @interface ToastDuration {

    int LENGTH_SHORT = 0;

    int LENGTH_LONG = 1;
}
