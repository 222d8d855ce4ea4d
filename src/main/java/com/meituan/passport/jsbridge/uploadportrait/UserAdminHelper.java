/*
 * Corrects the orientation of a photo on disk: it resolves a Uri to a file path, reads EXIF
 * orientation and dimensions, decodes a downsampled bitmap, rotates it and writes the result back
 * over the same file as JPEG. queryFilePath handles content Uris through a privacy-checked
 * resolver, and rotateBitmap returns null when memory runs out. Failures are logged and swallowed,
 * so callers get no result and the file is left as it was unless the write step itself was
 * reached.
 */
package com.meituan.passport.jsbridge.uploadportrait;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.MtContentResolver;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.passport.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;

public class UserAdminHelper {

    /**
     * 文件路径查询
     *
     * @param context APP上下文对象
     * @param uri     指定URI路径
     * @return 返回要查询的文件路径
     */
    private static String queryFilePath(Context context, Uri uri, @NonNull String bizName) {
        // Returns the first row's DATA column for the Uri; a null resolver, a null cursor or an
        // empty cursor all end as null, and the cursor is closed in every case.
        Cursor cursor = null;
        try {
            MtContentResolver resolver = Privacy.createContentResolver(context, bizName);
            if (resolver == null) {
                return null;
            }
            String[] projection = new String[]{MediaStore.Images.Media.DATA};
            cursor = resolver.query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            LogUtil.failIfDebugException(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 图片旋转
     *
     * @param sourceBitmap 输入的Bitmap对象
     * @param degree       旋转角度
     * @return 返回旋转后的Bitmap对象
     */
    private static Bitmap rotateBitmap(Bitmap sourceBitmap, float degree) {
        // Rotates through the Matrix; createBitmap with filtering recomputes the bounds, so a 90
        // or 270 degree turn swaps width and height.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap outputBitmap = null;
        try {
            outputBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            outputBitmap = null;
        }

        return outputBitmap;
    }

    /**
     * 图片压缩并且保存
     *
     * @param context        APP上下文对象
     * @param fileUri        指定裁剪图片URI路径
     * @param screenWidth    屏幕宽度
     * @param screenHeight    屏幕高度
     */
    public static void compressAndSaveImage(Context context, Uri fileUri, int screenWidth
            , int screenHeight, String bizKey) {
        if (fileUri == null) {
            return;
        }

        // For file Uris the path comes straight from the Uri, while content Uris must be looked up
        // through the resolver.
        String filePath = fileUri.getPath();

        if (ContentResolver.SCHEME_CONTENT.equals(fileUri.getScheme())) {
            filePath = queryFilePath(context, fileUri, bizKey);
        }

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        Bitmap bitmap = null;

        try {
            ExifInterface exif = new ExifInterface(filePath);
            int degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            int imageHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size is the smaller of the two image-to-five-screens ratios, with axes
            // swapped when the photo is stored sideways; e.g. a 4000×3000 image and a 400×300
            // screen give min(4000/2000, 3000/1500) = 2, while missing EXIF sizes of 0 give 0,
            // clamped to 1 below.
            if ((degree == ExifInterface.ORIENTATION_ROTATE_270 || degree == ExifInterface.ORIENTATION_ROTATE_90)) {
                options.inSampleSize = Math.min(imageHeight / (screenWidth * 5), imageWidth / (screenHeight * 5));
            } else {
                options.inSampleSize = Math.min(imageWidth / (screenWidth * 5), imageHeight / (screenHeight * 5));
            }
            options.inSampleSize = Math.max(options.inSampleSize, 1);

            Bitmap originalBitmap = BitmapFactory.decodeFile(filePath, options);

            // Only rotated orientations produce a bitmap; normal or unknown orientation leaves
            // bitmap null, so nothing is written back.
            switch (degree) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateBitmap(originalBitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateBitmap(originalBitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateBitmap(originalBitmap, 270);
                    break;
                default:
                    break;
            }
            // The decoded source is recycled whether or not rotation succeeded.
            originalBitmap.recycle();
        } catch (Throwable e) {
            LogUtil.failIfDebugException(e);
        }

        if (bitmap != null) {

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(filePath);
                // The original file is overwritten with JPEG data at quality 90.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                bitmap.recycle();
            } catch (Exception e1) {
                LogUtil.failIfDebugException(e1);
            } finally {
                // The stream is closed even when compress throws, and close errors are only
                // logged.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        LogUtil.failIfDebugException(e);
                    }
                }
            }
        }
    }
}
