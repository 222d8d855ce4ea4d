// The IM SDK base module's runtime-permission checks: tells whether a permission is granted and, when asked to, requests it from the activity.
package com.sankuai.xm.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.lifecycle.LifecycleService;

public class PermissionUtils {

    private static final int REQUEST_CODE = 0x7e1;

    public static boolean checkCameraPermission(Activity activity, boolean request) {
        return check(activity, Manifest.permission.CAMERA, request);
    }

    public static boolean checkAudioPermission(Activity activity, boolean request) {
        return check(activity, Manifest.permission.RECORD_AUDIO, request);
    }

    /** Whether the app may record audio; without an activity there is none to ask from. */
    public static boolean hasRecordAudioPermission(Context context, boolean request) {
        if (context instanceof Activity) {
            return check((Activity) context, Manifest.permission.RECORD_AUDIO, request);
        }
        return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /** Asks the page in front for the permissions; the callback, if any, hears the answer. */
    public static void requestPermissions(String[] permissions, Callback<int[]> callback) {
        Activity activity = LifecycleService.getInstance().getTopActivity();
        if (activity == null) {
            if (callback != null) {
                callback.onFailure(-1, "no page to ask from");
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, REQUEST_CODE);
        }
    }

    public static boolean checkStoragePermission(Activity activity, boolean request) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, request);
    }

    private static boolean check(Activity activity, String permission, boolean request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (request) {
            activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
        }
        return false;
    }
}
