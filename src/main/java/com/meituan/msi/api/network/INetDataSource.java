package com.meituan.msi.api.network;

/**
 * Each getter returns a double, and nothing here fixes a unit or a range.
 */
public interface INetDataSource {
    /**
     * 获取网络质量
     *
     * @return 网络质量
     */
    double getQuality();

    /**
     * 获取tcp RTT
     *
     * @return tcp RTT
     */
    double getTcpRtt();

    /**
     * 获取http RTT
     *
     * @return http RTT
     */
    double getHttpRtt();

    /**
     * 获取through RTT
     *
     * @return through RTT
     */
    double getThroughRtt();
}
