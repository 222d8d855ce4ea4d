/*
 * Wraps an in-memory byte array as a decode source. Bounds, bitmap, image type and EXIF
 * orientation all come from the same array passed to the constructor.
 */
package com.dianping.imagemanager.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dianping.imagemanager.utils.BitmapUtils;
import com.dianping.imagemanager.utils.ImageTypeHelper;

public class ByteArrayDecodeTask extends DecodeTask {

    /**
     * The array is held by reference, so the task sees any later changes the caller makes to it.
     */
    public byte[] data;

    public ByteArrayDecodeTask(byte[] bs) {
        data = bs;
        this.sourceType = DecodeTask.TYPE_BYTE_ARRAY;
    }

    @Override
    public BitmapFactory.Options readBounds() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size and MIME type are filled into opts and no
        // pixels are allocated. This call and decodeBitmap both dereference data, so the task must
        // pass isValid first.
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        return opts;
    }

    @Override
    public boolean isValid() {
        if (data == null) {
            errorCode = ERROR_EMPTY_SOURCE;
            return false;
        }
        return true;
    }

    @Override
    public Bitmap decodeBitmap(BitmapFactory.Options outOpts) {
        return BitmapFactory.decodeByteArray(data, 0, data.length, outOpts);
    }

    @Override
    protected ImageTypeHelper.ImageType detectImageType() {
        return ImageTypeHelper.getTypeFromBytes(data);
    }

    /**
     * Always returns the whole array, whatever fullBytes says.
     */
    @Override
    public byte[] readBytes(boolean fullBytes) {
        return data;
    }

    @Override
    protected int getExifOrientation() {
        return BitmapUtils.getOrientationFromBytes(data);
    }
}
