/*
 * Passes synthesis events straight to the task callback without buffering any audio, so each
 * packet reaches the callback as it arrives. End and error events run clearState before they are
 * forwarded.
 */
package com.meituan.ai.speech.fusetts.synthesis

import com.meituan.ai.speech.fusetts.taskmanager.ITaskSynthesisCallback

class SynthesisDataManagerNoCache : IDataSynthesisListener {
    private var callback: ITaskSynthesisCallback? = null
    override fun onSynthesisStart(ttsActualSynConfig: TTSActualSynConfig) {
        if (callback != null) {
            callback?.onSynthesisStart(ttsActualSynConfig)
        }
    }

    override fun onDataReceived(ttsActualSynConfig: TTSActualSynConfig, data: ByteArray?, pkgIndex: Int) {
        if (callback != null) {
            // The packet and its index are forwarded as received, including a null packet.
            callback?.onDataReceived(ttsActualSynConfig, data, pkgIndex)
        }
    }

    override fun onSynthesisEnd(ttsActualSynConfig: TTSActualSynConfig, isSynEnd: Boolean) {
        clearState()
        if (callback != null) {
            callback?.onSynthesisEnd(ttsActualSynConfig, isSynEnd = isSynEnd)
        }
    }

    override fun onSynthesisError(ttsActualSynConfig: TTSActualSynConfig, code: Int, message: String) {
        clearState()
        if (callback != null) {
            callback?.onSynthesisError(ttsActualSynConfig, code, message)
        }
    }

    /**
     * Replaces the single callback; passing null drops all later events.
     */
    fun setCallback(sessionId: String, callback: ITaskSynthesisCallback?) {
        this.callback = callback
    }

    fun reset(){
        clearState()
    }

    /**
     * 清理状态
     */
    private fun clearState() {

    }
}
