/*
 * Holds two public mutable fields for the SDK version and channel, and two helpers. One helper
 * reflectively asks NaviViewUtil.checkWithoutNaviView whether a floating window should be shown on
 * a page. The other reads the current navigation type from the Navigator's common data.
 */
package com.meituan.sankuai.navisdk.utils;

import android.app.Activity;
import android.content.Context;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat.NaviViewUtil;
import com.sankuai.andytools.LogUtils;

import java.lang.reflect.Method;

public class NaviUtils {

    private static final String TAG = "NaviUtils";

    public static String sdkVersion;

    public static String sdkChannel;

    public static boolean shouldShowFloatingWindow(Context context) {
        boolean hasNavigation = false;
        try {
            // The target method takes an Activity, so a non-Activity context makes invoke throw.
            // The catch below logs that failure and the method returns false.
            Method method = NaviViewUtil.class.getDeclaredMethod("checkWithoutNaviView", Activity.class);
            // invoke is given a null receiver because the method is static. A null result would
            // fail on unboxing and is caught like any other error.
            hasNavigation = (boolean) method.invoke(null, context);
            LogUtils.logInfo(TAG, "checkShouldShowFloatingWindowOnPage() called with: activity = " +
                    "[" + context + "]方法的返回值为：" + hasNavigation);
        } catch (Exception e) {
            LogUtils.logWithThrowable(TAG, "checkShouldShowFloatingWindowOnPage" +
                    "() called with: activity = " +
                    "[" + context + "]", e);
        }
        return hasNavigation;
    }

    public static int getNaviType2() {
        return Navigator.getInstance().getCommonData().getNaviType();
    }
}
