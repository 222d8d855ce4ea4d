package com.meituan.android.mrn.privacy;

import com.facebook.react.modules.core.PermissionListener;

/**
 * Permission contract for activities in which every check and request also carries a useCase
 * string describing why the permission is used. It is passed alongside the usual permission, uid,
 * pid and request code arguments.
 */
public interface MRNPrivacyPermissionAwareActivity {

    /**
     * Check if the given permission is granted
     * @param permission Permission requested
     * @param useCase 当前使用权限的描述信息
     * @return true if it is permitted
     */
    boolean hasPermission(String permission, String useCase);

    /**
     * Request the given permissions
     * @param permissions
     *     The requested permissions
     * @param requestCode
     *     The app-specific request code to be sent in the callback when permission request finish
     * @param useCase
     *     当前使用权限的描述信息
     * @param listener
     *     A listener to get notified on permission result
     */
    void requestPermissions(String[] permissions, int requestCode, String useCase, PermissionListener listener);

    /**
     * Check if permission is granted or not
     *
     * @param permission Permission to check
     * @param useCase
     *         当前使用权限的描述信息
     * @return permission check result
     */
    int checkPermission(String permission, String useCase);

    /**
     * Check if given permission is granted to given uid or not
     *
     * @param permission Permission to check
     * @param uid        Uid of process to check
     * @param pid        Pid of process to check
     * @param useCase
     *         当前使用权限的描述信息
     * @return permission check result
     */
    int checkPermissionForUid(String permission, int uid, int pid, String useCase);
}
