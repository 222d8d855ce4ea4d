/*
 * Maps a URL to a MIME type by its file extension, defaulting to application/octet-stream, and
 * maps a MIME type back to an extension.
 */
package com.meituan.msi.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

public class MimeHelper {
    private static final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    public static String getMimeType(String url) {
        String mimeType = null;
        // Example: "a/b/photo.png" yields the extension "png", which maps to "image/png". An
        // unknown or missing extension falls back to the default.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (!TextUtils.isEmpty(extension)) {
            mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        }

        if (mimeType == null) {
            mimeType = DEFAULT_MIME_TYPE;
        }

        return mimeType;
    }

    public static String getExtension(@NonNull String mimeType) {
        // May return null when the MIME type has no known extension.
        return mimeTypeMap.getExtensionFromMimeType(mimeType);
    }
}
