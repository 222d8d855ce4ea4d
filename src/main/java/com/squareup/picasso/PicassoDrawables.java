/*
 * Picks one of three ways to turn a Glide drawable into a PicassoDrawable: reuse it as it is, wrap
 * a gif or still bitmap, or render anything else once into a new bitmap and wrap that.
 */
package com.squareup.picasso;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * Turns the drawables Glide decodes into PicassoDrawables.
 */
final class PicassoDrawables {
    private PicassoDrawables() {
    }

    static PicassoDrawable wrap(GlideDrawable drawable, Resources resources) {
        if (drawable instanceof PicassoDrawable) {
            return (PicassoDrawable) drawable;
        }
        // The gif test comes before the bitmap test, so a gif keeps its animation.
        if (drawable instanceof GifDrawable) {
            return new GlideGifDrawableWrapper((GifDrawable) drawable);
        }
        if (drawable instanceof GlideBitmapDrawable) {
            return new GlideBitmapDrawableWrapper((GlideBitmapDrawable) drawable);
        }
        // Any other drawable is drawn once, at its own size, into a still bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        // Intrinsic size is -1 when a drawable has none, and createBitmap needs at least 1, so a
        // -1 by 40 drawable gives a 1 by 40 bitmap.
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // This changes the bounds of the passed-in drawable itself.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return new GlideBitmapDrawableWrapper(new GlideBitmapDrawable(resources, bitmap));
    }
}
