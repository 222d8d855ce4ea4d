package com.meituan.sankuai.navisdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BitmapUtil {

    /**
     * Null bitmap gives null. The crop width and height are capped to stay within the source, but rect's
     * left and top are passed as given.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        if (bitmap == null ) {
            return null;
        }
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        int cropW = rect.width();// 裁切后所取的图片的宽
        int cropH = rect.height();// 裁切后所取的图片的高
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, Math.min(cropW, w - rect.left), Math.min(cropH, h - rect.top), null, false);

    }

    public static Bitmap overlayBitmap(Bitmap top, Bitmap bottom) {
        if (top == null || bottom == null) {
            return null;
        }

        // Draws onto a mutable copy so bottom itself stays unchanged. Top is scaled to fill
        // bottom's full size.
        Bitmap compose = bottom.copy(bottom.getConfig(), true);
        Canvas canvas = new Canvas(compose);
        Rect dstRect = new Rect(0, 0, bottom.getWidth(), bottom.getHeight());
        Rect srcRect = new Rect(0, 0, top.getWidth(), top.getHeight());
        canvas.drawBitmap(top, srcRect, dstRect, null);

        return compose;
    }
}
