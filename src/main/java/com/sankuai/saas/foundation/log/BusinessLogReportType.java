/*
 * Source-only annotation whose string constants mark reports as normal "1" or error "0".
 */
package com.sankuai.saas.foundation.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BusinessLogReportType {
    // 正常上报
    String REPORT_TYPE_NORMAL = "1";
    // 错误上报
    String REPORT_TYPE_ERROR = "0";
}
