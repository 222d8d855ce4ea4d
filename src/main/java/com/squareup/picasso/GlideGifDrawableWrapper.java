/*
 * Adapts a Glide GifDrawable to PicassoGifDrawable in the same way as the bitmap wrapper. Calls
 * are forwarded, and the wrapper is the gif's callback so each frame's invalidation reaches the
 * hosting view. Bounds are copied in at construction and pushed down on every change. The gif-only
 * queries read the drawable or its decoder, and getCurrentFrame renders the frame on display into
 * a fresh bitmap.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * Shows a gif decoded by Glide as a PicassoGifDrawable: drawing, sizing, alpha, colour filter and
 * animation go to the wrapped drawable, and its invalidations come back through this one.
 */
class GlideGifDrawableWrapper extends PicassoGifDrawable implements Drawable.Callback {
    final GifDrawable wrapped;

    GlideGifDrawableWrapper(GifDrawable wrapped) {
        this.wrapped = wrapped;
        // Needed for animation: the gif asks its callback to redraw for each frame, and that
        // request must reach the wrapper's host.
        wrapped.setCallback(this);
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
    public byte[] getData() {
        return wrapped.getData();
    }

    @Override
    public int getFrameDelay(int i) {
        // i is a frame index passed straight to the decoder, which returns the delay stored in the
        // gif for that frame.
        return wrapped.getDecoder().getDelay(i);
    }

    /**
     * The frame the gif shows now, drawn into a new bitmap of the gif's own size.
     */
    @Override
    public Bitmap getCurrentFrame() {
        // A drawable with no intrinsic size reports -1 and Bitmap.createBitmap rejects sizes below
        // 1, so each side is at least 1: a width of -1 or 0 gives a frame 1 pixel wide.
        int width = Math.max(1, wrapped.getIntrinsicWidth());
        int height = Math.max(1, wrapped.getIntrinsicHeight());
        // Each call allocates a new bitmap at 4 bytes per pixel, so a 200 by 100 gif gives 80,000
        // bytes.
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // The on-screen bounds are saved and the gif is drawn at 0,0 at its own size; the bounds
        // are then restored so later draws keep their place.
        Rect bounds = new Rect(wrapped.getBounds());
        wrapped.setBounds(0, 0, width, height);
        wrapped.draw(canvas);
        wrapped.setBounds(bounds);
        return frame;
    }

    @Override
    public int getFrameCount() {
        return wrapped.getFrameCount();
    }

    @Override
    public int getLoopCount() {
        // Read from the decoder rather than from the drawable that setLoopCount writes to.
        return wrapped.getDecoder().getLoopCount();
    }
}
