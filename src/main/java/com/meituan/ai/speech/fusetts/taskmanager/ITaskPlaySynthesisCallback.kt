package com.meituan.ai.speech.fusetts.taskmanager

import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig

/**
 * 播放回调接口
 */
interface ITaskPlaySynthesisCallback {
    /**
     * 合成失败
     * @param ttsConfig {@link TTSActualSynConfig}
     * @param code
     * @param msg
     */
    fun onSynthesisFailed(ttsConfig: TTSActualSynConfig, code: Int, msg: String)

    /**
     * 播放状态改变
     * @param ttsConfig {@link TTSActualSynConfig}
     * @param playing
     */
    fun onPlayingChanged(ttsConfig: TTSActualSynConfig, playing: Boolean)

    /**
     * 合成开启
     * @param ttsConfig {@link TTSActualSynConfig}
     */
    fun onSynthesisStarted(ttsConfig: TTSActualSynConfig)

    /**
     * 播放失败
     * @param ttsConfig {@link TTSActualSynConfig}
     * @param code
     * @param msg
     */
    fun onPlayFailed(ttsConfig: TTSActualSynConfig, code: Int, msg: String)

    /**
     * 播放开启
     * @param ttsConfig {@link TTSActualSynConfig}
     */
    fun onPlayStarted(ttsConfig: TTSActualSynConfig)

    /**
     * 播放暂停
     * @param ttsConfig {@link TTSActualSynConfig}
     */
    fun onPlayPaused(ttsConfig: TTSActualSynConfig)

    /**
     * 数据异常
     * @param ttsConfig {@link TTSActualSynConfig}
     * @param code
     * @param msg
     */
    fun onDataError(ttsConfig: TTSActualSynConfig, code: Int, msg: String)

    /**
     * 合成结束
     * @param ttsConfig {@link TTSActualSynConfig}
     */
    fun onSynthesisFinished(ttsConfig: TTSActualSynConfig)

    /**
     * 播放结束
     * @param ttsConfig {@link TTSActualSynConfig}
     */
    fun onPlayFinished(ttsConfig: TTSActualSynConfig)

    /**
     * 收到语音数据
     * @param ttsConfig {@link TTSActualSynConfig}
     */
    fun onVoiceDataReceived(ttsConfig: TTSActualSynConfig, data: ByteArray?, packageIndex: Int)

    /**
     * 合成取消
     * @param ttsConfig {@link TTSActualSynConfig}
     */
    fun onSynthesisCancelled(ttsConfig: TTSActualSynConfig)

    /**
     * 播放取消
     * @param ttsConfig {@link TTSActualSynConfig}
     */
    fun onPlayCancelled(ttsConfig: TTSActualSynConfig)

    /**
     * 播放恢复
     * @param ttsConfig {@link TTSActualSynConfig}
     */
    fun onPlayResumed(ttsConfig: TTSActualSynConfig)
}
