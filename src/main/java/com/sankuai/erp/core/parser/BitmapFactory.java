/*
 * Static entry point for bitmap work, delegating scaling, grayscale, pixel-array creation and box
 * and line drawing to one IFactory stored in a static field. setFactory must run first, because
 * every public method checks that field and throws IllegalStateException while it is null.
 * Rotation is computed here on a row-major int pixel array, and the result is rebuilt through
 * createFromPixels.
 */
package com.sankuai.erp.core.parser;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.LineStyle;
import com.sankuai.erp.core.bean.Rect;

public class BitmapFactory {

    private static IFactory factory;

    /**
     * The factory check comes before the scale test, so a scale of zero or less still throws when
     * no factory is set; with a factory set, such a scale returns the input unchanged.
     */
    public static IBitmap scale(IBitmap bitmap, int scale) {
        ensureInitialized();
        if (scale <= 0) {
            return bitmap;
        }
        return factory.scale(bitmap, scale);
    }

    private static void ensureInitialized() {
        if (null == factory) {
            throw new IllegalStateException("No ImageTool ！ You must onInit an ImageTools");
        }
    }

    public static IBitmap grayscale(IBitmap bitmap) {
        ensureInitialized();
        return factory.grayscale(bitmap);
    }

    public static IBitmap createFromPixels(final int width, final int height, final int[] pixels) {
        ensureInitialized();
        return factory.createFromPixels(width, height, pixels);
    }

    public static IBitmap createBox(final int width, final int height, final LineStyle style, final Rect rect, final boolean filled, final int thick) {
        ensureInitialized();
        return factory.createBox(width, height, style, rect, filled, thick);
    }

    public static IBitmap createLine(final int width, final int height, final int orientation, final LineStyle style) {
        ensureInitialized();
        return factory.createLine(width, height, orientation, style);
    }

    /**
     * 旋转, 只支持90、180、270度
     */
    public static IBitmap rotate(final int[] pixels, final int width, final int height, final float rotate) {
        // Angles are matched by exact float equality, so any other angle, or a null pixel array,
        // yields null. The pixels array must hold width*height entries.
        ensureInitialized();
        if (null == pixels) {
            return null;
        }
        IBitmap result;
        if (90F == rotate) {
            result = rotate90(pixels, width, height);
        } else if (180F == rotate) {
            result = rotate180(pixels, width, height);
        } else if (270F == rotate) {
            result = rotate270(pixels, width, height);
        } else {
            return null;
        }
        return result;
    }

    /**
     * Index i*width+j reads source row height-1-i, column width-1-j, so a b c / d e f becomes f e
     * d / c b a with the same dimensions.
     */
    private static IBitmap rotate180(final int[] pixels, final int width, final int height) {
        final int[] resultPixels = new int[width * height];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                resultPixels[i * width + j] = pixels[(height - i - 1) * width + width - j - 1];
            }
        }
        return BitmapFactory.createFromPixels(width, height, resultPixels);
    }

    /**
     * Result row i, column j reads source row j, column width-1-i, giving an image height wide and
     * width tall; a b c / d e f becomes c f / b e / a d.
     */
    private static IBitmap rotate270(final int[] pixels, final int width, final int height) {
        final int[] resultPixels = new int[width * height];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                resultPixels[i * height + j] = pixels[j * width + width - i - 1];
            }
        }
        return BitmapFactory.createFromPixels(height, width, resultPixels);
    }

    /**
     * Result row i, column j reads source row height-1-j, column i, with the same swapped
     * dimensions as rotate270; a b c / d e f becomes d a / e b / f c.
     */
    private static IBitmap rotate90(final int[] pixels, final int width, final int height) {
        final int[] resultPixels = new int[width * height];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                resultPixels[i * height + j] = pixels[(height - j - 1) * width + i];
            }
        }
        return BitmapFactory.createFromPixels(height, width, resultPixels);
    }


    public interface IFactory {
        IBitmap scale(IBitmap bitmap, int scale);

        IBitmap grayscale(IBitmap bitmap);

        IBitmap createFromPixels(final int width, final int height, final int[] pixels);

        IBitmap createBox(final int width, final int height, final LineStyle style, final Rect rect, final boolean filled, final int thick);

        IBitmap createLine(final int width, final int height, final int orientation, final LineStyle style);
    }

    /**
     * Replaces any earlier factory; passing null sends every later call back to the
     * IllegalStateException path.
     */
    public static void setFactory(IFactory factory) {
        BitmapFactory.factory = factory;
    }
}
