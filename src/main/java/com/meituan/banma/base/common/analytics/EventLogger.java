/*
 * Static front for analytics: every call forwards to the IEventLogger set by
 * CommonAgent.initialize and is silently dropped while none is set. logSimpleEvent and logEvent
 * also drop everything in debug mode. logEvent can first merge a shared map of common parameters
 * into the caller's parameters.
 */
package com.meituan.banma.base.common.analytics;

import android.app.Activity;

import com.meituan.banma.base.common.CommonAgent;

import java.util.Map;

public class EventLogger {
    private static Map<String, String> commonParams;
    private static IEventLogger eventLogger;


    private static void addCommonParams(Map<String, String> source) {
        if (commonParams != null && !commonParams.isEmpty()) {
            // Writes into the caller's map, so the caller sees the added entries afterwards.
            // Common values replace any of the caller's entries with the same keys.
            source.putAll(commonParams);
        }
    }

    public static void logValuesEvent(Object valuesBuilder, String eventId, String activity, Map<String, Object> values) {
        if (eventLogger != null) {
            eventLogger.logValuesEvent(valuesBuilder, eventId, activity, values);
        }
    }

    public static void logObjectEvent(Object valuesBuilder, String eventId, String activity, Map<String, Object> props) {
        if (eventLogger != null) {
            eventLogger.logObjectEvent(valuesBuilder, eventId, activity, props);
        }
    }

    public static void logMapEvent(Object topActivity, String eventId, Map<String, String> props) {
        if (eventLogger != null) {
            eventLogger.logMapEvent(topActivity, eventId, props);
        }
    }

    // 调试模式下不上报
    public static void logSimpleEvent(String eventId) {
        if (CommonAgent.isDebugMode()) {
            return;
        }
        if (eventLogger != null) {
            eventLogger.logSimpleEvent(eventId);
        }
    }

    // 调试模式下不上报
    public static void logEvent(boolean isAddCommonParams, String tag, Map<String, String> params) {
        // The debug check comes first, so in debug mode the params map is left unchanged.
        if (CommonAgent.isDebugMode()) {
            return;
        }
        if (eventLogger != null) {
            if (isAddCommonParams) {
                addCommonParams(params);
            }
            eventLogger.sendEvent(tag, params);
        }
    }

    public static void logEventWithParams(String tag, Map<String, String> params) {
        logEvent(true, tag, params);
    }

    public static void setCommonParams(Map<String, String> commonParams) {
        // Stored by reference, so later changes to the map show up in later events.
        EventLogger.commonParams = commonParams;
    }

    public static void setEventLogger(IEventLogger eventLogger) {
        EventLogger.eventLogger = eventLogger;
    }

    /**
     * Lifecycle callbacks are forwarded only once a logger is set; before that they do nothing.
     */
    public static void activityStart(Activity activity){
        if (eventLogger != null) {
            eventLogger.onActivityStart(activity);
        }
    }
    public static void activityStop(Activity activity){
        if (eventLogger != null) {
            eventLogger.onActivityStop(activity);
        }
    }

}
