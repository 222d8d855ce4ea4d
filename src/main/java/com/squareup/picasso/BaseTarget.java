package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Base for callback-style targets. Every callback is an empty no-op, so subclasses override only
 * what they need.
 */
public class BaseTarget {
  com.bumptech.glide.request.target.Target target;

  public void onPrepareLoad(Drawable placeHolderDrawable) {

  }

  /**
   * Callback when an image has been successfully loaded.
   */
  public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

  }

  /**
   * Callback indicating the image could not be successfully loaded.
   */
  public void onBitmapFailed(Exception e, Drawable errorDrawable) {

  }

  /**
   * Will not be notified of size changes.
   */
  public void getSize(SizeReadyCallback cb) {
    // Answers at once with Integer.MIN_VALUE for both width and height. No view is measured.
    cb.onSizeReady(Integer.MIN_VALUE, Integer.MIN_VALUE);
  }

  void setTarget(com.bumptech.glide.request.target.Target target) {
    this.target = target;
  }
}
