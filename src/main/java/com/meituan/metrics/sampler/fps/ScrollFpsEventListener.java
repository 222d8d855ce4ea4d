package com.meituan.metrics.sampler.fps;

/**
 * 滚动场景 fps 采集事件监听
 */
public interface ScrollFpsEventListener {
    /**
     * 滚动场景开始
     */
    void onScrollStart(String url);

    /**
     * 滚动场景结束
     */
    void onScrollEnd(String pageName, long duration, int frameCount);

    /**
     * 跨页面 FPS 平均得分回调
     */
    void onCrossPageFpsAverage(String pageName, long duration, int frameCount, double fps);
}
