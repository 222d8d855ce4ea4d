// Stand-in for ML Kit's input image: frame bytes or a bitmap with size, rotation and format.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {

    private final byte[] bytes;
    private final Bitmap bitmap;
    private final int width;
    private final int height;
    private final int rotationDegrees;
    private final int format;

    private InputImage(byte[] bytes, Bitmap bitmap, int width, int height, int rotationDegrees, int format) {
        this.bytes = bytes;
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.format = format;
    }

    /**
     * Nothing is checked here, while ML Kit throws IllegalArgumentException for rotations other
     * than 0, 90, 180 and 270 and for formats other than NV21 or YV12.
     */
    public static InputImage fromByteArray(byte[] bytes, int width, int height, int rotationDegrees, int format) {
        return new InputImage(bytes, null, width, height, rotationDegrees, format);
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(null, bitmap, bitmap.getWidth(), bitmap.getHeight(), rotationDegrees, -1);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public int getFormat() {
        return format;
    }

    public byte[] getByteArray() {
        return bytes;
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
