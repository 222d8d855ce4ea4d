/*
 * Wraps an Android Bitmap behind the IBitmap interface so that shared image code can read and
 * write its pixels. Every accessor tolerates a null bitmap: size and pixel reads return 0, pixel
 * copies do nothing, and toBytes returns empty bytes.
 */
package com.sankuai.erp.print.v2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.utils.ByteUtil;

import java.nio.ByteBuffer;

public class AndroidBitmap implements IBitmap {

    private Bitmap bitmap;

    public AndroidBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public IBitmap decodeByteArray(byte[] bitmapBytes, int offset, int length) {
        // Replaces the wrapped bitmap in place and returns this. If decoding fails, BitmapFactory
        // returns null and the accessors fall back to their null results.
        bitmap = BitmapFactory.decodeByteArray(bitmapBytes, offset, length);
        return this;
    }

    @Override
    public int getHeight() {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getHeight();
    }

    @Override
    public int getPixel(int x, int y) {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getPixel(x, y);
    }

    @Override
    public void getPixels(int[] pixels, int offset, int stride, int x, int y, int width, int height) {
        if (bitmap == null) {
            return;
        }
        bitmap.getPixels(pixels, offset, stride, x, y, width, height);
    }

    @Override
    public int getWidth() {
        if (bitmap == null) {
            return 0;
        }
        return bitmap.getWidth();
    }

    @Override
    public void recycle() {
    }

    @Override
    public void setPixels(int[] pixels, int offset, int stride, int x, int y, int width, int height) {
        if (bitmap == null) {
            return;
        }
        bitmap.setPixels(pixels, offset, stride, x, y, width, height);
    }

    @Override
    public byte[] toBytes() {
        if (bitmap == null) {
            return ByteUtil.emptyBytes();
        }
        // The buffer holds raw pixels in the bitmap's own config and row layout, not an encoded
        // image. For example, a 10x10 ARGB_8888 bitmap yields 400 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
