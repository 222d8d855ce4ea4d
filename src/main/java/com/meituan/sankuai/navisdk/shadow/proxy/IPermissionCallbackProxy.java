/*
 * Callback receiving a permission name and its result code from IPermissionGuardProxy.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

@Keep
public interface IPermissionCallbackProxy {
    void onResult(String permission, int code);
}
