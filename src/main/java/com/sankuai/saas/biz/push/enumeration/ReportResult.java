/*
 * Source-only codes for how a report upload ended; the values are not contiguous (1, 2, 3, 9), so
 * they must not be used as indices.
 */
package com.sankuai.saas.biz.push.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ReportResult {
    /**
     * 上报成功
     */
    int SUCCESS = 1;
    /**
     * 网络错误
     */
    int NET_ERROR = 2;
    /**
     * 停止重试
     */
    int STOP_RETRY = 3;
    /**
     * 原因未知
     */
    int UNKNOWN = 9;

}
