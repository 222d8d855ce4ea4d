/*
 * Integer flags for a trace's report type; with source retention the annotation only marks int
 * values in source and is dropped after compilation.
 */
package com.sankuai.saas.foundation.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TraceType {

    /**
     * 自定义上报
     */
    int REPORT_TYPE_CUSTOMER = 0;

    /**
     * 页面
     */
    int REPORT_TYPE_PAGE = 1;

    /**
     * 启动
     */
    int REPORT_TYPE_LAUNCH = 2;
}
