/*
 * Saves a bitmap as a JPEG in a "meituan" folder under the shared pictures directory, asks the
 * media scanner to index it, and tells the user the outcome. Both save methods run the same steps
 * in order: check storage, build a timestamped name, create the folder, write, broadcast the scan,
 * then show a message. They share the path that is computed once when the class loads.
 */
package com.meituan.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.sankuai.common.utils.FileUtils;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ImageStoreUtils {

    private static final String FILE_PREFIX = "meituan";
    private static final String FILE_SUFFIX = ".jpg";
    /**
     * Resolved at class initialization, so the path stays fixed for the life of the process.
     */
    private static final String PICTURE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
            + File.separator + FILE_PREFIX;

    /**
     * save bitmap as jpeg into the public pictures directory with snackbar notification
     */
    public static void saveBitmap(Activity activity, Bitmap bitmap) {

        if (!FileUtils.isExternalStorageAvailable()) {
            new SnackbarBuilder(activity, "无法保存, 请检查是否已插入sd卡", -1).show();
            return;
        }

        // The name is the prefix plus the hex epoch milliseconds, so time 255 gives
        // "meituan_ff.jpg". Two saves in the same millisecond get the same name, and the delete
        // below lets the later one replace the earlier.
        String filename = String.format("%s_%s%s", FILE_PREFIX, Long.toHexString(new Date().getTime()), FILE_SUFFIX);
        String destDir = PICTURE_DIR;
        // If the folder cannot be created, opening the stream throws and the catch shows the
        // failure message.
        if (!new File(destDir).exists()) {
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    FILE_PREFIX).mkdirs();
        }
        File file = new File(new File(destDir), filename);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Quality 90 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
            // The scan and the success message come only after the data is written and flushed, so
            // any exception skips both.
            notifyMediaScanner(file.getAbsolutePath(), activity);
            new SnackbarBuilder(activity, "图片保存成功", -1).show();
        } catch (Exception e) {
            new SnackbarBuilder(activity, "图片保存失败", -1).show();
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * save bitmap save with toast notification
     */
    @Deprecated
    public static void saveBitmapWithToast(Context context, Bitmap bitmap) {
        if (!FileUtils.isExternalStorageAvailable()) {
            Toast.makeText(context, "无法保存, 请检查是否已插入sd卡", Toast.LENGTH_SHORT).show();
            return;
        }

        String filename = String.format("%s_%s%s", FILE_PREFIX, Long.toHexString(new Date().getTime()), FILE_SUFFIX);
        String destDir = PICTURE_DIR;
        if (!new File(destDir).exists()) {
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    FILE_PREFIX).mkdirs();
        }
        File file = new File(new File(destDir), filename);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
            notifyMediaScanner(file.getAbsolutePath(), context);
            Toast.makeText(context, "图片保存成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "图片保存失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * notify media scanner scan new file.
     */
    public static void notifyMediaScanner(String filepath, Context context) {
        Uri uri = Uri.parse("file://" + filepath);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(scanFileIntent);
    }

    /**
     * check if is app's file.
     */
    public static boolean isAppImageFile(String scheme, String imageUrl) {
        // The last path segment of "a/b/meituan_ff.jpg" is "meituan_ff.jpg", which matches. A URL
        // with no slash gives lastIndexOf -1, so the whole string is tested.
        return scheme.equals(FILE_PREFIX) && imageUrl.substring(imageUrl.lastIndexOf('/') + 1).startsWith(String.format("%s_", FILE_PREFIX));
    }

}
