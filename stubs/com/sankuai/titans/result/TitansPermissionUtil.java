// Stand-in for the web container's permission helper: answers from the current grant state; it never prompts (543 when not granted).
package com.sankuai.titans.result;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public final class TitansPermissionUtil {

    public static final int ERROR_NO_PERMISSION = 543;

    private TitansPermissionUtil() {
    }

    public interface PermissionCallback {

        void onResult(boolean granted, int errorCode);
    }

    /**
     * @param type the page's permission type, e.g. "Locate.once"
     */
    public static void checkAndRequestPermission(Activity activity, String type, String sceneToken, boolean force,
                                                 PermissionCallback callback) {
        String permission = type != null && type.startsWith("Locate")
                ? Manifest.permission.ACCESS_FINE_LOCATION : type;
        boolean granted = activity != null && permission != null
                && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
        callback.onResult(granted, granted ? 0 : ERROR_NO_PERMISSION);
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
