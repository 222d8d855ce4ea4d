/*
 * Receives a load's result as a Drawable, or a bare failure signal.
 */
package com.meituan.epassport.manage.utils.imageloader.callback;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
    void onLoaded(Drawable drawable);
    void onFailed();
}
