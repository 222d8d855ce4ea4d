package com.sankuai.meituan.kernel.net;

/**
 * RetryProcedure 获取默认配置值
 */
interface NvBuilderInjector {

    boolean isLogEnabled();

    /**
     * 重试开关，如果为 true（默认），则走当前重试逻辑；为 false，则走简单的重试逻辑
     */
    boolean isRetryEnabled();

    /**
     * 是否开启缓存
     */
    boolean isCacheEnabled();

    /**
     * Untyped extra values, so callers must agree on their order and types.
     */
    Object[] getExtraParams();
}
