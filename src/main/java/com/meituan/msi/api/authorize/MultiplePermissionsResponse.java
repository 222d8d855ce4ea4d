/*
 * Response listing each requested permission's name together with an integer grant status.
 */
package com.meituan.msi.api.authorize;

import com.meituan.msi.annotations.MsiSupport;

import java.util.List;

@MsiSupport
public class MultiplePermissionsResponse {
    public List<PermissionResult> result;

    public static class PermissionResult {
        public String permissionName;
        public int grantStatus;
    }
}
