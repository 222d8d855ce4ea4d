package com.meituan.android.common.statistics.channel;

/**
 * Part of StatisticsChannel: the statistics channel's page-event calls (no file names one of its members).
 */
public interface PageEventChannel {
}
