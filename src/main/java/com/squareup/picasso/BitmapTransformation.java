package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

/**
 * Transformation base that keeps an application context and a size given through setSize.
 */
public abstract class BitmapTransformation implements Transformation {
    protected int width;
    protected int height;
    protected Context context;

    public BitmapTransformation(Context context) {
        // Keeps the application context rather than the caller's, so holding this transformation
        // does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Stored as given for subclasses to read. Zero or negative values are not rejected.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Gets a bitmap of the given size and config from the shared bitmap pool.
     *
     * @param width            The width of the bitmap in pixels.
     * @param height           The height of the bitmap in pixels.
     * @param requestedConfig  The bitmap config to create.
     */
    protected Bitmap getBitmap(int width, int height, Bitmap.Config requestedConfig) {
        return Glide.get(context).getBitmapPool().get(width, height, requestedConfig);
    }

    /**
     * Hands the given bitmap back to the shared bitmap pool.
     *
     * @param toRecycle       The Bitmap to return to the pool.
     */
    protected void recycleBitmap(Bitmap toRecycle) {
        Glide.get(context).getBitmapPool().put(toRecycle);
    }
}
