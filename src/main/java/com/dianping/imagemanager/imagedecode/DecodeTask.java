/*
 * Base type for decode sources such as a file, byte array, stream or content descriptor.
 * Subclasses supply bounds reading, bitmap decoding, raw bytes, type detection and EXIF
 * orientation. isValid reports an unusable source by setting errorCode, and subclass operations
 * may also record failures there. The image type is detected once and then cached, and rotation is
 * read from EXIF only when that type supports it. Static helpers turn an EXIF orientation tag into
 * degrees from a path, stream, descriptor or byte array.
 */
package com.dianping.imagemanager.imagedecode;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;

import com.dianping.imagemanager.utils.ImageTypeHelper;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public abstract class DecodeTask {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_BYTE_ARRAY = 1;
    public static final int TYPE_STREAM = 2;
    public static final int TYPE_FILE_DESCRIPTOR = 3;

    public static final int ERROR_EMPTY_SOURCE = 9000;
    public static final int ERROR_FILE_NOT_FOUND = 9001;
    public static final int ERROR_DECODE_FAILED = 9002;
    public static final int ERROR_UNKNOWN = 9999;

    /**
     * Holds one of the ERROR_ codes once isValid or a failing operation sets it, and stays 0 until
     * then.
     */
    public int errorCode;
    public int sourceType;
    /**
     * Stays null until getImageType first runs. A null result from detectImageType is not
     * remembered, so detection would run again on the next call.
     */
    private ImageTypeHelper.ImageType cachedImageType;

    /**
     * Every readOrientation overload catches any Throwable, including one from an unreadable
     * source, and returns 0, so callers never get an exception.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static int readOrientation(FileDescriptor fileDescriptor) {
        try {
            return orientationToDegrees(new ExifInterface(fileDescriptor));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static int readOrientation(InputStream is) {
        try {
            return orientationToDegrees(new ExifInterface(is));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static int readOrientation(String filePath) {
        try {
            return orientationToDegrees(new ExifInterface(filePath));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Null data gives 0. Otherwise the bytes are wrapped in a stream and read through the stream
     * overload.
     */
    public static int readOrientation(byte[] data) {
        if (data == null) return 0;
        InputStream is = new ByteArrayInputStream(data);
        int orientation = readOrientation(is);
        try {
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return orientation;
    }

    public abstract BitmapFactory.Options readBounds();

    protected abstract ImageTypeHelper.ImageType detectImageType();

    public final ImageTypeHelper.ImageType getImageType() {
        if (cachedImageType == null) {
            cachedImageType = detectImageType();
        }
        return cachedImageType;
    }

    /**
     * For types without EXIF support, the orientation read is skipped and the result is 0.
     */
    public final int getRotationDegrees() {
        return getImageType().supportsExif()
                ? getExifOrientation()
                : 0;
    }

    protected abstract int getExifOrientation();

    public abstract byte[] readBytes(boolean fullBytes);

    public abstract boolean isValid();

    static int orientationToDegrees(ExifInterface exif) {
        int result = 0;
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        // Only the three pure rotations map to degrees, for example ORIENTATION_ROTATE_90 gives
        // 90. A missing tag (which defaults to NORMAL), flips and transposes all give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                result = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                result = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                result = 270;
                break;
            default:
                result = 0;
        }
        return result;
    }

    public abstract Bitmap decodeBitmap(BitmapFactory.Options outOpts);
}
