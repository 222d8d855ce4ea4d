package com.meituan.sankuai.navisdk.shadow.api;

import android.app.Activity;
import android.content.Intent;

import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

/**
 * What a debug provider does when no debug plugin is present: it shows nothing, and navigation
 * parameters pass through unchecked.
 */
public class DebugProviderDefaults {

    private DebugProviderDefaults() {
    }

    public static void showFloatDebugView(IDebugProvider provider) {
        LoganProxy.w("Shadow-MtNavi-" + IDebugProvider.TAG + " showFloatDebugView() without debug env", 3);
    }

    public static void showDebugDialog(IDebugProvider provider, Activity activity) {
        LoganProxy.w("Shadow-MtNavi-" + IDebugProvider.TAG + " showDebugDialog() without debug env", 3);
    }

    /**
     * No parameters are taken from the intent, so the caller keeps the ones it has.
     */
    public static ApiClass.StartNaviParams checkNaviParamsForAPI(IDebugProvider provider, Intent intent) {
        return null;
    }

    public static void handleUIDebugActivityOnCreate(IDebugProvider provider, Activity activity) {
        LoganProxy.w("Shadow-MtNavi-" + IDebugProvider.TAG + " handleUIDebugActivityOnCreate() without debug env", 3);
    }
}
