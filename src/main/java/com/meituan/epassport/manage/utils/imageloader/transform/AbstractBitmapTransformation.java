package com.meituan.epassport.manage.utils.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.BitmapTransformation;

/**
 * Each subclass supplies centerCrop, and transform() runs every bitmap through it with the fields
 * width and height.
 */
public abstract class AbstractBitmapTransformation extends BitmapTransformation implements Transformation {

    public AbstractBitmapTransformation(Context context) {
        super(context);
    }

    @Override
    public Bitmap transform(Bitmap toTransform) {
        return centerCrop(toTransform, width, height);
    }
}
