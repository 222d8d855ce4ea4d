/*
 * Splits metrics into uplink and downlink message statistics.
 */
package com.dianping.sdk.pike.metrics;

/**
 * 统计信息类型分为消息上行链路统计信息和下行链路的统计信息
 */
public enum PikeMetricsType {
    UpLinkMessage, DownLinkMessage
}
