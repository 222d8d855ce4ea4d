/*
 * Callbacks through which an embedded synthesis engine reports one run: its start, each audio
 * chunk with time, rtf and end flag, completion with a success flag, and failure with code and
 * message.
 */
package com.meituan.ai.speech.fusetts.embed.engine

import androidx.annotation.Keep

import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig

/**
 * 内置合成引擎回调接口
 */
@Keep
interface IEmbedEngineListener {
    @Keep
    fun engineSynthesisComplete(ttsActualSynConfig: TTSActualSynConfig, success: Boolean)

    @Keep
    fun engineSynthesisFailed(ttsActualSynConfig: TTSActualSynConfig?, code: Int, message: String)

    @Keep
    fun engineSynthesisReceiveData(time: Int, data: ByteArray?, rtf: Double, isEnd: Boolean)

    @Keep
    fun engineSynthesisStart(ttsActualSynConfig: TTSActualSynConfig)
}
