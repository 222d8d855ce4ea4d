package com.squareup.picasso;

import android.graphics.drawable.Drawable;

/**
 * Every callback is an empty no-op. Only the linked request target is kept.
 */
public class PicassoGifDrawableTarget {

    private com.bumptech.glide.request.target.Target target;

    /**
     * The request is ignored.
     */
    public void setRequest(RequestProxy request) {

    }

    public void onLoadStarted(Drawable placeholderDrawable) {

    }


    /**
     * Callback indicating the model could not be successfully loaded.
     */
    public void onLoadFailed(Exception e, Drawable errorDrawable) {

    }

    /**
     * Callback when a model has successfully loaded into a gif drawable.
     */
    public void onResourceReady(PicassoGifDrawable resource, Picasso.LoadedFrom picasso) {
    }

    public void onLoadCleared(Drawable errorDrawable) {
    }

    /**
     * Will not be notified of size changes.
     */
    public void getSize(SizeReadyCallback cb) {
        // Answers at once with Integer.MIN_VALUE for both dimensions, as BaseTarget does.
        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    com.bumptech.glide.request.target.Target getTarget() {
        return target;
    }

    void setTarget(com.bumptech.glide.request.target.Target target) {
        this.target = target;
    }
}
