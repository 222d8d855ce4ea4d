/*
 * Source-only annotation grouping the int codes MV, MC, ME and SC for LxReportType.
 */
package com.sankuai.saas.foundation.log.enumeration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LxReportType {
    int MV = 0x01;
    int MC = 0x02;
    int ME = 0x03;
    int SC = 0x0a;

}
