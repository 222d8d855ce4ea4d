/*
 * Data for one queued permission request. ActivityScopeRequests passes its permissionName,
 * sysPermission and callback to notifyCallback.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import com.meituan.android.privacy.interfaces.IPermissionCallback;

public class RequestPermissionInfo {
    public String sysPermission;
    public String requestTag;
    public String permissionName;
    public IPermissionCallback callback;

    /**
     * The parameters come in the order tag, name, system permission, callback, which differs from
     * the order of the fields.
     */
    public RequestPermissionInfo(String requestTag, String permissionName, String sysPermission, IPermissionCallback callback) {
        this.sysPermission = sysPermission;
        this.requestTag = requestTag;
        this.permissionName = permissionName;
        this.callback = callback;
    }
}
