/*
 * Implements IDebugProvider by forwarding each of its four methods to the matching static method
 * of DebugProviderDefaults, passing itself as the first argument and adding no behaviour of its
 * own.
 */
package com.meituan.sankuai.navisdk.shadow.util;

import android.app.Activity;
import android.content.Intent;

import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.DebugProviderDefaults;
import com.meituan.sankuai.navisdk.shadow.api.IDebugProvider;

/**
 * 空的Debug Provider 的实现
 */
public class EmptyDebugProvider implements IDebugProvider {
    @Override
    public void showFloatDebugView() {
        DebugProviderDefaults.showFloatDebugView(this);
    }

    @Override
    public void showDebugDialog(Activity mainActivity) {
        DebugProviderDefaults.showDebugDialog(this, mainActivity);
    }

    @Override
    public ApiClass.StartNaviParams checkNaviParamsForAPI(Intent naviIntent) {
        // Returns whatever DebugProviderDefaults produces for the intent, unchanged.
        return DebugProviderDefaults.checkNaviParamsForAPI(this, naviIntent);
    }

    @Override
    public void handleUIDebugActivityOnCreate(Activity uiDebugActivity) {
        DebugProviderDefaults.handleUIDebugActivityOnCreate(this, uiDebugActivity);
    }
}
