/*
 * Int codes for the report type; CommonBusinessInfo.checkAvailable switches on BUSINESS and
 * DEFAULT, and any other code reaches its default branch.
 */
package com.sankuai.ng.business.common.monitor.bean;

@SuppressWarnings("unused")
public final class ReportType {

    private ReportType() {
    }

    public static final int DEFAULT = 0;

    public static final int BUSINESS = 1;

    public static final int UNKNOWN = -100;


}
