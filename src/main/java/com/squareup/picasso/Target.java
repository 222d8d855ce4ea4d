package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Receives a request's result as a Bitmap instead of showing it in a view.
 */
public interface Target {
    /**
     * Callback when an image has been successfully loaded.
     */
    void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from);

    /**
     * Callback indicating the image could not be successfully loaded.
     */
    void onBitmapFailed(Drawable errorDrawable);

    /**
     * Callback invoked right before the request is submitted, with the placeholder if one is set.
     */
    void onPrepareLoad(Drawable placeHolderDrawable);
}
