/*
 * Converts between PNG bytes, bitmaps and drawables; drawables go through a bitmap in both
 * directions.
 */
package com.dianping.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Bitmaps and drawables to PNG bytes and back. Null in gives null out.
 */
public class ConvertUtils {

    public static Bitmap bytesToBitmap(byte[] bytes) {
        // An empty array returns null without decoding; bytes BitmapFactory cannot decode also
        // come back null.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Drawable bytesToDrawable(byte[] bytes) {
        Bitmap bitmap = bytesToBitmap(bytes);
        return bitmap == null ? null : new BitmapDrawable(null, bitmap);
    }

    public static byte[] drawableToBytes(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return bitmapToBytes(((BitmapDrawable) drawable).getBitmap());
        }
        // A drawable with no intrinsic size reports -1, for example a color drawable; clamping
        // gives a 1x1 bitmap so createBitmap is never given a size below 1.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these bounds after the call returns.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmapToBytes(bitmap);
    }
}
