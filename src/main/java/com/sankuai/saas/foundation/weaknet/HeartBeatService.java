package com.sankuai.saas.foundation.weaknet;

import rx.Observable;

/**
 * 弱网心跳检测，根据心跳请求的结果判断网络状况
 */
public interface HeartBeatService {
    /**
     * 开始弱网心跳检测
     * @param url 检查网络状况的接口
     * @param time 检查网络状况的时间间隔 (ms)
     */
    void startHeartBeat(String url, int enableSync, long time);

    void stopHeartBeat();

    /**
     * Emits the network status derived from heartbeat results.
     */
    Observable<Integer> observeNetStatus();
}
