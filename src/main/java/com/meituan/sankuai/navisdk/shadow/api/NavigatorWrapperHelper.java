/*
 * Static helpers that take an INavigatorWrapper but never call it: startNaviActivity and
 * setCalculateRouteListener do nothing, setRouteData returns 0 and onDriveReport returns false.
 */
package com.meituan.sankuai.navisdk.shadow.api;

import android.app.Activity;

import androidx.annotation.Nullable;

public final class NavigatorWrapperHelper {

    public static void startNaviActivity(INavigatorWrapper iNavigatorWrapper, Activity activity, String naviUrl) {}

    public static int setRouteData(INavigatorWrapper iNavigatorWrapper, String routeData) {
        return 0;
    }

    public static boolean onDriveReport(
        INavigatorWrapper iNavigatorWrapper,
        Activity activity,
        ApiClass.NaviResultData resultData
    ) {
        return false;
    }

    public static void setCalculateRouteListener(
        INavigatorWrapper iNavigatorWrapper,
        @Nullable ShadowNaviCalculateRouteListener listener
    ) {}
}
