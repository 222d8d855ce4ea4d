/*
 * Contract for a Bitmap transformation identified by a tag string.
 */
package com.dianping.imagemanager.utils;

import android.graphics.Bitmap;

public interface ImageProcessor {
    /**
     * 返回当前处理器标记
     */
    String tag();

    /**
     * 图片处理方法
     */
    Bitmap process(Bitmap src);
}
