package com.meituan.android.privacy.proxy;

import android.util.Log;

import com.meituan.android.privacy.interfaces.Privacy;

/**
 * Checks a privacy permission for a business and logs a refusal.
 */
final class PermissionHelperWithLog {

    /** Check against the current grant state (no rationale or request). */
    static final int DEFAULT_CHECK_MODE = 0;

    private static final String TAG = "PrivacyPermission";

    private PermissionHelperWithLog() {
    }

    static boolean checkPermission(String permissionId, String businessId, int mode) {
        int result = Privacy.createPermissionGuard().checkPermission(null, permissionId, businessId);
        if (result <= 0) {
            Log.w(TAG, permissionId + " not granted to " + businessId + " (" + result + ", mode " + mode + ")");
            return false;
        }
        return true;
    }
}
