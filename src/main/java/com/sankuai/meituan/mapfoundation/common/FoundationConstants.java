/*
 * Shared sentinels: DEFAULT_CODE marks an unset monitor ID and DEFAULT_VALUE is the default
 * preToken for MapFoundation.init.
 */
package com.sankuai.meituan.mapfoundation.common;

/**
 * 常量类
 */
public class FoundationConstants {
    public static final int DEFAULT_CODE = -1000;
    public static final String DEFAULT_VALUE = "-1";
    public static final String REQUEST_TIME_KEY = "mt_lx_request_time";
}
