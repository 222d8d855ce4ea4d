/*
 * Callback that receives peripheral events from EventReporter, each one in a single-element list.
 */
package com.sankuai.erp.peripheral.monitor;

import com.sankuai.ng.business.common.monitor.bean.peripheral.PeripheralInfo;

import java.util.List;

public interface ReporterChannel {

    void onPeripheralInfos(List<PeripheralInfo> pings);

}
