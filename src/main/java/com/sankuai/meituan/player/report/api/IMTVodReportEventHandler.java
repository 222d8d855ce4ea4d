/*
 * Callback contract for playback reporting. MTVodReportHandlerFactory holds one implementation,
 * and MTVodReportHandlerUtils forwards log messages to it. Most methods take a leading Object that
 * callers pass through unchanged, as those utilities do with their obj argument.
 */
package com.sankuai.meituan.player.report.api;

import android.os.Bundle;

import java.util.Map;

public interface IMTVodReportEventHandler {

    void onStart(Object object);

    void onStop(Object object);

    void onError(Object object, String bundle);

    void onEventBundle(Object object, Bundle bundle);

    void onStatusChanged(Object object, int statusCode, Map<String, Object> attrs);

    void onRelease(Object object);

    void onSetDataSource(Object object, Object dataSource);

    void onPrepare(Object object);

    void onExtraInfo(Object object, Map<String, String> extraInfo);

    void onTimeRecorded(Object object, String timeType, long timestamp);

    void onSwitchSource(Object object, Object dataSource);

    void onCustomEvent(String objectCode, String event, Object object);

    /**
     * MTVodReportHandlerUtils calls this with the message under REPORTER_LOG in the first map and
     * a fresh empty map second.
     */
    void onLog(Object object, Map<String, Object> immutableMap, Map<String, Object> map);

    void onPlayerBound(Object object, Object player);

    void onMessage(Object object, String message);

    void onAppBackground();

    void onAppForeground();

    /**
     * Takes the same map shape as onLog; reportDebugLog routes here instead.
     */
    void onReport(Object object, Map<String, Object> immutableMap, Map<String, Object> map);

    void onStateBundle(Object object, int stateCode, Bundle bundle);

    void onPlayerDestroyed(Object object);

    void onPlayerAttached(Object object, Object player);
}
