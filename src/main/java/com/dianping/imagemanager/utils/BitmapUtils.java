/*
 * Reads the EXIF orientation of an image from a file descriptor, a stream, a file path or an
 * in-memory byte array, and turns it into a clockwise rotation of 0, 90, 180 or 270 degrees. Each
 * entry point builds an ExifInterface and hands it to getRotationDegrees. Any Throwable while
 * reading is printed and reported as 0, so callers cannot tell "no rotation" from "unreadable".
 */
package com.dianping.imagemanager.utils;

import android.annotation.TargetApi;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * The FileDescriptor and InputStream constructors of ExifInterface exist from API level 24 on,
     * hence the annotation on this method and on the stream variant.
     */
    @TargetApi(24)
    public static int getOrientationFromFileDescriptor(
            FileDescriptor fileDescriptor) {
        try {
            ExifInterface exifInterface = new ExifInterface(fileDescriptor);
            return getRotationDegrees(exifInterface);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    @TargetApi(24)
    public static int getOrientationFromStream(InputStream inputStream) {
        try {
            ExifInterface exifInterface = new ExifInterface(inputStream);
            return getRotationDegrees(exifInterface);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getOrientationFromPath(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            return getRotationDegrees(exif);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Null input gives 0. The bytes are wrapped in a stream and go through
     * getOrientationFromStream, so this path shares that method's API-level requirement.
     */
    public static int getOrientationFromBytes(byte[] buffer) {
        if (buffer == null) {
            return 0;
        }
        ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
        int rotation = getOrientationFromStream(stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

    static int getRotationDegrees(ExifInterface exif) {
        if (exif == null) {
            return 0;
        }
        // A missing tag reads as ORIENTATION_NORMAL. That value, and any mirrored or transposed
        // value, fall to the default branch and give 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

}
