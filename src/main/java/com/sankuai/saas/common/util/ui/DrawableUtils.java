/*
 * Turns a drawable resource id into a Bitmap by trying three decoders in a fixed order and keeping
 * the first non-null result. It uses the context from SaContext. Each decoder logs and returns
 * null on any exception, so a failure in one only moves on to the next. decodeBitmap returns null
 * when all three fail or when no context is available.
 */
package com.sankuai.saas.common.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;

/**
 * Drawable 工具类，依次尝试以图片、矢量图、普通 Drawable 的方式将资源解码为 Bitmap
 */
@SuppressWarnings("unused")
public final class DrawableUtils {

  private DrawableUtils() {
    throw new IllegalStateException("shouldn't init instance!");
  }

  @Nullable
  private static Bitmap decodeBitmapByImage(final Context context, @DrawableRes final int drawId) {
    try {
      // BitmapFactory returns null rather than throwing for resources it cannot read as an image,
      // such as vector XML, and that null is what hands them on to the vector decoder.
      return BitmapFactory.decodeResource(context.getResources(), drawId);
    } catch (Exception e) {
      SaLogger.warnWithThrowable("DrawableUtils", "decodeBitmapByImage exception", e);
    }
    return null;
  }

  @Nullable
  private static Bitmap decodeBitmapBySvg(final Context context, @DrawableRes final int drawId) {
    try {
      final VectorDrawableCompat vectorDrawable =
          VectorDrawableCompat.create(context.getResources(), drawId, null);
      if (vectorDrawable == null) return null;

      // A drawable whose intrinsic width or height is not positive makes createBitmap throw; the
      // catch below turns that into null.
      final Bitmap bitmap =
          Bitmap.createBitmap(
              vectorDrawable.getIntrinsicWidth(),
              vectorDrawable.getIntrinsicHeight(),
              Bitmap.Config.ARGB_8888);

      final Canvas canvas = new Canvas(bitmap);
      // Bounds match the bitmap, so the drawable fills it exactly at its intrinsic size.
      vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      vectorDrawable.draw(canvas);

      return bitmap;
    } catch (Exception e) {
      SaLogger.warnWithThrowable("DrawableUtils", "decodeBitmapBySvg exception", e);
    }
    return null;
  }

  @Nullable
  private static Bitmap decodeBitmapByDrawable(final Context context, @DrawableRes final int id) {
    try {
      // Last fallback for any other drawable type; the one-argument getDrawable resolves the
      // resource without a theme.
      final Drawable drawable = context.getResources().getDrawable(id);
      if (drawable == null) return null;

      final Bitmap bitmap =
          Bitmap.createBitmap(
              drawable.getIntrinsicWidth(),
              drawable.getIntrinsicHeight(),
              Bitmap.Config.ARGB_8888);
      final Canvas canvas = new Canvas(bitmap);

      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);

      return bitmap;
    } catch (Exception e) {
      SaLogger.warnWithThrowable("DrawableUtils", "decodeBitmapByDrawable exception", e);
    }
    return null;
  }

  @Nullable
  public static Bitmap decodeBitmap(@DrawableRes int drawId) {
    Context context = SaContext.getContext();
    if (context == null) return null;

    Bitmap bitmap = decodeBitmapByImage(context, drawId);
    if (bitmap == null) {
      bitmap = decodeBitmapBySvg(context, drawId);
    }
    if (bitmap == null) {
      bitmap = decodeBitmapByDrawable(context, drawId);
    }
    return bitmap;
  }
}
