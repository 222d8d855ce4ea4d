/*
 * Callback with a permission name and result code, paired with IPermissionMainCallback inside
 * IPermissionGuardProxy.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

@Keep
public interface IPermissionMainCallbackProxy {
    void onResult(String permission, int code);
}
