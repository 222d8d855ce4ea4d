package com.sankuai.xm.base.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Image checks of the SDK's base module, by the file's type (see {@link FileType}).
 */
public class ImageUtils {
    private static final List<String> SUPPORTED = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");

    public static boolean isSupportedImage(String fileType) {
        return fileType != null && SUPPORTED.contains(fileType.toLowerCase(java.util.Locale.ROOT));
    }

    public static boolean isImage(Uri uri) {
        return uri != null && isSupportedImage(FileType.getFileType(uri.toString()));
    }

    /** Whether an image of this format (its file type, e.g. "gif") is animated. */
    public static boolean isGif(String format) {
        return "gif".equalsIgnoreCase(format);
    }

    /** The width of the image at the path or URI, 0 when it can't be read. */
    public static int getWidth(String pathOrUri) {
        return decodeBounds(pathOrUri).outWidth;
    }

    /** The height of the image at the path or URI, 0 when it can't be read. */
    public static int getHeight(String pathOrUri) {
        return decodeBounds(pathOrUri).outHeight;
    }

    /**
     * A width and height of the same shape as the image's that fits maxWidth (and maxHeight, where
     * it is above 0); a size that can't be read fills the width, square.
     */
    public static int[] scaleSize(int width, int height, int maxWidth, int maxHeight) {
        if (width <= 0 || height <= 0) {
            return new int[]{maxWidth, maxWidth};
        }
        float scale = (float) maxWidth / width;
        if (maxHeight > 0) {
            scale = Math.min(scale, (float) maxHeight / height);
        }
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }

    /** Tells the media store of a saved image (a file path or the content URI it was written to). */
    public static void notifyMediaScanner(Context context, String pathOrUri) {
        if (context == null || pathOrUri == null) {
            return;
        }
        Uri uri = pathOrUri.contains("://") ? Uri.parse(pathOrUri) : Uri.fromFile(new java.io.File(pathOrUri));
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    private static BitmapFactory.Options decodeBounds(String pathOrUri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = FileUtils.openStream(pathOrUri)) {
            if (in != null) {
                BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            options.outWidth = 0;
            options.outHeight = 0;
        }
        return options;
    }

    public static boolean isGif(Uri uri) {
        return uri != null && "gif".equals(FileType.getFileType(uri.toString()));
    }

    /**
     * Whether the file's type is among the media types, given as a list's text ("[png, gif]");
     * no types allow every file.
     */
    public static boolean matchesMediaType(String mediaTypes, Uri uri) {
        if (TextUtils.isEmpty(mediaTypes)) {
            return true;
        }
        String type = uri == null ? "" : FileType.getFileType(uri.toString());
        for (String allowed : mediaTypes.replace("[", "").replace("]", "").split(",")) {
            if (allowed.trim().equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }
}
