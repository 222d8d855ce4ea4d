/*
 * Draws a chevron-shaped open stroke inside the largest square centred in the drawable's bounds.
 * It points left by default and right after setReversed. When no arrow height is set, the chevron
 * spans the square's full height with a quarter-width inset on each side. Otherwise it is centred,
 * arrowHeight tall and half as wide. Both setBounds overloads recompute the square, and draw
 * rebuilds the path from it each time. The fluent setters change paint or size and take effect on
 * the next draw.
 */
package com.meituan.android.yoda.widget.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.yoda.util.Utils;

/**
 * A Drawable for a Arrow.
 */
public final class ArrowDrawable extends Drawable {
    private static final String TAG = ArrowDrawable.class.getSimpleName();

    /**
     * Stroke style with round caps, so the two segments form an open chevron and no filled
     * triangle.
     */
    private Paint paint;
    /**
     * Holds the centred square, not the full drawable bounds.
     */
    private RectF bounds = new RectF();
    private Path path = new Path();
    /**
     * Stored in pixels; 0 or below means "fill the square".
     */
    private float arrowHeight = 0;
    private boolean reversed = false;

    public ArrowDrawable() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#333333"));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.dp2px(2.0F));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The one Path object is reused, so it must be cleared before each rebuild.
        path.reset();

        if (reversed) {
            if (arrowHeight <= 0) {
                path.moveTo(bounds.left + bounds.width() / 4, bounds.top);
                path.lineTo(bounds.left + bounds.width() * 3 / 4, bounds.centerY());
                path.lineTo(bounds.left + bounds.width() / 4, bounds.bottom);
            } else {
                // Example: arrowHeight 24 px around centre (50,30) gives the points (44,18),
                // (56,30) and (44,42), with the tip on the right.
                path.moveTo(bounds.centerX() - arrowHeight / 4, bounds.centerY() - arrowHeight / 2);
                path.lineTo(bounds.centerX() + arrowHeight / 4, bounds.centerY());
                path.lineTo(bounds.centerX() - arrowHeight / 4, bounds.centerY() + arrowHeight / 2);
            }
        } else {
            if (arrowHeight <= 0) {
                // Example: a square 20..80 by 0..60 gives the points (65,0), (35,30) and (65,60),
                // with the tip on the left.
                path.moveTo(bounds.left + bounds.width() * 3 / 4, bounds.top);
                path.lineTo(bounds.left + bounds.width() / 4, bounds.centerY());
                path.lineTo(bounds.left + bounds.width() * 3 / 4, bounds.bottom);
            } else {
                path.moveTo(bounds.centerX() + arrowHeight / 4, bounds.centerY() - arrowHeight / 2);
                path.lineTo(bounds.centerX() - arrowHeight / 4, bounds.centerY());
                path.lineTo(bounds.centerX() + arrowHeight / 4, bounds.centerY() + arrowHeight / 2);
            }
        }
        canvas.drawPath(path, paint);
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
        float centerX = (left + right) / 2F;
        float centerY = (top + bottom) / 2F;
        int tempWidth = right - left;
        int tempHeight = bottom - top;
        // Uses the shorter side; for example bounds 0,0,100,60 give centre (50,30), half-edge 30,
        // and the square 20,0,80,60.
        float realEdge = tempWidth > tempHeight ? tempHeight : tempWidth;
        realEdge /= 2F;
        this.bounds.set(centerX - realEdge, centerY - realEdge, centerX + realEdge, centerY + realEdge);
    }

    /**
     * Set the color
     *
     * @param color the color
     * @return fluent interface
     */
    public ArrowDrawable setColor(int color) {
        paint.setColor(color);
        return this;
    }

    /**
     * Set the arrow height
     *
     * @param arrowHeight the added arrow height, unit: dp
     * @return fluent interface
     */
    public ArrowDrawable setArrowHeight(float arrowHeight) {
        // Converted from dp, so later layout must not convert again.
        this.arrowHeight = Utils.dp2px(arrowHeight);
        return this;
    }

    /**
     * Reverse the arrow
     *
     * @return fluent interface
     */
    public ArrowDrawable setReversed() {
        // One-way: no setter turns the reversal back off.
        this.reversed = true;
        return this;
    }

    /**
     * Set arrow stroke width
     *
     * @param arrowWidth the arrow width, unit: dp
     * @return fluent interface
     */
    public ArrowDrawable setStrokeWidth(float arrowWidth) {
        paint.setStrokeWidth(Utils.dp2px(arrowWidth));
        return this;
    }

    @Override
    public int getIntrinsicHeight() {
        // Until bounds are set the square is empty, so the Drawable default applies (-1, meaning
        // no intrinsic size).
        return bounds.height() == 0 ? super.getIntrinsicHeight() : (int) bounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.width() == 0 ? super.getIntrinsicWidth() : (int) bounds.width();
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
