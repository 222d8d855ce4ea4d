package com.squareup.picasso;

import android.graphics.Bitmap;

/**
 * Changes a loaded bitmap before it is shown or handed back.
 */
public interface Transformation {
    /**
     * Returns the changed bitmap; the source may be returned as it is.
     */
    Bitmap transform(Bitmap source);

    /**
     * A key unique to this transformation and its settings, used in cache keys.
     */
    String key();
}
