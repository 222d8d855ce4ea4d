/*
 * Abstract PicassoDrawable for gifs, exposing the raw data, each frame's delay by index, the
 * current frame bitmap, and the frame and loop counts.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * A PicassoDrawable that contains gif.
 *
 */
public abstract class PicassoGifDrawable extends PicassoDrawable {

    public abstract byte[] getData();

    public abstract int getFrameDelay(int i);

    public abstract Bitmap getCurrentFrame();

    public abstract int getFrameCount();

    public abstract int getLoopCount();
}
