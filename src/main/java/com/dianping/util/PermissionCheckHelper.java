package com.dianping.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dianping.permission.PermissionRequestInfo;

/**
 * Runtime permission checks. A request is answered with the permissions' current grant states:
 * from an application context there is no activity to show the system dialog on.
 */
public class PermissionCheckHelper {

    public interface PermissionCallbackListener {
        /**
         * @param requestCode  the request's code
         * @param permissions  the permissions asked for
         * @param grantResults PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for each
         */
        void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults);
    }

    private static class InnerHolder {
        private static final PermissionCheckHelper INSTANCE = new PermissionCheckHelper();
    }

    private PermissionCheckHelper() {
    }

    public static PermissionCheckHelper instance() {
        return InnerHolder.INSTANCE;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(Context context, PermissionRequestInfo info) {
        if (info == null) {
            return;
        }
        String[] permissions = info.getRequestPermissions() == null ? new String[0] : info.getRequestPermissions();
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = isPermissionGranted(context, permissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        PermissionCallbackListener listener = info.getCallbackListener();
        if (listener != null) {
            listener.onPermissionCheckCallback(info.getRequestCode(), permissions, results);
        }
    }
}
