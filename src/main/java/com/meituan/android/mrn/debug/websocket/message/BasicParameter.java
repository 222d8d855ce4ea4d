package com.meituan.android.mrn.debug.websocket.message;

/**
 * Common contract for a metric reader that reports its current reading as a string.
 */
public interface BasicParameter {
    String getValue();
}
