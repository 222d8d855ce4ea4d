package com.sankuai.xm.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sankuai.xm.base.EnvContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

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

    /**
     * Whether the file behind a path, a file:// URI or a content:// URI can be read.
     */
    public static boolean exists(String pathOrUri) {
        if (isContentUri(pathOrUri)) {
            try (InputStream in = openStream(pathOrUri)) {
                return in != null;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }
        return pathOrUri != null && toFile(pathOrUri).isFile();
    }

    public static boolean isFileExists(String pathOrUri) {
        return exists(pathOrUri);
    }

    /** The file's size in bytes; 0 when it can't be read. */
    public static long getFileSize(String pathOrUri) {
        if (isContentUri(pathOrUri)) {
            return queryLong(pathOrUri, MediaStore.MediaColumns.SIZE);
        }
        return pathOrUri == null ? 0 : toFile(pathOrUri).length();
    }

    /** When the file was last changed, in ms; 0 when it can't be read. */
    public static long getFileTime(String pathOrUri) {
        if (isContentUri(pathOrUri)) {
            return queryLong(pathOrUri, MediaStore.MediaColumns.DATE_MODIFIED) * 1000;
        }
        return pathOrUri == null ? 0 : toFile(pathOrUri).lastModified();
    }

    /** The file's type by its content (see {@link FileType}). */
    public static String getFileType(String pathOrUri) {
        return FileType.getFileType(pathOrUri);
    }

    /** A path as a file:// URI; a URI stays as it is. */
    public static String toUriString(String pathOrUri) {
        if (pathOrUri == null || pathOrUri.contains("://")) {
            return pathOrUri;
        }
        return Uri.fromFile(new File(pathOrUri)).toString();
    }

    /** dir and fileName joined into one path. */
    public static String buildPath(String dir, String fileName) {
        return dir == null ? fileName : new File(dir, fileName).getPath();
    }

    /** The MIME type of the file by its type, e.g. image/png; null when unknown. */
    public static String getMimeType(String pathOrUri) {
        String type = getFileType(pathOrUri);
        return type == null ? null : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase(java.util.Locale.ROOT));
    }

    /** The file's content, from a path, a file:// URI or a content:// URI; null when it can't be read. */
    static InputStream openStream(String pathOrUri) throws IOException {
        if (pathOrUri == null) {
            return null;
        }
        if (isContentUri(pathOrUri)) {
            Context context = EnvContext.getInstance().getContext();
            return context == null ? null : context.getContentResolver().openInputStream(Uri.parse(pathOrUri));
        }
        File file = toFile(pathOrUri);
        return file.isFile() ? new java.io.FileInputStream(file) : null;
    }

    private static boolean isContentUri(String pathOrUri) {
        return pathOrUri != null && pathOrUri.startsWith(ContentResolver.SCHEME_CONTENT + "://");
    }

    private static File toFile(String pathOrUri) {
        return pathOrUri.startsWith("file://") ? new File(Uri.parse(pathOrUri).getPath()) : new File(pathOrUri);
    }

    private static long queryLong(String uri, String column) {
        Context context = EnvContext.getInstance().getContext();
        if (context == null) {
            return 0;
        }
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uri), new String[]{column}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
