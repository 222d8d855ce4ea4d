package com.sankuai.meituan.retail.mrn.plugin.mrn.util;

import java.util.Arrays;
import java.util.List;

/**
 * Tells image files from others by their format (file extension).
 */
public class ImageUtils {

    private static final List<String> IMAGE_FORMATS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");

    public static boolean isImage(String fileFormat) {
        return fileFormat != null && IMAGE_FORMATS.contains(fileFormat.toLowerCase());
    }
}
