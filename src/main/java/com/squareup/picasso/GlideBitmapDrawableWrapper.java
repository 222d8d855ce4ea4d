/*
 * Adapts a GlideBitmapDrawable to the PicassoBitmapDrawable type by forwarding every drawing,
 * sizing and animation call to the wrapped drawable. The wrapper registers itself as that
 * drawable's callback, so its redraw and scheduling requests reach whatever hosts the wrapper.
 * Bounds flow the other way: the wrapper starts with the wrapped drawable's bounds and pushes
 * every later change down to it.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

/**
 * Shows a still bitmap decoded by Glide as a PicassoBitmapDrawable: drawing, sizing, alpha and
 * colour filter go to the wrapped drawable, and its invalidations come back through this one.
 */
class GlideBitmapDrawableWrapper extends PicassoBitmapDrawable implements Drawable.Callback {
    final GlideBitmapDrawable wrapped;

    GlideBitmapDrawableWrapper(GlideBitmapDrawable wrapped) {
        this.wrapped = wrapped;
        // Without this, invalidations from the wrapped drawable would not reach the view that
        // shows the wrapper.
        wrapped.setCallback(this);
        // A new drawable has empty bounds, so when the wrapped bounds are not empty this copy also
        // runs onBoundsChange, which hands the same rectangle back down.
        setBounds(wrapped.getBounds());
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        wrapped.setBounds(bounds);
    }

    @Override
    public int getIntrinsicWidth() {
        return wrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return wrapped.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        wrapped.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // The wrapper records its own visibility, but the result reported is whether the wrapped
        // drawable's visibility changed.
        super.setVisible(visible, restart);
        return wrapped.setVisible(visible, restart);
    }

    @Override
    public boolean isAnimated() {
        return wrapped.isAnimated();
    }

    @Override
    public void setLoopCount(int loopCount) {
        wrapped.setLoopCount(loopCount);
    }

    @Override
    public void start() {
        wrapped.start();
    }

    @Override
    public void stop() {
        wrapped.stop();
    }

    @Override
    public boolean isRunning() {
        return wrapped.isRunning();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        // Redraw requests from the wrapped drawable become requests to redraw the wrapper, through
        // the wrapper's own callback.
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    @Override
    public Bitmap getBitmap() {
        return wrapped.getBitmap();
    }
}
