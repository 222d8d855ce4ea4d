/*
 * Contract for turning an event name and its parameters into a ReportBean.
 */
package com.sankuai.xm.monitor.report;

import com.sankuai.xm.monitor.report.db.ReportBean;

interface ReportHandler<KN,V> {

    ReportBean createBean(KN namekey, V param);
}
