package com.dianping.video.util.photo;

import android.graphics.Bitmap;

/** A colour lookup filter for a photo: its lookup bitmap, and how strongly it is mixed in (0 to 1). */
public class CompositeFilterModel {
    public Bitmap filterBitmap;
    public float intensity;
}
