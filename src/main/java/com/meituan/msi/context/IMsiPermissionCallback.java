/*
 * Receives the outcome of a permission request, with the grant results and a denial message.
 */
package com.meituan.msi.context;

public interface IMsiPermissionCallback {
    void onPermissionResult(String permission, String[] permissions, int[] grantResults, String permissionDeniedMessage);
}
