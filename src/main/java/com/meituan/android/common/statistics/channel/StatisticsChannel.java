/*
 * Combines the public, event, page-event and model-event channel interfaces into one type.
 */
package com.meituan.android.common.statistics.channel;

public interface StatisticsChannel extends IPublicInterface, EventChannel, PageEventChannel, ModelEventChannel {
}
