/*
 * Routes string-resource and plain-text toasts to BmToast, with the Context used only to resolve
 * resource ids.
 */
package com.meituan.banma.base.common.utils;

import android.content.Context;

import androidx.annotation.StringRes;

public class ToastUtil {

    public static void showResourceToast(Context context, @StringRes int resId, boolean isLongDuration) {
        String text = context.getString(resId);
        showToast(context, text, isLongDuration);
    }

    public static void showToast(Context context, String text, boolean isLongDuration) {
        // Gravity 0 is passed through unchanged for the default placement.
        showToastWithGravity(context, text, isLongDuration, 0);
    }

    public static void showToastWithGravity(Context context, String text, boolean isLongDuration, int gravity) {
        BmToast.showToastWithGravity(text, isLongDuration, gravity);
    }

    public static void showShortToast(String text) {
        BmToast.showToast(text, false);
    }

}
