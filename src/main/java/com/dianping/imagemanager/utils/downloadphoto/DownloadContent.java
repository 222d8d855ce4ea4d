package com.dianping.imagemanager.utils.downloadphoto;

import android.graphics.Bitmap;

import com.dianping.imagemanager.utils.ImageTypeHelper;

/**
 * A load's result: a decoded bitmap (static images) or the file's bytes (GIF, animated WebP), its
 * size and type; or the error code of a failed load.
 */
public class DownloadContent {
    private final boolean success;
    private final int errorCode;
    private final int type;
    private Bitmap bitmap;
    private byte[] buffer;
    private ImageTypeHelper.ImageType imageType = ImageTypeHelper.ImageType.UNKNOWN;
    private String path;
    private int sourceType;
    public int width;
    public int height;

    public DownloadContent(int errorCode) {
        this.success = false;
        this.errorCode = errorCode;
        this.type = -1;
    }

    public DownloadContent(boolean success, int type) {
        this.success = success;
        this.errorCode = 0;
        this.type = type;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The bitmap when one was decoded, else the bytes.
     */
    public Object getImage() {
        return bitmap != null ? bitmap : buffer;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public DownloadContent setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public DownloadContent setBuffer(byte[] buffer) {
        this.buffer = buffer;
        return this;
    }

    public DownloadContent setImageType(ImageTypeHelper.ImageType imageType) {
        this.imageType = imageType;
        return this;
    }

    public DownloadContent setPath(String path) {
        this.path = path;
        return this;
    }

    public DownloadContent setSourceType(int sourceType) {
        this.sourceType = sourceType;
        return this;
    }
}
