/*
 * No-op base callback for adding a related account: onSuccess and onFailure both return false
 * until a subclass overrides them.
 */
package com.meituan.epassport.base.plugins.callbacks;

import com.meituan.epassport.base.network.model.TokenBaseModel;

public class EPassportAddRelatedAccountHook {
    public boolean onSuccess(TokenBaseModel tokenBaseModel) {
        return false;
    }

    public boolean onFailure(Throwable err) {
        return false;
    }
}
