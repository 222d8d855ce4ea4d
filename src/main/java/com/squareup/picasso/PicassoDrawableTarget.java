package com.squareup.picasso;

import android.graphics.drawable.Drawable;

/**
 * Receives a request's result as a PicassoDrawable. Every callback is an empty no-op for
 * subclasses to override; only the linked request target is kept.
 */
public class PicassoDrawableTarget {

    private com.bumptech.glide.request.target.Target target;

    public void onLoadStarted(Drawable placeholderDrawable) {

    }

    /**
     * Callback indicating the model could not be successfully loaded.
     */
    public void onLoadFailed(Exception e, Drawable errorDrawable) {

    }

    /**
     * Callback when a model has successfully loaded into a drawable.
     */
    public void onResourceReady(PicassoDrawable resource, Picasso.LoadedFrom from) {

    }

    public void onLoadCleared(Drawable placeholderDrawable) {

    }

    /**
     * Will not be notified of size changes.
     */
    public void getSize(SizeReadyCallback cb) {
        // Answers at once with Integer.MIN_VALUE for both dimensions: the image's own size.
        cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    com.bumptech.glide.request.target.Target getRequestTarget() {
        return target;
    }

    void setRequestTarget(com.bumptech.glide.request.target.Target target) {
        this.target = target;
    }
}
