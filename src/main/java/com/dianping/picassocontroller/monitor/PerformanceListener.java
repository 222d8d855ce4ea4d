package com.dianping.picassocontroller.monitor;

import java.util.HashMap;

/**
 * Receives one timing record per call, with extra string attributes in features.
 */
public interface PerformanceListener {
    /**
     * 上报耗时数据
     *
     * @param key       事件名
     * @param score     分值
     * @param duration  耗时
     * @param features  特征数据
     */
    void onPerformance(String key, long score, long duration, HashMap<String, String> features);
}
