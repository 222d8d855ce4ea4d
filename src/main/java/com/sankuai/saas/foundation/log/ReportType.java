package com.sankuai.saas.foundation.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * typedef for different report types
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ReportType {
    /**
     * 普通消息类型
     */
    int REPORT_TYPE_NORMAL = 0;

    /**
     * 报错消息类型
     */
    int REPORT_TYPE_ERROR = 1;
}
