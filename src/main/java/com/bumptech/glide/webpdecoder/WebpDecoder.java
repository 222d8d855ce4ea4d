/*
 * Wraps an AnimatedWebpDecoder for animated WebP data and mostly passes calls straight through to
 * it. The decoder's bitmap provider takes frame bitmaps from a BitmapPool and returns released
 * bitmaps to that same pool. The pool is fetched from PicassoBase.l() on first use.
 */
package com.bumptech.glide.webpdecoder;

import android.graphics.Bitmap;

import com.bumptech.glide.PicassoBase;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.dianping.animated.base.BitmapProvider;
import com.dianping.animated.webp.AnimatedWebpDecoder;

public class WebpDecoder {
    private static final String TAG = "WebpDecoder";
    private byte[] data;
    /**
     * Stays null until the first obtain or release, when it is filled from PicassoBase.l().
     */
    private BitmapPool bitmapPool;
    private AnimatedWebpDecoder decoder = new AnimatedWebpDecoder(new BitmapProvider() {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            if (bitmapPool == null) {
                bitmapPool = PicassoBase.l();
            }
            return bitmapPool.h(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
            if (bitmapPool == null) {
                bitmapPool = PicassoBase.l();
            }
            // A false result means the pool did not keep the bitmap, so it is recycled to free its
            // pixels.
            if (!bitmapPool.put(bitmap)) {
                bitmap.recycle();
            }
        }
    });

    // Only the first buffer is decoded; later calls are ignored.
    public void setData(byte[] data) {
        // The data field acts as the "already read" flag; a null argument leaves it unset, so the
        // next call is still accepted.
        if (this.data == null) {
            this.data = data;
            decoder.read(data);
        }
    }

    public void advance() {
        decoder.advance();
    }

    public void clear() {
        decoder.clear();
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    public int getFrameDelay(int i) {
        return decoder.getFrameDelay(i);
    }

    public int getLoopCount() {
        return decoder.getLoopCount();
    }

    public int getHeight() {
        return decoder.getHeight();
    }

    public int getFrameIndex() {
        return decoder.getCurrentFrameIndex();
    }

    /**
     * Returns the current frame's delay, not the length of the whole animation.
     */
    public int getDuration() {
        return decoder.getCurrentFrameDelay();
    }

    /**
     * This is the only synchronized method; the other calls to the decoder are not locked.
     */
    public synchronized Bitmap getFrame() {
        return decoder.getNextFrame();
    }

    public int getStatus() {
        return decoder.getStatus();
    }

    public int getWidth() {
        return decoder.getWidth();
    }

    public void release() {
        decoder.release();
    }

}
