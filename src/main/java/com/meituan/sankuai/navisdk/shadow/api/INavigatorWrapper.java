/*
 * Navigator wrapper: starts a navigation Activity from a URL, sets route data, reports a finished
 * drive and installs an optional route listener.
 */
package com.meituan.sankuai.navisdk.shadow.api;

import android.app.Activity;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

@Keep
public interface INavigatorWrapper {

    void startNaviActivity(Activity activity, String naviUrl);

    int setRouteData(String routeData);

    boolean onDriveReport(Activity activity, ApiClass.NaviResultData resultData);

    void setCalculateRouteListener(@Nullable ShadowNaviCalculateRouteListener listener);
}
