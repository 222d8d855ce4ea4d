package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Runs a {@link Transformation} inside Glide's decode pipeline; its key is the cache id.
 */
class GlideTransformation extends BitmapTransformation {
    private final Transformation transformation;

    GlideTransformation(Context context, Transformation transformation) {
        super(context);
        this.transformation = transformation;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // A BitmapTransformation is told the target size first, as its fields width and height.
        if (transformation instanceof com.squareup.picasso.BitmapTransformation) {
            ((com.squareup.picasso.BitmapTransformation) transformation).setSize(outWidth, outHeight);
        }
        return transformation.transform(toTransform);
    }

    @Override
    public String getId() {
        return transformation.key();
    }
}
