/*
 * Rotates encoded image bytes by 90 degrees. It decodes them to a bitmap, draws that through a
 * rotation matrix with filtering, and re-encodes the result as JPEG at quality 75. Null is
 * returned when decoding or encoding fails.
 */
package com.meituan.android.edfu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * interfaces for image transform.
 */

public class ImageUtils {


    /**
     * rotate the image by 90 degrees.
     *
     * @param data takePicture data
     * @return JPEG image data after rotation, or null on failure
     */
    public static byte[] rotateImage(byte[] data) {
        Bitmap bitmap = null;
        // Empty input skips decoding and leaves the bitmap null.
        if (data.length != 0) {
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e) {
                bitmap = null;
            }
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap mBitmap = null;
        if (bitmap != null) {
            mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (mBitmap != null) {
            // The source bitmap is freed only once the rotated copy exists.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        byte[] result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // If mBitmap is null, this call throws, and the catch leaves the result null.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
            result = baos.toByteArray();
        } catch (Exception e) {

        }

        // The rotated bitmap is recycled only after its JPEG bytes have been copied into the
        // result array.
        if (mBitmap != null) {
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        }

        return result;
    }

}
