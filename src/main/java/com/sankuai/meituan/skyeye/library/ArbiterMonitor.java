package com.sankuai.meituan.skyeye.library;

import android.content.Context;
import android.os.Bundle;

import com.sankuai.meituan.router.event.LogEvent;

/**
 * Route monitor built by SkyeyeMonitorFactory: route log events, page hooks and jump errors.
 */
public interface ArbiterMonitor {

    void reportRouteEvent(LogEvent logEvent);

    void hookEvent(String pageName, String moment, boolean isBussinessConfigEnable);

    void onError(Context context, String url, Throwable error, Bundle bundle);
}
