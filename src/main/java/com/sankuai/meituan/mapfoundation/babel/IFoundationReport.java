package com.sankuai.meituan.mapfoundation.babel;

/**
 * 上报log的回调接口
 */
public interface IFoundationReport {
    /**
     * 上报log
     * @param tag
     * @param code
     * @param message
     */
    void report(String tag, long code, String message);
}
