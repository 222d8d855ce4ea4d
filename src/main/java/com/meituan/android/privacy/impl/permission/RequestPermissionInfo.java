/*
 * Bundles one permission request into public mutable fields: the permission, its group, the
 * requesting tag and the callback that gets the result.
 */
package com.meituan.android.privacy.impl.permission;

import com.meituan.android.privacy.interfaces.IPermissionCallback;

/**
 * 请求权限信息-内部封装.
 */
public class RequestPermissionInfo {
    // 权限组
    public String permissionGroup;
    // 权限
    public String permission;
    // 请求方tag
    public String tag;
    // 权限请求结果回调
    public IPermissionCallback callback;

    /**
     * Parameters come in the order permission, tag, group, callback, not field order, so the group
     * goes third.
     */
    public RequestPermissionInfo(String permission, String tag, String permissionGroup, IPermissionCallback callback) {
        this.permissionGroup = permissionGroup;
        this.permission = permission;
        this.tag = tag;
        this.callback = callback;
    }
}
