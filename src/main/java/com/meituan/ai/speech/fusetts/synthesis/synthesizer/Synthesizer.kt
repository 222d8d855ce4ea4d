package com.meituan.ai.speech.fusetts.synthesis.synthesizer

import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig

/**
 * 统一的合成器接口
 */
interface Synthesizer {

    /**
     * 开始合成
     * @param ttsActualSynConfig {@link TTSActualSynConfig}
     */
    fun startSynthesis(ttsActualSynConfig: TTSActualSynConfig)

    /**
     * 更新合成配置
     * @param ttsActualSynConfig {@link TTSActualSynConfig}
     */
    fun updateConfig(ttsActualSynConfig: TTSActualSynConfig?)

    /**
     * 释放资源
     */
    fun release()

    /**
     * 是否正在合成
     */
    fun isRunning(): Boolean
}
