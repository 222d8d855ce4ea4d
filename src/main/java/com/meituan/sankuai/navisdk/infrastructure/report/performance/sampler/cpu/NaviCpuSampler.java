/*
 * Records one CPU snapshot into the event when CPU sampling is enabled, combining overall usage,
 * per-thread usage and the core count.
 */
package com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.cpu;

import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviEvent;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviPerfSampleManager;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler.NaviSampler;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;

/**统筹Cpu使用率和Cpu线程占用信息的采集。
 */

public class NaviCpuSampler implements NaviSampler {

    /**
     * Static, so every sampler instance shares one provider and therefore one set of
     * previous-reading state for the usage deltas.
     */
    private static final NaviCpuProvider cpuProvider = new NaviCpuProvider();

    @Override
    public void sample(NaviEvent event, NaviPerfSampleManager.PerformanceConfig config) {
        if (config == null || !config.cpuEnable) {
            return;
        }

        final double cpu = cpuProvider.getCpuUsage();

        // Skips failures (-1) and the zero that a delta reader returns on its first call, when it
        // only stores a baseline.
        if (cpu <= 0) {
            return;
        }

        NaviEvent.NaviCpuEvent cpuInfo = new NaviEvent.NaviCpuEvent();
        cpuInfo.cpu = cpu;
        cpuInfo.threads = cpuProvider.getCpuThreads();
        // 记录CPU核数
        cpuInfo.core = AppProxy.getNumOfCores();
        event.recordCpu(cpuInfo);
    }
}
