/*
 * Rotates a bitmap by a fixed number of degrees through Glide's TransformationUtils.rotateImage.
 */
package com.meituan.epassport.manage.utils.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.squareup.picasso.BitmapTransformation;

public class GlideRotateTransformation extends BitmapTransformation {
    private static final String KEY = "GlideRotateTransformation";

    private final int degrees;

    public GlideRotateTransformation(Context context, int degrees) {
        super(context);
        this.degrees = degrees;
    }

    @Override
    public Bitmap transform(Bitmap toTransform) {
        return TransformationUtils.rotateImage(toTransform, degrees);
    }

    @Override
    public String key() {
        // The degrees are appended so each angle has its own key, e.g. 90 yields
        // "GlideRotateTransformation90".
        return KEY + degrees;
    }
}
