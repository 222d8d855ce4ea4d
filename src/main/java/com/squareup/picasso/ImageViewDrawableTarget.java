/*
 * Shows a request in an ImageView. Placeholder, error and clear states go through Glide's
 * ImageViewTarget. The result is wrapped as a PicassoDrawable, put into the view directly or by
 * the request's animation, set to loop forever and started. The optional callback hears of each
 * step after the view has been updated, and the kept drawable lets onStart and onStop resume and
 * pause the animation.
 */
package com.squareup.picasso;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Glide-side target that shows placeholder, error and the loaded PicassoDrawable in an ImageView,
 * then tells the optional {@link PicassoDrawableTarget} of each step.
 */
class ImageViewDrawableTarget extends ImageViewTarget<GlideDrawable> implements LoadedFromReceiver {
    private final PicassoDrawableTarget callback;
    private PicassoDrawable resource;
    /**
     * Stays NETWORK unless setLoadedFrom is called before the result arrives.
     */
    private Picasso.LoadedFrom loadedFrom = Picasso.LoadedFrom.NETWORK;

    ImageViewDrawableTarget(ImageView view, PicassoDrawableTarget callback) {
        super(view);
        this.callback = callback;
    }

    @Override
    public void setLoadedFrom(Picasso.LoadedFrom from) {
        this.loadedFrom = from;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        if (callback != null) {
            callback.onLoadStarted(placeholder);
        }
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        if (callback != null) {
            callback.onLoadFailed(e, errorDrawable);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        if (callback != null) {
            callback.onLoadCleared(placeholder);
        }
    }

    @Override
    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
        // The view's Resources are passed so that the still-bitmap fallback in wrap is built with
        // this view's resources.
        PicassoDrawable drawable = PicassoDrawables.wrap(glideDrawable, view.getResources());
        // Sets the drawable directly when there is no animation or the animation does not take it.
        if (glideAnimation == null || !glideAnimation.animate(drawable, this)) {
            setResource(drawable);
        }
        // Kept whether or not the animation placed it, so onStart and onStop act on the latest
        // result.
        this.resource = drawable;
        // Looping forever replaces any count the image carries; start runs after the drawable is
        // in the view, so the callback gets a running drawable.
        drawable.setLoopCount(GlideDrawable.LOOP_FOREVER);
        drawable.start();
        if (callback != null) {
            callback.onResourceReady(drawable, loadedFrom);
        }
    }

    @Override
    protected void setResource(GlideDrawable resource) {
        view.setImageDrawable(resource);
    }

    @Override
    public void onStart() {
        if (resource != null) {
            resource.start();
        }
    }

    @Override
    public void onStop() {
        if (resource != null) {
            resource.stop();
        }
    }
}
