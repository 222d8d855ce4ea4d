/*
 * Holds the reporting switch and a cap on uploads: maxReportCount reports within
 * reportTimesPanMinutes minutes.
 */
package com.sankuai.saas.foundation.log.businesslog.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class BusinessLogHornConfig implements Serializable {

    public boolean enableReport;

    /**
     * reportTimesPanMinutes 时间内可以上传的最大数量
     */
    public int maxReportCount;

    /**
     * 多少分钟（配合maxReportCount使用）
     */
    public long reportTimesPanMinutes;

    public BusinessLogHornConfig(boolean enableReport, int maxReportCount, long reportTimesPanMinutes) {
        this.enableReport = enableReport;
        this.maxReportCount = maxReportCount;
        this.reportTimesPanMinutes = reportTimesPanMinutes;
    }

    /**
     * Reporting enabled, with at most 10 reports per 2 minutes.
     */
    public static final BusinessLogHornConfig DEFAULT_BUSINESS_HORN_CONFIG = new BusinessLogHornConfig(true, 10, 2);
}
