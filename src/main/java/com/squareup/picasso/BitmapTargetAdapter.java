package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;

/**
 * Glide-side target that hands a loaded Bitmap, or the failure, to a {@link Target}, and forgets
 * the pairing once the request has ended.
 */
class BitmapTargetAdapter extends BaseTarget<Bitmap> implements LoadedFromReceiver {
    private final Target target;
    private Picasso.LoadedFrom loadedFrom = Picasso.LoadedFrom.NETWORK;

    BitmapTargetAdapter(Target target) {
        this.target = target;
    }

    @Override
    public void setLoadedFrom(Picasso.LoadedFrom from) {
        this.loadedFrom = from;
    }

    /**
     * The image's own size, unless the request was resized.
     */
    @Override
    public void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
        cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        target.onPrepareLoad(placeholder);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        Picasso.removeBitmapTarget(target, this);
        target.onBitmapFailed(errorDrawable);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
        Picasso.removeBitmapTarget(target, this);
        target.onBitmapLoaded(bitmap, loadedFrom);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        Picasso.removeBitmapTarget(target, this);
    }
}
