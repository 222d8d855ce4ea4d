package com.sankuai.xm.base.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * File helpers of the SDK's base module.
 */
public class FileUtils {
    /**
     * A folder under the device's shared storage: under the public directory of the given type, or
     * under the storage root when type is null.
     */
    public static File getPublicDirectory(String type, String child) {
        File root = type == null ? Environment.getExternalStorageDirectory()
                : Environment.getExternalStoragePublicDirectory(type);
        return new File(root, child);
    }

    /** The last part of a path or url, without its query. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A local file path as a file:// URI.
     */
    public static Uri pathToUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
