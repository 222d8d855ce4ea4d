package com.sankuai.meituan.retail.mrn.plugin.mrn.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * A picked file is named by its path: a file path, or a content uri's text when the picker gives
 * one; each helper reads either kind.
 */
public class FileUtils {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return uri.toString();
    }

    public static ContentResolver getContentResolver(Context context) {
        return context.getContentResolver();
    }

    private static boolean isContent(String path) {
        return path != null && path.startsWith(ContentResolver.SCHEME_CONTENT + "://");
    }

    public static boolean canRead(String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (!isContent(path)) {
            File file = new File(path);
            return file.isFile() && file.canRead();
        }
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(path))) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** A readable file, named by a path the helpers here take. */
    public static boolean isFileLegal(String path, Context context) {
        return canRead(path, context);
    }

    public static long getFileSize(String path, Context context) {
        if (!isContent(path)) {
            return path == null ? 0 : new File(path).length();
        }
        String size = queryColumn(path, context, OpenableColumns.SIZE);
        try {
            return size == null ? 0 : Long.parseLong(size);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getFileName(String path, Context context) {
        if (!isContent(path)) {
            return path == null ? null : new File(path).getName();
        }
        String name = queryColumn(path, context, OpenableColumns.DISPLAY_NAME);
        return name != null ? name : Uri.parse(path).getLastPathSegment();
    }

    /** The file name's extension in lower case, or "" when it has none. */
    public static String getFileFormat(String path, Context context) {
        String name = getFileName(path, context);
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase();
    }

    /** Whether a readable file stands at the path (a file path or a content uri's text). */
    public static boolean isFileExist(String path, Context context) {
        return canRead(path, context);
    }

    /** A byte count for people: "512B", "1.5KB", "2.0MB", "1.1GB". */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(java.util.Locale.US, "%.1f%s", value, units[unit]);
    }

    /** The path of the downloaded file if it can be read there, else "". */
    public static String resolveLocalPath(String path, Context context) {
        return canRead(path, context) ? path : "";
    }

    /**
     * Renames the file at path so that it ends with the extension of the mime type; the new path,
     * or "" when the type has no extension or the rename fails.
     */
    public static String renameWithFormat(String path, String mimeType) {
        String extension = com.sankuai.meituan.retail.mrn.plugin.mrn.container.FilePreviewActivity.getExtensionForMime(mimeType);
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(extension)) {
            return "";
        }
        File target = new File(path + extension);
        return new File(path).renameTo(target) ? target.getAbsolutePath() : "";
    }

    /** Nothing is held between calls, so there is nothing to let go. */
    public static void release(Context context) {
    }

    private static String queryColumn(String path, Context context, String column) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(path), new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
