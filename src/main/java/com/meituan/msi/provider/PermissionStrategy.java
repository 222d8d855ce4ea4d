package com.meituan.msi.provider;

/**
 * Returns the check result; failure text goes into the caller's errorMessage builder.
 */
public interface PermissionStrategy {

    /**
     * 权限检查
     *
     * @param permissions 权限组
     * @param errorMessage 错误消息
     */
    boolean checkPermission(String[] permissions, String apiName, StringBuilder errorMessage);

}
