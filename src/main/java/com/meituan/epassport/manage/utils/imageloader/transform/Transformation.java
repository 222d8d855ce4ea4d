/*
 * Declares one method taking a bitmap plus output width and height and returning a bitmap.
 */
package com.meituan.epassport.manage.utils.imageloader.transform;

import android.graphics.Bitmap;

public interface Transformation {
    Bitmap centerCrop(Bitmap toTransform, int outWidth, int outHeight);
}
