package com.meituan.android.httpdns;

/**
 * The device's connection as the resolver sees it.
 */
public enum NetState {
    NONE, WIFI, MOBILE, OTHER
}
