// Stand-in for the API bridge's privacy permission guard: hands each privacy type (Locate.once, Camera, ...)
// to the privacy SDK's guard, which asks for the Android permissions it stands for (the per-scene policies are not here).
package com.meituan.msi.privacy.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.Privacy;

public class MsiPermissionGuard {

    public interface ICallback {
        void onResult(String scopeName, @NonNull String[] permissions, int[] grantResults, String denyReason);
    }

    /** As the privacy SDK's guard reads: a result above 0 is granted. */
    public static boolean hasPermission(Context context, String permission, String args) {
        return context != null && permission != null
                && Privacy.createPermissionGuard().checkPermission(context, permission, args) > 0;
    }

    public static boolean isPermissionGranted(Context context, String permission, String token) {
        return hasPermission(context, permission, token);
    }

    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the privacy SDK's guard for each privacy type in turn, over the activity; the callback
     * gets a grant result for each once all are answered.
     */
    public void requestPermissions(Activity activity, String[] permissions, String args, ICallback callback) {
        request(activity, permissions, args, new int[permissions.length], 0, callback);
    }

    private void request(Activity activity, String[] permissions, String args, int[] grantResults, int index, ICallback callback) {
        if (index == permissions.length) {
            callback.onResult(null, permissions, grantResults, isAllGranted(grantResults) ? null : "permission denied");
            return;
        }
        Privacy.createPermissionGuard().requestPermission(activity, permissions[index], args,
                (IPermissionMainCallback) (permission, code) -> {
                    grantResults[index] = code > 0 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                    request(activity, permissions, args, grantResults, index + 1, callback);
                });
    }
}
