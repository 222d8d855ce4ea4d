package com.meituan.passport.plugins;

import android.graphics.Bitmap;

import com.squareup.picasso.SizeReadyCallback;

/**
 * What an image download hands back: it asks the size the image is wanted at, then gives the
 * image scaled to fit it, or says the load failed.
 */
public abstract class ReSizeDownloadHook {

    /** Called first: cb is told the width and height the image is wanted at. */
    public abstract void onSizeReady(SizeReadyCallback cb);

    public abstract void onResourceReady(Bitmap bitmap);

    public abstract void onLoadFailed();
}
