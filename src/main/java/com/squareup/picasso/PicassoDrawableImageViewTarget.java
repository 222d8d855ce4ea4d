/*
 * Holds the ImageView given at construction and returns it from the package-private getTarget, so
 * package code can reach the view.
 */
package com.squareup.picasso;

import android.widget.ImageView;

/**
 * Target bound to an {@link ImageView}.
 */
public class PicassoDrawableImageViewTarget extends PicassoDrawableTarget {

    private ImageView imageView;

    public PicassoDrawableImageViewTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    ImageView getTarget() {
        return imageView;
    }
}
