package com.meituan.msi.api;

import com.meituan.msi.bean.MsiContext;

/**
 * An API that checks the host's permission before each call and names the system permissions
 * each of its methods needs.
 */
public interface IPermissionRequest {
    /**
     * False stops the call; the API answers the context itself.
     */
    boolean checkPermission(MsiContext context);

    String[] getPermissions(String apiName);
}
