/*
 * Shows Glide-loaded PicassoDrawable results in an ImageView. A ready resource may be wrapped for
 * square display, then shown directly or through Glide's animation, and finally started with the
 * stored tag as its loop count. The applied resource is kept in a field so that onStart and onStop
 * can start and stop it; before any resource arrives, those two calls do nothing.
 */
package com.squareup.picasso;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SquaringDrawable;

class DrawableImageViewTarget extends ImageViewTarget<PicassoDrawable> {
    private static final float ASPECT_TOLERANCE = 0.05f;

    private PicassoDrawable drawable;
    private int tag;

    public DrawableImageViewTarget(ImageView view) {
        // Without a tag, -1 is later passed to setLoopCount for every resource.
        this(view, -1);
    }

    public DrawableImageViewTarget(ImageView view, int tag) {
        super(view);
        this.tag = tag;
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        // The error drawable is not stored, so onStart and onStop keep acting on any earlier
        // resource.
        showDrawable(errorDrawable);
    }

    @Override
    public void onResourceReady(PicassoDrawable resource, GlideAnimation<? super PicassoDrawable> glideAnimation) {
        applyResource(resource, glideAnimation);
    }

    @Override
    public void onStart() {
        Animatable animatable = this.drawable;
        if (animatable != null) {
            animatable.start();
        }
    }

    @Override
    public void onStop() {
        Animatable animatable = this.drawable;
        if (animatable != null) {
            animatable.stop();
        }
    }

    void showDrawable(Drawable d) {
        super.view.setImageDrawable(d);
    }

    @Override
    protected void setResource(PicassoDrawable resource) {
        super.view.setImageDrawable(resource);
    }

    void applyResource(PicassoDrawable resource,
                       GlideAnimation<? super PicassoDrawable> glideAnimation) {
        // When both the view and the drawable are nearly square, draw the drawable as an exact
        // square sized to the view's width.
        Drawable shown = resource;
        if (!resource.isAnimated()) {
            // This is float division: a 100x104 view gives about 0.96, within 0.05 of 1. A zero
            // height yields Infinity or NaN, which fails the check, so the drawable is not
            // squared.
            float viewRatio = view.getWidth() / (float) view.getHeight();
            float drawableRatio = resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight();
            if (Math.abs(viewRatio - 1f) <= ASPECT_TOLERANCE
                    && Math.abs(drawableRatio - 1f) <= ASPECT_TOLERANCE) {
                // The square side is the view's current width, e.g. 100 for the view above,
                // whatever the drawable's intrinsic size.
                shown = new SquaringDrawable(resource, view.getWidth());
            }
        }
        // If the animation reports that it handled the resource, the view is not set here. The
        // animation receives the unwrapped resource, not the squaring wrapper.
        if (glideAnimation == null || !glideAnimation.animate(resource, this)) {
            showDrawable(shown);
        }

        // Stored so onStart and onStop act on the applied drawable, which any squaring wrapper draws.
        this.drawable = resource;

        // add tag
        resource.setLoopCount(tag);

        resource.start();
    }
}
