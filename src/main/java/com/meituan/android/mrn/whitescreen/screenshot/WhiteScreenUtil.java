/*
 * Captures a view as a reduced-size bitmap and tests whether a bitmap holds a single color. Both
 * capture methods can first search the view tree depth-first for a TextureView and take its
 * bitmap. Otherwise they render the whole view: drawViewBitmap draws onto a fresh RGB_565 canvas,
 * and getDrawingCacheBitmap reads the view's drawing cache. Either result has its size divided by
 * scale, and an OutOfMemoryError yields null. isSingleColor compares every pixel with the first
 * one.
 */
package com.meituan.android.mrn.whitescreen.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

public class WhiteScreenUtil {

    public static Bitmap drawViewBitmap(View view, boolean switchHardwareToSoftware, float scale) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            if (switchHardwareToSoftware && view instanceof ViewGroup) {
                LinkedList<View> viewList = new LinkedList<>();
                viewList.add(view);
                while (!viewList.isEmpty()) {
                    // removeLast makes the list act as a stack, so the search goes depth-first;
                    // children are pushed in index order, so the last child of a group is visited
                    // first.
                    View parent = viewList.removeLast();
                    if (parent instanceof TextureView) {
                        bitmap = ((TextureView) parent).getBitmap();
                        break;
                    } else if (parent instanceof ViewGroup) {
                        for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                            viewList.add(((ViewGroup) parent).getChildAt(i));
                        }
                    }
                }
            }
            if (bitmap == null) {
                // RGB_565 stores 2 bytes per pixel, so a 1080x1920 view takes 4,147,200 bytes,
                // half of what ARGB_8888 would need.
                bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
                view.draw(new Canvas(bitmap));
            }
            // Width and height are divided by scale and truncated. With scale 2, a 1080x1921
            // capture becomes 540x960, and no filtering is applied.
            return bitmap != null ? Bitmap
                    .createScaledBitmap(bitmap, (int) ((float) bitmap.getWidth() / scale),
                            (int) ((float) bitmap.getHeight() / scale), false) : null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            // Frees the full-size source, whether drawn or taken from a TextureView, after the
            // scaled copy has been created.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public static Bitmap getDrawingCacheBitmap(View view, boolean switchHardwareToSoftware, float scale) {
        if (view == null) {
            return null;
        }
        // The cache must be enabled for getDrawingCache to build it; the finally block disables
        // and destroys it on every path, including a caught OutOfMemoryError.
        view.setDrawingCacheEnabled(true);
        try {
            Bitmap bitmap = null;
            if (switchHardwareToSoftware && view instanceof ViewGroup) {
                LinkedList<View> viewList = new LinkedList<>();
                viewList.add(view);
                while (!viewList.isEmpty()) {
                    View parent = viewList.removeLast();
                    if (parent instanceof TextureView) {
                        bitmap = ((TextureView) parent).getBitmap();
                        break;
                    } else if (parent instanceof ViewGroup) {
                        for (int i = 0; i < ((ViewGroup) parent).getChildCount(); i++) {
                            viewList.add(((ViewGroup) parent).getChildAt(i));
                        }
                    }
                }
            }
            if (bitmap == null) {
                // This bitmap belongs to the view's cache and is destroyed in finally, so the
                // caller receives the scaled copy.
                bitmap = view.getDrawingCache();
            }
            return bitmap != null ? Bitmap
                    .createScaledBitmap(bitmap, (int) ((float) bitmap.getWidth() / scale),
                            (int) ((float) bitmap.getHeight() / scale), false) : null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
        }
    }

    /**
     * @return true if the bitmap is null or all its pixels have the same color; the bitmap is recycled in the latter case
     */
    public static boolean isSingleColor(Bitmap bitmap) {
        if (bitmap == null) {
            return true;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The array grows with the bitmap area: a 1000x1000 bitmap needs 1,000,000 ints, or
        // 4,000,000 bytes, allocated at once.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int color = pixels[0];
        for (int i = 1; i < pixels.length; i++) {
            if (color != pixels[i]) {
                return false;
            }
        }
        bitmap.recycle();
        return true;
    }
}
