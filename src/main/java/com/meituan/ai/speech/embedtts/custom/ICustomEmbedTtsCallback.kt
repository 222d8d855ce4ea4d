/*
 * Declares the callbacks a client implements to learn about engine setup, synthesis results and
 * data, and playback from ready through buffering to stop, end or failure.
 */
package com.meituan.ai.speech.embedtts.custom

import androidx.annotation.Keep

@Keep
interface ICustomEmbedTtsCallback {

    @Keep
    fun onEngineInitComplete(success: Boolean, engineVersion: String)

    fun onSynthesiseSuccess(segmentId: String, status: Int, voiceData: ByteArray)

    fun onSynthesiseFailed(segmentId: String, code: Int, message: String)

    @Keep
    fun onEngineSynthesiseStart()

    @Keep
    fun onEngineSynthesiseComplete(success: Boolean)

    fun onReceivedSynthesisedData(voiceData: ByteArray?, pkgIndex: Int)

    fun onPlayReady()

    fun onPlayStart()

    fun onPlayBuffer()

    fun onPlayStop()

    fun onPlayFailed(code: Int, message: String)

    fun onPlayEnd()
}
