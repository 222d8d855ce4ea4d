/*
 * Logs out through the EPassport SDK with itself as the callback. Success resolves the promise
 * with errorCode 0 and an empty message, and failure rejects with code "-1" and the SDK's message.
 */
package com.sankuai.saas.biz.account.trantor.adapter;

import android.app.Activity;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.ILogoutCallback;
import com.sankuai.saas.biz.common.bridge.MRNPromise;
import com.sankuai.saas.common.util.SaContext;

public class EPassportAdaptor extends AbsEPassportAdapter implements ILogoutCallback {

    public EPassportAdaptor(Activity activity, MRNPromise promise) {
        super(activity, promise);
    }

    /**
     * Nothing to release here, since no presenter is held.
     */
    @Override
    public void destroy() {

    }

    public void logout() {
        EPassportSdkManager.logout(SaContext.getContext(), this);
    }

    @Override
    public void onSuccess() {
        resolveWithError(0, "");
    }

    @Override
    public void onError(String s) {
        onFailure(String.valueOf(-1), s);
    }
}
