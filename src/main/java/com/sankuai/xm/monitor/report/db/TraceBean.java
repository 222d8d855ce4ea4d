// The IM monitoring module's stored trace row.
package com.sankuai.xm.monitor.report.db;

public class TraceBean {
}
