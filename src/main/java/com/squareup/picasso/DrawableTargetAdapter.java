/*
 * Bridges one Glide request to a PicassoDrawableTarget. Size questions go to the target, and each
 * load callback is passed on unchanged except the result, which PicassoDrawables wraps before it
 * is set to loop forever and started. The started drawable is kept so Glide's onStart and onStop
 * can resume and pause it; until a result arrives they do nothing.
 */
package com.squareup.picasso;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;

/**
 * Glide-side target that hands each callback on to a {@link PicassoDrawableTarget}, with the
 * loaded drawable as a PicassoDrawable, started and looping.
 */
class DrawableTargetAdapter extends BaseTarget<GlideDrawable> implements LoadedFromReceiver {
    private final PicassoDrawableTarget target;
    private final Resources resources;
    private PicassoDrawable resource;
    /**
     * Stays NETWORK unless setLoadedFrom is called before the result arrives.
     */
    private Picasso.LoadedFrom loadedFrom = Picasso.LoadedFrom.NETWORK;

    DrawableTargetAdapter(PicassoDrawableTarget target, Resources resources) {
        this.target = target;
        this.resources = resources;
    }

    @Override
    public void setLoadedFrom(Picasso.LoadedFrom from) {
        this.loadedFrom = from;
    }

    @Override
    public void getSize(final com.bumptech.glide.request.target.SizeReadyCallback cb) {
        // The target answers through the package's own callback type, so its answer is relayed to
        // Glide's callback; the default PicassoDrawableTarget answers at once with the image's own
        // size.
        target.getSize(new SizeReadyCallback() {
            @Override
            public void onSizeReady(int width, int height) {
                cb.onSizeReady(width, height);
            }
        });
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        target.onLoadStarted(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        target.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
        PicassoDrawable drawable = PicassoDrawables.wrap(glideDrawable, resources);
        // Kept so onStart and onStop can restart and stop the animation.
        this.resource = drawable;
        drawable.setLoopCount(GlideDrawable.LOOP_FOREVER);
        drawable.start();
        target.onResourceReady(drawable, loadedFrom);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        target.onLoadCleared(placeholder);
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
