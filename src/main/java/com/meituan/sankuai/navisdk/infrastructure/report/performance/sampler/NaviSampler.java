package com.meituan.sankuai.navisdk.infrastructure.report.performance.sampler;

import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviEvent;
import com.meituan.sankuai.navisdk.infrastructure.report.performance.NaviPerfSampleManager;

/**定义采集类的基本行为*/
public interface NaviSampler {
    /**
     * 开始按配置进行采样指标
     *
     * @param event 采样指标 存储
     * @param config 采样配置
     */
    void sample(NaviEvent event, NaviPerfSampleManager.PerformanceConfig config);
}
