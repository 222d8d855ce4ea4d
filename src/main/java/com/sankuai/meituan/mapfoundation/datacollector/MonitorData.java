/*
 * Tags and metric values for one DataCollector.reportMetric call; the maps are stored as given,
 * not copied.
 */
package com.sankuai.meituan.mapfoundation.datacollector;

import java.util.Map;

/**
 * 数据上报实体
 */
public final class MonitorData {
  Map<String, String> tags;
  Map<String, Float> metrics;

  public MonitorData(Map<String, String> tags, Map<String, Float> metrics) {
    this.tags = tags;
    this.metrics = metrics;
  }
}
