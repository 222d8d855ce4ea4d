// The IM monitoring module's stored report row (the report server is not reachable here).
package com.sankuai.xm.monitor.report.db;

public class ReportBean {
    public String name;
    public String value;
    public long time;
    public String type;
    public String value1;
}
