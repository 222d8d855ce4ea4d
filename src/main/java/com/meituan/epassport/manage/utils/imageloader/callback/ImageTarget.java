/*
 * Receives a load's result as a Bitmap, or a bare failure signal.
 */
package com.meituan.epassport.manage.utils.imageloader.callback;

import android.graphics.Bitmap;

public interface ImageTarget {
    void onLoaded(Bitmap bitmap);
    void onFailed();
}
