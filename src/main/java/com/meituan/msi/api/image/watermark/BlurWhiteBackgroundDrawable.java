/*
 * Draws a bitmap, here the blurred image strip, and then floods the canvas with a colour so a
 * translucent tint covers the blur.
 */
package com.meituan.msi.api.image.watermark;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

public class BlurWhiteBackgroundDrawable extends BitmapDrawable {
    private final int color;

    public BlurWhiteBackgroundDrawable(Bitmap bitmap, int color) {
        super(bitmap);
        this.color = color;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        canvas.drawColor(color);
    }
}
