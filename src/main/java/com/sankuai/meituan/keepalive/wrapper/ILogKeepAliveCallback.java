/*
 * Keep-alive callback plus onLog, taking a type and any number of strings.
 */
package com.sankuai.meituan.keepalive.wrapper;

public interface ILogKeepAliveCallback extends IKeepAliveCallback {

    /**
     * 保活log回调
     * 提供给外层进行埋点和日志记录
     */
    void onLog(String type, String... strings);
}
