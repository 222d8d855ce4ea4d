package com.meituan.msi.api;

/**
 * An API whose needed system permissions depend on the call's parameters.
 */
public interface IMsiPermissionRequest {
    String[] getPermissions(String apiName, Object params);
}
