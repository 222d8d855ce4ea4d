/*
 * Monitor cache entry for a print job, keyed by job id. Duplicate detection compares driver fields
 * plus job status, rendering and transmit-size fields. Success reports are flagged for immediate
 * reporting, while network loss and RTT reports never are.
 */
package com.sankuai.erp.core.monitor;

import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.KeepThis;
import com.sankuai.ng.business.common.monitor.bean.peripheral.PrinterMonitorInfo;

/**
 * 用于缓存Job相关的Monitor信息
 */
@KeepThis
public class JobMonitorCacheInfo extends MonitorCacheInfo {
    /**
     * 判断是否重复
     *
     * @param monitorCacheInfo MonitorCacheInfo 监控存储信息
     * @return 是否存在重复
     */
    @Override
    boolean isDuplicate(MonitorCacheInfo monitorCacheInfo) {
        // A null argument, or one without monitor info, is not a duplicate. This entry's own info
        // must be non-null, because it is dereferenced without a check.
        if (monitorCacheInfo == null || monitorCacheInfo.getPrinterMonitorInfo() == null) {
            return false;
        }
        PrinterMonitorInfo info = monitorCacheInfo.getPrinterMonitorInfo();
        // Compares 24 fields, starting with the job id. Because transmit and rendering sizes are
        // included, two reports for the same job that differ only in byte counts are not
        // duplicates.
        return CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getJobId(), info.getJobId())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getAction(), info.getAction())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getJobType(), info.getJobType())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getJobStatus(), info.getJobStatus())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getRenderingType(), info.getRenderingType())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getRenderingDataType(), info.getRenderingDataType())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getRenderingDataSize(), info.getRenderingDataSize())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getTransmitDataSize(), info.getTransmitDataSize())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getType(), info.getType())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getPuid(), info.getPuid())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getName(), info.getName())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getBrand(), info.getBrand())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getModel(), info.getModel())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getManufacturer(), info.getManufacturer())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getSelectedBrand(), info.getSelectedBrand())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getSelectedModel(), info.getSelectedModel())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getDriverType(), info.getDriverType())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getFirmwareVersion(), info.getFirmwareVersion())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getCustomData(), info.getCustomData())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getModuleType(), info.getModuleType())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getLegacyType(), info.getLegacyType())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getResultCode(), info.getResultCode())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getErrMsg(), info.getErrMsg())
                && CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getDesc(), info.getDesc());
    }

    public JobMonitorCacheInfo(PrinterMonitorInfo printerMonitorInfo) {
        super(printerMonitorInfo);
    }

    /**
     * 获取Job所对应的jobId标识
     *
     * @return jobId唯一标识
     */
    @Override
    String getKey() {
        // Without monitor info the key is the empty string; otherwise it is the job id, so entries
        // for different jobs on one printer occupy separate map slots.
        return this.printerMonitorInfo == null ? "" : this.printerMonitorInfo.getJobId();
    }

    @Override
    boolean isLossAndRttImmediatelyReport() {
        // Job entries never take the immediate loss and RTT path; only driver entries do.
        return false;
    }

    @Override
    boolean isSuccessImmediatelyReport() {
        // Always true for jobs, the opposite of the driver subclass.
        return true;
    }
}
