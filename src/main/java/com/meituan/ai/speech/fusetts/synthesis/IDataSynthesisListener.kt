/*
 * Receives one synthesis request's events: start, each data packet with its index, end with a
 * completion flag, and errors.
 */
package com.meituan.ai.speech.fusetts.synthesis

interface IDataSynthesisListener {
    fun onSynthesisStart(ttsActualSynConfig: TTSActualSynConfig)

    fun onDataReceived(ttsActualSynConfig: TTSActualSynConfig, data: ByteArray?, pkgIndex: Int)

    fun onSynthesisEnd(ttsActualSynConfig: TTSActualSynConfig, isSynEnd: Boolean)

    fun onSynthesisError(ttsActualSynConfig: TTSActualSynConfig, code: Int, message: String)
}
