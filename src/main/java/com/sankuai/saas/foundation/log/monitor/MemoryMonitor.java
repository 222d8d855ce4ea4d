/*
 * Logs the app's current memory use on each report(): getValue() supplies the total PSS in
 * megabytes from DeviceUtils, and getTags() adds a memory_info detail string. Both are read fresh
 * on every call, and nothing is stored between calls.
 */
package com.sankuai.saas.foundation.log.monitor;

import com.sankuai.saas.common.util.DeviceUtils;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存监控
 *
 */
public class MemoryMonitor implements IPerformanceMonitor<Long> {

    @Override
    public void report() {
        // Scene, module and event are the constants all three monitors share, so their log entries
        // differ only by tags such as memory=used.
        BundlePlatform.getService(CodeLogService.class)
                .obtainMessage()
                .setScene(PerformanceMonitorServiceImpl.SCENE)
                .setModule(PerformanceMonitorServiceImpl.MODULE)
                .setEvent(PerformanceMonitorServiceImpl.EVENT)
                .setLevel(1)
                .setType(0)
                .putValues(getTags())
                .setReportValue(getValue())
                .report();
    }

    @Override
    public Long getValue() {
        return DeviceUtils.getTotalPssMb();
    }

    @Override
    public Map<String, Object> getTags() {
        Map<String, Object> map = new HashMap<>();
        map.put("memory", "used");
        map.put("memory_info", DeviceUtils.getMemoryDetail());
        return map;
    }
}
