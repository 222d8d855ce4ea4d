package com.meituan.android.yoda.widget.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The mask over the face pages' camera preview: the subclass cuts the face window out of the
 * preview and draws the progress ring round it; this base keeps the preview it covers, the
 * container holding that preview and the business's UI config.
 */
public abstract class CameraFaceMask {
    protected WeakReference<ViewGroup> containerRef;
    protected CameraSurfacePreview surfacePreview;
    /** The business's UI config JSON, null when no config is set. */
    @Nullable
    protected JSONObject config;

    public abstract void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

    public abstract void onSurfaceDestroyed(SurfaceHolder holder);

    /** Measures the face window from the preview's size; runs before the first drawMask. */
    public abstract void initBounds(SurfaceHolder holder);

    public abstract void drawMask(Canvas canvas);

    public abstract void animateTo(float angle, ValueAnimator.AnimatorUpdateListener animatorUpdateListener);

    public abstract void animateFromTo(float start, float end, long duration, Animator.AnimatorListener animatorListener,
                                       ValueAnimator.AnimatorUpdateListener animatorUpdateListener);

    public abstract void setClickListener(View.OnClickListener onClickListener);

    public abstract int getColor();

    public abstract void setColor(int color);

    public abstract void saveColor();

    public abstract void restoreColor();

    public abstract float getStrokeWidth();

    public abstract int getDefaultColor();

    public abstract float getMaxAngle();

    public abstract float getHeightRatio();

    public abstract float getTopRatio();

    public abstract float getBottomRatio();

    /** Clicks on the masked preview go to the listener. */
    protected void attachClickListener(View.OnClickListener onClickListener) {
        surfacePreview.setOnClickListener(onClickListener);
    }
}
