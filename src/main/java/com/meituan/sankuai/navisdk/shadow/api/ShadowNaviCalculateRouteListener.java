package com.meituan.sankuai.navisdk.shadow.api;

import androidx.annotation.Keep;

/**
 * Route-planning callbacks for the shell, in plain types so that the shell and the plugin need
 * not share the navigator's result classes. The plugin wraps this listener in a navigator
 * listener once and keeps that wrapper in realCalculateRouteListener, so that adding and removing
 * the same listener reach the same wrapper.
 */
@Keep
public abstract class ShadowNaviCalculateRouteListener {

    public Object realCalculateRouteListener;

    public void onCalculateRouteStart(int type, int id) {
    }

    public abstract void onCalculateRouteSuccess(int sourceType, int status);

    public abstract void onCalculateRouteError(int sourceType, int status, ApiClass.NaviError naviError);
}
