/*
 * Draws its bounds as a rectangle with rounded corners, filled either with a solid colour or with
 * a bitmap through a shader. The colour constructor converts the default 3 dp radius to pixels.
 * The bitmap constructor leaves it at 3 raw pixels. The bitmap's size becomes the intrinsic size.
 */
package com.meituan.android.yoda.widget.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A Drawable for a rounded rectangle.
 */
public final class RoundRectangleDrawable extends Drawable {
    private static final String TAG = RoundRectangleDrawable.class.getSimpleName();

    /**
     * Used as pixels by draw, and set as given by setCornerRadius with no dp conversion.
     */
    private int cornerRadius = 3;
    private Paint paint;
    private RectF bounds = new RectF();
    /**
     * Null for the colour constructor, which makes the intrinsic size fall back to the Drawable
     * default.
     */
    private Bitmap bitmap;

    public RoundRectangleDrawable(Context context, int color) {
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, context.getResources().getDisplayMetrics());
    }

    public RoundRectangleDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The shader paints from the canvas origin, not from the bounds' corner, and CLAMP repeats
        // edge pixels wherever the bounds reach past the bitmap.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updateBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        updateBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    private void updateBounds(int left, int top, int right, int bottom) {
        // Unlike ArrowDrawable, the full bounds are kept, so a non-square area draws a non-square
        // shape.
        this.bounds.set(left, top, right, bottom);
    }

    /**
     * Set corner radius
     *
     * @param cornerRadius the radius
     * @return fluent interface
     */
    public RoundRectangleDrawable setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? super.getIntrinsicHeight() : bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? super.getIntrinsicWidth() : bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
