/*
 * Adds a play-begin notification, carrying the synthesis config, to the inherited data-synthesis
 * listener callbacks.
 */
package com.meituan.ai.speech.fusetts.taskmanager

import com.meituan.ai.speech.fusetts.synthesis.IDataSynthesisListener
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig

/**
 * Implementers must also implement every inherited IDataSynthesisListener method.
 */
interface IPlaySynthesisVoiceCallback : IDataSynthesisListener {
    /**
     * 播放开启
     * @param ttsConfig {@link TTSActualSynConfig}
     */
    fun onPlayBegin(ttsConfig: TTSActualSynConfig)
}
