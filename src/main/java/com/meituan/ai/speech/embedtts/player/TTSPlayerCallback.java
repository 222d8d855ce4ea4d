/*
 * Listener that play() hands to the manager's custom callback, covering synthesised data,
 * readiness, start, buffering, end, stop and failure with an error code.
 */
package com.meituan.ai.speech.embedtts.player;

import androidx.annotation.Keep;

@Keep
public interface TTSPlayerCallback {

    /**
     * 获得合成的语音数据的回调
     */
    void onDataSynthesised(byte[] data, int len);

    /**
     * 播放器进入播放状态，但是音频数据还没有真正执行play方法
     */
    void onReady();

    /**
     * 音频数据开始播放的回调
     */
    void onStart();

    /**
     * 语音播放缓冲
     */
    void onBuffer();

    /**
     * 播放结束的回调
     */
    void onEnd();

    /**
     * 播放停止的回调
     */
    void onStop();

    /**
     * 播放出错
     */
    void onFailed(int errCode, String errMsg);
}
