/*
 * Result listener whose default onSuccess and onFailure only write a warning line through
 * LoganProxy; callers subclass it and override these to react.
 */
package com.meituan.sankuai.navisdk.shadow.api;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

@Keep
public class IActionResultListener {
    private static final String TAG = "IActionResultListener";

    @Keep
    public void onSuccess() {
        LoganProxy.w("Shadow-MtNavi-" + TAG + " onSuccess() called", 3);
    }

    @Keep
    public void onFailure(String errorMsg) {
        LoganProxy.w("Shadow-MtNavi-" + TAG + " onFailure() called with: errorMsg = [" + errorMsg + "]", 3);
    }
}
