package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Holds a linked request target. Every callback here is an empty no-op for subclasses to override.
 */
public class BitmapImageViewTarget {

  com.bumptech.glide.request.target.Target target;

  public void onPrepareLoad(Drawable placeHolderDrawable) {

  }

  /**
   * Callback when an image has been successfully loaded.
   */
  public void onResourceReady(Bitmap bitmap) {

  }

  public void setBitmap(Bitmap bitmap) {

  }

  /**
   * Callback indicating the image could not be successfully loaded.
   */
  public void onLoadFailed(Exception e, Drawable errorDrawable) {

  }


  public void onLoadStarted(Drawable placeholder) {

  }


  public void onLoadCleared(Drawable placeholder) {
  }

  /**
   * Package-private, so only this package links the target.
   */
  void setTarget(com.bumptech.glide.request.target.Target target) {
    this.target = target;
  }
}
