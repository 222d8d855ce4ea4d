package com.meituan.android.common.statistics.entity;

/**
 * How soon an event is to be sent.
 */
public enum EventLevel {
    URGENT
}
