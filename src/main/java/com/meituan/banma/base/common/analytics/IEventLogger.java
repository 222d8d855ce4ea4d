/*
 * Contract for the analytics backend that EventLogger forwards to: several event shapes, a
 * tag-plus-parameters send, and activity start and stop callbacks. EventLogger calls it only after
 * a non-null instance is set.
 */
package com.meituan.banma.base.common.analytics;

import android.app.Activity;

import java.util.Map;

public interface IEventLogger {

    void logMapEvent(Object valuesBuilder, String eventId, Map<String, String> props);

    void logObjectEvent(Object valuesBuilder, String eventId, String activity, Map<String, Object> props);

    void logValuesEvent(Object valuesBuilder, String eventId, String activity, Map<String, Object> props);

    void logSimpleEvent(String eventId);

    void sendEvent(String tag, Map<String, String> params);

    void onActivityStart(final Activity activity);
    void onActivityStop(final Activity activity);

}
