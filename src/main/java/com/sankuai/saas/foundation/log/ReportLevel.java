/*
 * Source-retained int typedef for report levels, from REPORT_DEBUG (0) up to REPORT_TRACE (3);
 * ReportMessage defaults to debug, and ReportSession marks its own messages debug.
 */
package com.sankuai.saas.foundation.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * typedef for different report levels
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ReportLevel {
    int REPORT_DEBUG = 0;
    int REPORT_INFO = 1;
    int REPORT_IMPORT = 2;
    int REPORT_TRACE = 3;
}
