// Stand-in for the API bridge's privacy permission guard: checks and asks for Android runtime permissions
// (the privacy SDK's scene tokens and per-scene policies are not here).
package com.meituan.msi.privacy.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MsiPermissionGuard {
    private static final AtomicInteger REQUEST_CODES = new AtomicInteger(0x4d00);
    private static final Map<Integer, ICallback> PENDING = new ConcurrentHashMap<>();

    public interface ICallback {
        void onResult(String scopeName, @NonNull String[] permissions, int[] grantResults, String denyReason);
    }

    public static boolean hasPermission(Context context, String permission, String args) {
        return context != null && permission != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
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
     * Asks the system; the answer comes back through {@link #onRequestPermissionsResult}, which the
     * activity hands its result to.
     */
    public void requestPermissions(Activity activity, String[] permissions, String args, ICallback callback) {
        int requestCode = REQUEST_CODES.incrementAndGet() & 0xffff;
        PENDING.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        ICallback callback = PENDING.remove(requestCode);
        if (callback != null) {
            callback.onResult(null, permissions, grantResults,
                    isAllGranted(grantResults) ? null : "permission denied");
        }
    }
}
