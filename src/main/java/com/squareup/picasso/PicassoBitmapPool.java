/*
 * Wraps a Glide BitmapPool behind public methods so that callers need not touch Glide's type. Each
 * method first checks for a null pool and, if there is none, does nothing or returns a neutral
 * value: null for bitmaps, 0 for the max size, and false for put.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public class PicassoBitmapPool {
    private BitmapPool pool;

    PicassoBitmapPool(BitmapPool pool) {
        this.pool = pool;
    }

    public void clear() {
        if (pool != null) {
            pool.clearMemory();
        }
    }

    public Bitmap getBitmap(int width, int height, Bitmap.Config requestedConfig) {
        if (pool != null) {
            return pool.g(width, height, requestedConfig);
        }
        return null;
    }

    public Bitmap getDirtyBitmap(int width, int height, Bitmap.Config requestedConfig) {
        if (pool != null) {
            return pool.h(width, height, requestedConfig);
        }
        return null;
    }

    public int getMaxSize() {
        if (pool != null) {
            return pool.getMaxSize();
        }
        return 0;
    }

    /**
     * The result comes straight from the pool's put, or is false when there is no pool.
     */
    public boolean putBitmap(Bitmap bitmap) {
        if (pool != null) {
            return pool.put(bitmap);
        }
        return false;
    }

    public void setSizeMultiplier(float sizeMultiplier) {
        if (pool != null) {
            pool.setSizeMultiplier(sizeMultiplier);
        }
    }


    public void setMaxSize(int maxSize) {
        if (pool != null) {
            pool.f(maxSize);
        }
    }
}
