package com.dianping.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.Image;
import android.text.TextUtils;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Bitmap helpers for the camera and the template renderer: loading (sampled), cropping,
 * composing watermarks, and turning camera images into bytes.
 */
public class BitmapUtil {

    private BitmapUtil() {
    }

    /** Loads an image from the assets (fromAsset) or from a file path; null when it cannot be read. */
    public static Bitmap loadBitmap(Context context, String path, boolean fromAsset) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (fromAsset) {
            if (context == null) {
                return null;
            }
            try (InputStream inputStream = context.getAssets().open(path)) {
                return BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                UnifyCodeLog.logError("loadBitmap", CommonUtil.stackTraceToString(e));
                return null;
            }
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file sampled down by a power of two, so that it is not much larger than the
     * requested size and fits within maxWidth x maxHeight (a limit of 0 or less is ignored).
     */
    public static Bitmap decodeSampledBitmap(String path, int requestWidth, int requestHeight, int maxWidth, int maxHeight) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        while ((requestWidth > 0 && width / (sampleSize * 2) >= requestWidth
                && requestHeight > 0 && height / (sampleSize * 2) >= requestHeight)
                || (maxWidth > 0 && width / sampleSize > maxWidth)
                || (maxHeight > 0 && height / sampleSize > maxHeight)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            UnifyCodeLog.logError("decodeSampledBitmap", "OOM for " + path);
            return null;
        }
    }

    /**
     * The video's first frame, its centre width x height region; null when the video can't be read
     * with the token or has no frame.
     */
    public static Bitmap decodeVideoThumbnail(String videoPath, int width, int height, Context context, String token) {
        if (!VideoUtils.canReadPath(context, videoPath, token)) {
            return null;
        }
        return cropCenter(VideoUtils.extractFrameAt(context, videoPath, 0), width, height);
    }

    /** The centre width x height region of the bitmap (clamped to its size); null on failure. */
    public static Bitmap cropCenter(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        int cropWidth = Math.min(width, bitmap.getWidth());
        int cropHeight = Math.min(height, bitmap.getHeight());
        int left = (bitmap.getWidth() - cropWidth) / 2;
        int top = (bitmap.getHeight() - cropHeight) / 2;
        try {
            return Bitmap.createBitmap(bitmap, left, top, cropWidth, cropHeight);
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            UnifyCodeLog.logError("cropCenter", CommonUtil.stackTraceToString(e));
            return null;
        }
    }

    /**
     * The bitmap with the text drawn to its right, spacing px apart, both centred vertically. With
     * no text (or no bitmap) it gives what there is.
     */
    public static Bitmap appendTextBitmap(String text, int textSize, int textColor, Bitmap bitmap, int spacing) {
        if (TextUtils.isEmpty(text)) {
            return bitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int textWidth = (int) Math.ceil(paint.measureText(text));
        int textHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
        int bitmapWidth = bitmap != null ? bitmap.getWidth() : 0;
        int bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;
        int gap = bitmap != null ? spacing : 0;
        int width = bitmapWidth + gap + textWidth;
        int height = Math.max(bitmapHeight, textHeight);
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, (height - bitmapHeight) / 2f, null);
        }
        float baseline = (height - textHeight) / 2f - metrics.ascent;
        canvas.drawText(text, bitmapWidth + gap, baseline, paint);
        return result;
    }

    /** A transparent width x height bitmap with the given bitmap drawn at (left, top). */
    public static Bitmap composeOnBlank(int width, int height, int left, int top, Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        if (bitmap != null) {
            new Canvas(result).drawBitmap(bitmap, left, top, null);
        }
        return result;
    }

    /**
     * The image's bytes: a JPEG image's data as is; a YUV_420_888 frame as NV21 (Y plane, then
     * interleaved V and U), the layout preview callbacks deliver.
     */
    public static byte[] imageToByteArray(Image image) {
        if (image == null) {
            return null;
        }
        Image.Plane[] planes = image.getPlanes();
        if (image.getFormat() == ImageFormat.JPEG) {
            ByteBuffer buffer = planes[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            return data;
        }
        Rect crop = image.getCropRect();
        int width = crop.width();
        int height = crop.height();
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Y plane.
        int position = 0;
        ByteBuffer yBuffer = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        for (int row = 0; row < height; row++) {
            int rowStart = (crop.top + row) * yRowStride + crop.left * yPixelStride;
            for (int col = 0; col < width; col++) {
                nv21[position++] = yBuffer.get(rowStart + col * yPixelStride);
            }
        }
        // Chroma planes, subsampled by 2 in both directions: V then U for each sample.
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            int rowStart = (crop.top / 2 + row) * uvRowStride + (crop.left / 2) * uvPixelStride;
            for (int col = 0; col < width / 2; col++) {
                int index = rowStart + col * uvPixelStride;
                nv21[position++] = vBuffer.get(index);
                nv21[position++] = uBuffer.get(index);
            }
        }
        return nv21;
    }
}
