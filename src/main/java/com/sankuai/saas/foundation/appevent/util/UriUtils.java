/*
 * Resolves a Uri to a file system path. getFilePathByUri returns file-scheme paths directly and
 * sends content URIs to one of two strategies by SDK level: from Android Q the content is copied
 * into the app's cache directory and the copy's path is returned, while older releases map
 * document and media URIs to their _data column through getDataColumn or, for primary external
 * storage, to a path under the external storage directory. A null result means no path was found.
 */
package com.sankuai.saas.foundation.appevent.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UriUtils {
    private static final String SCENE = "AppEvent";
    private static final String MODULE = "UriUtils";
    private static final String TAG = "UriUtils";

    /**
     * A Uri whose scheme is null, or neither content nor file, gives null.
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return getRealPathFromUriAboveApi29(context, uri);
            } else {
                return getRealPathFromUriAboveApi19(context, uri);
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    @TargetApi(19)
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String pathUri = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // A media document id has the form type:id, so "image:42" queries the row with _id
                // 42 in the external Images table; types other than image, video and audio leave
                // contentUri null.
                String type = docId.split(":")[0];
                String selection = "_id=?";
                String[] selectionArgs = new String[]{docId.split(":")[1]};
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                pathUri = getDataColumn(context, contentUri, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) {
                try {
                    // The downloads document id must be numeric to be appended as a row id;
                    // otherwise the failure is logged and pathUri stays null.
                    pathUri = getDataColumn(context,
                            ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                    Long.valueOf(docId)), null, null);
                } catch (NumberFormatException e) {
                    SaLogger.warnWithThrowable(TAG, "downloads document id is not numeric", e);
                }
            } else if (isExternalStorageDocument(uri)) {
                // "primary:DCIM/a.jpg" becomes the external storage directory plus "/DCIM/a.jpg";
                // other volume ids leave the result null.
                final String[] split = DocumentsContract.getDocumentId(uri).split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    pathUri = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else {
                SaLogger.error("appevent", "路径错误");
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Content URIs that are not documents are looked up directly in their _data column.
            pathUri = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            pathUri = uri.getPath();
        }
        return pathUri;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private static String getRealPathFromUriAboveApi29(Context context, Uri uri) {
        String pathUri = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String name = cursor.getString(cursor.getColumnIndex("_display_name"));
            InputStream fis = null;
            FileOutputStream fos = null;
            try {
                File cacheDir = context.getCacheDir();
                mkDir(cacheDir); // 目录不存在时，创建目录
                File tempFileDir = new File(cacheDir, "tempFiles"); // 声明目录为缓存目录/tempFiles
                mkDir(tempFileDir); // 目录不存在时，创建目录
                fis = contentResolver.openInputStream(uri);
                // 只取文件名部分，避免显示名中的路径跳出缓存目录
                File tempFile = new File(tempFileDir, new File(name).getName()); // 在缓存目录下创建文件
                // FileOutputStream truncates an existing file, so two URIs with the same display
                // name share one temp file and the later copy replaces the earlier one.
                fos = new FileOutputStream(tempFile);
                FileUtils.copy(fis, fos);
                tempFile.deleteOnExit();
                pathUri = tempFile.getAbsolutePath();
            } catch (IOException e) {
                // The IOException is reported through CodeLogService and pathUri stays null; both
                // streams are still closed in finally.
                BundlePlatform.getService(CodeLogService.class)
                        .obtainMessage()
                        .setScene(SCENE)
                        .setModule(MODULE)
                        .setEvent("getRealPathFromUriAboveApi29")
                        .setTitle("getRealPathFromUriAboveApi29")
                        .setType(1)
                        .setLevel(2)
                        .setThrowable(e)
                        .report();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        SaLogger.errorWithThrowable(TAG, "close fis failed when call getRealPathFromUriAboveApi29", e);
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        SaLogger.errorWithThrowable(TAG, "close fos failed when call getRealPathFromUriAboveApi29", e);
                    }
                }
            }
        }
        // The cursor is closed here whether or not it had a row.
        if (cursor != null) {
            cursor.close();
        }
        return pathUri;
    }

    /**
     * Creates the directory and any missing parents; a null file or an existing directory is left
     * alone.
     */
    private static void mkDir(File file) {
        if (file != null) {
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Queries only the _data column and returns its value from the first row; no row, a missing
     * column or any exception gives null, and the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
            String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            SaLogger.warnWithThrowable(TAG,"getDataColumn exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Each of these checks compares the authority with a system documents provider exactly; a null
     * authority gives false.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
