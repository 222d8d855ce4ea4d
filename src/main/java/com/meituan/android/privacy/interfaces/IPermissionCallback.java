package com.meituan.android.privacy.interfaces;

/**
 * Receives the outcome of a permission check or request: the permission id and a result code
 * (2 granted; negative codes say why not, e.g. -4 denied, -7 denied with rationale, -8 unknown
 * permission, -10 refused in the system dialog).
 */
public interface IPermissionCallback {
    void onResult(String permissionId, int code);
}
