/*
 * Contract for statistics records: each record supplies the event id it is reported under.
 */
package com.sankuai.meituan.mapsdk.core.statistics;

public interface StatisticsEvent {

    String getEventId();

}
