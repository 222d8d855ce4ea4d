/*
 * Picks the report server base address: the test host when SaContext reports a beta build, the
 * production host otherwise.
 */
package com.sankuai.saas.foundation.log.businesslog.utils;

import com.sankuai.saas.common.util.SaContext;

public class BusinessUtils {
    public static String getReportDomain() {
        if (SaContext.isBeta()) {
            return "https://report-test.example";
        } else {
            return "https://report.example";
        }
    }
}
