package com.meituan.sankuai.navisdk.infrastructure.log.netLog;

/**
 * The level of logging detail.
 */
public enum Level {

    /**
     * NONE makes LoggingInterceptor skip all logging. The Builder default is BASIC.
     */
    NONE,

    BASIC,

    HEADERS,

    BODY
}
