package com.sankuai.xm.base.util;

import android.net.Uri;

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
