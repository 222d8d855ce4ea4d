/*
 * Reports whether a named feature is supported, either from this class's fixed list or from the
 * bridge class loaded from the WebView class loader. The bridge method is called through Hack. The
 * bridge lookup runs once, guarded by double-checked locking on the volatile hasInit.
 * resetInitFlagForTest clears the flag so the next remote check repeats the lookup.
 */
package com.meituan.mtwebkit.internal;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.mtwebkit.MTWebView;

@Keep
public class MTWebViewFeatureList {
    private static final String CHROMIUM_FEATURE_LIST_BRIDGE =
            "com.meituan.mtwebview.chromium.common.MTWebKitFeatureListBridge";
    private static final String METHOD_CHECK_SELF_IF_SUPPORT = "checkSelfIfSupport";

    private static volatile boolean hasInit;
    private static volatile Hack classHack;


    public static boolean checkRemoteIfSupport(String featureName){
        try {
            if(!hasInit){
                synchronized (MTWebViewFeatureList.class) {
                    if(!hasInit){
                        try {
                            classHack = Hack.forName(CHROMIUM_FEATURE_LIST_BRIDGE,
                                    MTWebView.getWebViewClassLoader());
                        } finally {
                            // Set in finally so a lookup that throws is not retried; classHack
                            // then stays null and remote checks return false.
                            hasInit = true;
                        }
                    }
                }
            }

            // Boolean.TRUE.equals counts a null or non-Boolean result as unsupported; any
            // Throwable is printed and also yields false.
            if(classHack!=null && Boolean.TRUE.equals(classHack.method(METHOD_CHECK_SELF_IF_SUPPORT,Hack.arg(featureName,String.class)).invoke())){
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean checkSelfIfSupport(String featureName) {
        // Rejects null and empty names before the switch, which would throw on a null string.
        if(TextUtils.isEmpty(featureName)){
            return false;
        }
        switch (featureName) {
            case "feature_mtwebview_double_channel":
            case "feature_mtwebview_internal_export":
            case "feature_mtwebview_message_channel":
            case "feature_mtwebview_permission_request":
            case "feature_mtwebview_preload_switch":
            case "feature_start_chromium_report":
                return true;
            default:
                return false;
        }
    }

    public static void resetInitFlagForTest() {
        hasInit = false;
    }
}
