package com.meituan.android.common.statistics.entity;

/**
 * The kind of an analytics event.
 */
public enum EventName {
    MGE, MPT, PAGE_VIEW, PAGE_DISAPPEAR, MODEL_VIEW, CLICK, QUIT
}
