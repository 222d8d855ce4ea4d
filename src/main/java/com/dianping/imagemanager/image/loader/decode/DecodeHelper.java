package com.dianping.imagemanager.image.loader.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dianping.imagemanager.imagedecode.DecodeTask;
import com.dianping.imagemanager.utils.ImageTypeHelper;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;

/**
 * Decodes a static image from a task: sampled down by powers of two to fit maxWidth by maxHeight
 * (0 means no limit), turned upright by its EXIF orientation. width and height report the
 * upright size of the source.
 */
public class DecodeHelper {

    public static DownloadContent decode(DecodeTask task, ImageTypeHelper.ImageType imageType, String path,
                                         long maxWidth, long maxHeight, boolean hasAlpha, boolean isHighQuality) {
        if (!task.isValid()) {
            return new DownloadContent(task.errorCode).setPath(path);
        }
        BitmapFactory.Options bounds = task.readBounds();
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return new DownloadContent(DecodeTask.ERROR_DECODE_FAILED).setPath(path);
        }
        int rotation = task.getRotationDegrees();
        boolean swap = rotation == 90 || rotation == 270;
        int width = swap ? bounds.outHeight : bounds.outWidth;
        int height = swap ? bounds.outWidth : bounds.outHeight;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(width, height, maxWidth, maxHeight);
        options.inPreferredConfig = hasAlpha || isHighQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap;
        try {
            bitmap = task.decodeBitmap(options);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        if (bitmap == null) {
            return new DownloadContent(DecodeTask.ERROR_DECODE_FAILED).setPath(path);
        }
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        DownloadContent content = new DownloadContent(true, 0).setBitmap(bitmap).setImageType(imageType).setPath(path);
        content.width = width;
        content.height = height;
        return content;
    }

    /**
     * The largest power of two that keeps both sides at or above the limits, e.g. 4000x3000 into
     * 1000x1000 gives 2 (2000x1500), not 4 (1000x750 would fall below 1000 in height).
     */
    static int sampleSize(int width, int height, long maxWidth, long maxHeight) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }
}
