/*
 * A PicassoDrawable whose subclasses must expose the Bitmap they hold.
 */
package com.squareup.picasso;

import android.graphics.Bitmap;

public abstract class PicassoBitmapDrawable extends PicassoDrawable {
    public abstract Bitmap getBitmap();
}
