package com.meituan.metrics.sampler.fps;

import com.meituan.metrics.sampler.MetricsSampler;

import java.util.Map;

/**
 * This is the sampler contract for scroll FPS and cross-page FPS. Pages are identified by the
 * pageName passed in.
 */
public interface MetricsFpsSampler extends MetricsSampler {


    /**
     * 开启监测页面滚动掉帧场景
     *
     * @param pageName 指定页面名
     */
    void startScrollFpsMonitor(String pageName);

    /**
     * 开启跨页面 fps 总样本采集
     *
     * @param pageName     指定页面名
     * @param customValues 自定义values
     */
    void startCrossPageFps(String pageName, Map<String, Object> customValues);

    /**
     * 监督列表页的横竖滚动FPS
     *
     * @param activity 目标页面
     */
    void watchScrollFps(Object activity);
}
