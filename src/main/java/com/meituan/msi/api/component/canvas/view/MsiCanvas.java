package com.meituan.msi.api.component.canvas.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The canvas that the canvas component draws on: a bitmap canvas that can clear an area to
 * transparent.
 */
public class MsiCanvas extends Canvas {

    private final Paint clearPaint = new Paint();

    public MsiCanvas(Bitmap bitmap) {
        super(bitmap);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void clearRect(float left, float top, float right, float bottom) {
        drawRect(left, top, right, bottom, clearPaint);
    }
}
