/*
 * Draws a spinning loading indicator made of two matching arcs, each with a short straight tick at
 * its start; the second arc is the first rotated 180 degrees about the center of the arc
 * rectangle. Bounds come in through setBounds, which stores the full rectangle and an inset copy
 * for the arcs. draw then derives the tick geometry from that inset width on every frame.
 * setSpinning lazily builds an endless 0 to 360 animator that feeds rotation and invalidates, and
 * recycle ends and drops it.
 */
package com.meituan.android.yoda.widget.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import android.view.animation.LinearInterpolator;

import com.meituan.android.yoda.interfaces.IFinalizer;
import com.meituan.android.yoda.util.Utils;

public final class HalfCircleDrawable extends Drawable implements IFinalizer {

    private static final String TAG = "HalfCircleDrawable";
    private static final int DEFAULT_DIVISOR = 4;
    /**
     * The tick direction is this many degrees plus twice abs(startAngle), so 25 + 2*5 = 35 degrees
     * by default.
     */
    private static final int ARC_START_OFFSET = 25;

    private ValueAnimator animator;
    float rotation = 0; // used in animation

    // full bounds of the drawable
    private RectF bounds = new RectF();
    // half circles are drawn inside this rect
    private RectF arcBounds = new RectF();
    /**
     * Negative angles lie above the 3 o'clock axis in Android's clockwise angles. draw works with
     * Math.abs(startAngle), which fits this negative range.
     */
    @FloatRange(from = -90, to = 0)
    private float startAngle = -5;
    /**
     * Each arc runs from startAngle to startAngle + 140, so by default from -5 to 135 and from 175
     * to 315, which leaves two 40-degree gaps.
     */
    private float sweepAngle = 140;

    private Path arcPath = new Path();
    private Path mirrorPath = new Path();

    private Paint paint;
    private float strokeWidth = 1f;
    // inset from bounds to arcBounds
    private RectF strokeInset = null;


    public HalfCircleDrawable() {
        strokeWidth = Utils.scalePixels(strokeWidth);

        paint = new Paint();
        paint.setColor(Color.parseColor("#06c1ae"));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);

        float inset = Utils.dp2px(1f);
        strokeInset = new RectF(inset, inset, inset, inset);
    }

    /**
     * @param dp stroke width in dp, also used as the inset around the arcs
     */
    @UiThread
    public HalfCircleDrawable setStrokeWidth(int dp) {
        // The inset becomes the new width, but arcBounds is recomputed only in updateBounds, so
        // the new inset takes effect on the next setBounds call.
        strokeWidth = Utils.dp2px((float) dp);
        paint.setStrokeWidth(strokeWidth);
        strokeInset = new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        invalidateSelf();
        return this;
    }

    @UiThread
    public HalfCircleDrawable setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    @UiThread
    public void setSpinning(boolean isSpinning) {
        if (animator == null) {
            // The animator makes one full turn per 700 ms, runs linearly and restarts forever;
            // each update stores the angle and invalidates.
            animator = ValueAnimator.ofFloat(0, 360);
            animator.setDuration(700);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener((valueAnimator) -> {
                rotation = (float) valueAnimator.getAnimatedValue();
                invalidateSelf();
            });
        }

        if (isSpinning)
            animator.start();
        else
            animator.end();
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

    /**
     * bounds keeps the full rectangle for the intrinsic size, and arcBounds shrinks each side by
     * strokeInset.
     */
    private void updateBounds(int left, int top, int right, int bottom) {
        this.bounds.set(left, top, right, bottom);
        this.arcBounds.set(left + strokeInset.left, top + strokeInset.top,
                right - strokeInset.right, bottom - strokeInset.bottom);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();
        // The pivot is half the intrinsic width and height, in canvas coordinates.
        canvas.rotate(rotation, getIntrinsicWidth() / 2.0f, getIntrinsicHeight() / 2.0f);

        // With r = arcBounds.width()/2 and a = abs(startAngle), (posX, posY) = (centerX + r cos a,
        // centerY - r sin a), which is the arc's start point; only the width sets the radius. For
        // width 100 and a = 5, lx is 0.19 and ly is 4.36.
        float lx = (float) (arcBounds.width() * (1 - Math.cos(Math.abs(startAngle) * Math.PI / 180)) / 2);
        float ly = (float) (arcBounds.width() * Math.sin(Math.abs(startAngle) * Math.PI / 180) / 2);
        // The tick is r/2 long and leaves the start point down and to the left, 35 degrees from
        // horizontal by default; width 100 gives lsh 20.48 and lsv 14.34.
        float lsh = (float) (arcBounds.width() * Math.cos((ARC_START_OFFSET + Math.abs(startAngle) * 2) * Math.PI / 180) / 4);
        float lsv = (float) (arcBounds.width() * Math.sin((ARC_START_OFFSET + Math.abs(startAngle) * 2) * Math.PI / 180) / 4);

        float posX = arcBounds.right - lx;
        float posY = arcBounds.centerY() - ly;
        float startPosX = posX - lsh;
        float startPosY = posY + lsv;

        arcPath.reset();
        arcPath.moveTo(startPosX, startPosY);
        arcPath.lineTo(posX, posY);
        // addArc begins its own contour, so the tick and the arc are separate round-capped pieces.
        arcPath.addArc(arcBounds, startAngle, sweepAngle);
        canvas.drawPath(arcPath, paint);

        mirrorPath.reset();
        // Each mirror call overwrites the shared Point, so x and y are read before the next call.
        Point mirror = Point.mirror(startPosX, startPosY, arcBounds.centerX(), arcBounds.centerY());
        mirrorPath.moveTo(mirror.x, mirror.y);
        mirror = Point.mirror(posX, posY, arcBounds.centerX(), arcBounds.centerY());
        mirrorPath.lineTo(mirror.x, mirror.y);
        mirrorPath.addArc(arcBounds, startAngle + 180, sweepAngle);
        canvas.drawPath(mirrorPath, paint);

        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // A zero width falls back to Drawable's default of -1.
        return bounds.width() == 0 ? super.getIntrinsicWidth() : (int) bounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return bounds.height() == 0 ? super.getIntrinsicHeight() : (int) bounds.height();
    }

    @Override
    @UiThread
    public void recycle() {
        // The next setSpinning call creates a new animator.
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    private static class Point {
        /**
         * One reused instance avoids allocation during draw, and its values hold only until the
         * next mirror call.
         */
        private static Point shared = new Point();

        float x, y;
        Point set(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        // point reflected through (cx, cy); returns the shared instance
        static Point mirror(float x, float y, float cx, float cy) {
            // (x, y) maps to (2cx - x, 2cy - y), so (80, 40) about (50, 50) gives (20, 60).
            return shared.set(cx * 2 - x, cy * 2 - y);
        }
    }
}
