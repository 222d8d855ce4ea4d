/*
 * Returns a new random UUID string each time create is called.
 */
package com.sankuai.android.spawn.utils;

import java.util.UUID;

/**
 * 用于申请traceId返回
 */

public class RequestTraceIdCreator {
    public static String create() {
        return UUID.randomUUID().toString();
    }
}
