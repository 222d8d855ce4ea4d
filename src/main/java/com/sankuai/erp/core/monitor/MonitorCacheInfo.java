/*
 * Base class for cached monitor reports, wrapping one PrinterMonitorInfo. Subclasses define the
 * map key, the duplicate test and the two immediate-report flags. The public accessors tolerate
 * missing info, returning 0 or "" and ignoring writes.
 */
package com.sankuai.erp.core.monitor;

import com.sankuai.erp.core.utils.KeepThis;
import com.sankuai.ng.business.common.monitor.bean.peripheral.PrinterMonitorInfo;

/**
 * 用于缓存Monitor信息的基类
 */
@KeepThis
public abstract class MonitorCacheInfo {
    /**
     * 判断是否重复
     *
     * @param monitorCacheInfo MonitorCacheInfo 监控存储信息
     * @return 是否存在重复
     */
    abstract boolean isDuplicate(MonitorCacheInfo monitorCacheInfo);

    /**
     * Can be null when constructed with null. The shown accessors guard against that case, but the
     * subclass duplicate tests do not.
     */
    protected PrinterMonitorInfo printerMonitorInfo;

    public MonitorCacheInfo(PrinterMonitorInfo printerMonitorInfo) {
        this.printerMonitorInfo = printerMonitorInfo;
    }

    /**
     * 获取缓存信息所对应的标识
     *
     * @return 标识
     */
    abstract String getKey();

    public PrinterMonitorInfo getPrinterMonitorInfo() {
        return this.printerMonitorInfo;
    }

    public int getPrintTimes() {
        return this.printerMonitorInfo == null ? 0 : this.printerMonitorInfo.getPrintTimes();
    }

    /**
     * With no info the count is dropped silently, and getPrintTimes keeps returning 0.
     */
    public void setPrintTimes(int printTimes) {
        if (this.printerMonitorInfo == null) {
            return;
        }
        this.printerMonitorInfo.setPrintTimes(printTimes);
    }

    public String getAction() {
        return this.printerMonitorInfo == null ? "" : this.printerMonitorInfo.getAction();
    }

    abstract boolean isLossAndRttImmediatelyReport();

    abstract boolean isSuccessImmediatelyReport();
}
