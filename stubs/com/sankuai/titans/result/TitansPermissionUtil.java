// Stand-in for the web container's permission helper: a page permission type ("Locate.once") not yet granted is asked for
// over the page through the privacy SDK's permission guard, which prompts the system (543 when not granted); storage types
// are answered from the current grant state.
package com.sankuai.titans.result;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.Privacy;

public final class TitansPermissionUtil {

    public static final int ERROR_NO_PERMISSION = 543;

    private TitansPermissionUtil() {
    }

    public interface PermissionCallback {

        void onResult(boolean granted, int errorCode);
    }

    /**
     * @param type       the page's permission type, the privacy guard's permission id, e.g. "Locate.once"
     * @param sceneToken the privacy token of the page's scene
     * @param force      ask again after a refusal (the guard asks each time anyway)
     */
    public static void checkAndRequestPermission(Activity activity, String type, String sceneToken, boolean force,
                                                 PermissionCallback callback) {
        if (activity == null || type == null) {
            callback.onResult(false, ERROR_NO_PERMISSION);
            return;
        }
        IPermissionGuard guard = Privacy.createPermissionGuard();
        if (guard.checkPermission(activity, type, sceneToken) > 0) {
            callback.onResult(true, 0);
            return;
        }
        guard.requestPermission(activity, type, sceneToken, (IPermissionMainCallback) (permission, code) ->
                callback.onResult(code > 0, code > 0 ? 0 : ERROR_NO_PERMISSION));
    }

    /** The current grant of a page permission type ("Storage.read", "Storage.write"); it never prompts. */
    public static void checkSelfPermission(Activity activity, String type, String sceneToken,
                                           IRequestPermissionCallback callback) {
        String permission = "Storage.write".equals(type) ? Manifest.permission.WRITE_EXTERNAL_STORAGE
                : type != null && type.startsWith("Storage") ? Manifest.permission.READ_EXTERNAL_STORAGE : type;
        boolean granted = activity != null && permission != null
                && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        callback.onResult(granted, granted ? 0 : ERROR_NO_PERMISSION);
    }
}
