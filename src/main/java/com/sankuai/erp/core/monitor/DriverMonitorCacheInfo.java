/*
 * Monitor cache entry for a driver, keyed by puid. Two entries are duplicates when every
 * driver-describing field of their PrinterMonitorInfo matches null-safely; job-specific fields are
 * not compared. Only the network loss and RTT action is flagged for immediate reporting, and
 * success never is.
 */
package com.sankuai.erp.core.monitor;

import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.core.utils.KeepThis;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.ng.business.common.monitor.bean.peripheral.PeripheralActionEnum;
import com.sankuai.ng.business.common.monitor.bean.peripheral.PrinterMonitorInfo;

/**
 * 用于缓存Driver相关的Monitor信息
 */
@KeepThis
public class DriverMonitorCacheInfo extends MonitorCacheInfo {
    /**
     * 判断是否重复
     *
     * @param monitorCacheInfo MonitorCacheInfo 监控存储信息
     * @return 是否存在重复
     */
    @Override
    boolean isDuplicate(MonitorCacheInfo monitorCacheInfo) {
        // A null argument, or one without monitor info, is never a duplicate. This entry's own
        // info is dereferenced below without a check, so it must be non-null here.
        if (monitorCacheInfo == null || monitorCacheInfo.getPrinterMonitorInfo() == null) {
            return false;
        }
        PrinterMonitorInfo info = monitorCacheInfo.getPrinterMonitorInfo();
        // Compares 17 fields: action, type, identity, brand and model data, firmware, custom data,
        // module and legacy type, and result and error details. Job id, job type, rendering data
        // and transmit size are excluded, so reports from different jobs on the same driver can
        // count as duplicates.
        return CommonUtils.isEqualNullSafe(this.printerMonitorInfo.getAction(), info.getAction())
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

    public DriverMonitorCacheInfo(PrinterMonitorInfo printerMonitorInfo) {
        super(printerMonitorInfo);
    }

    /**
     * 获取Driver所对应的puid标识
     *
     * @return puid标识
     */
    @Override
    String getKey() {
        // Without monitor info the key is the empty string, so all such entries share one slot in
        // PrinterModuleMDCHelper's map.
        return this.printerMonitorInfo == null ? "" : this.printerMonitorInfo.getPuid();
    }

    @Override
    boolean isLossAndRttImmediatelyReport() {
        // True only when the action string equals the enum constant's name exactly; a null action
        // gives false through the null-safe comparison.
        return StringUtil.equalsNullSafe(PeripheralActionEnum.NETWORK_LOSS_AND_RTT.name(), this.printerMonitorInfo.getAction());
    }

    @Override
    boolean isSuccessImmediatelyReport() {
        return false;
    }
}
