/*
 * Builds intents that take a photo into a given file or crop one image file into another, with
 * each file turned into a URI by FileProviderUtil. capturePhoto first asks for the camera
 * permission group and launches the capture intent only after it is granted. A denial and a
 * missing camera app both show the same refusal toast, while cancel does nothing.
 */
package com.meituan.banma.base.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;

import com.meituan.banma.base.common.R;
import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.permission.Permission;
import com.meituan.banma.permission.PermissionInspector;
import com.meituan.banma.permission.PermissionResultListener;

import java.io.File;
import java.util.List;

public class CameraCaptureUtil {
    private static final String TAG = "CameraCaptureUtil";

    public static Intent createCropIntent(@NonNull Context context, @NonNull File src, @NonNull File dest) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(FileProviderUtil.getUri(context, src), "image/*");
        // Asks for a square 1:1 crop scaled to 450 by 450 pixels, written as JPEG to dest rather
        // than returned in the result, since return-data is false.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 450);
        intent.putExtra("outputY", 450);
        intent.putExtra("scale", true);
        intent.putExtra("output", FileProviderUtil.getUri(context, dest));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // Both grants are needed because the cropping app reads the src URI and writes the dest
        // URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Intent createCaptureIntent(@NonNull Context context, @NonNull File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo is written to this URI, so the caller reads the file itself instead of taking
        // image data from the result; the write grant lets the camera app write to it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProviderUtil.getUri(context, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static void capturePhoto(@NonNull final Activity activity, @NonNull final File file, final int requestCode) {
        PermissionInspector.with(activity).permission(Permission.Group.CAMERA).callback(new PermissionResultListener() {
            @Override
            public void onPermissionGranted(int i, @NonNull List<String> list) {
                Intent intent = createCaptureIntent(activity, file);
                try {
                    // The outcome comes back to the activity's onActivityResult under requestCode.
                    activity.startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException e) {
                    LogUtils.logError(TAG, Log.getStackTraceString(e));
                    BmToast.showResource(R.string.base_common_capture_refused);
                }
            }
            @Override
            public void onPermissionDenied(int i, @NonNull List<String> list) {
                BmToast.showResource(R.string.base_common_capture_refused);
            }

            @Override
            public void cancel() {
            }
        }).start();
    }

}
