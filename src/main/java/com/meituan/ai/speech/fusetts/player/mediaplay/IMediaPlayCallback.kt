/*
 * Receives playback progress: start, buffering, completion, and failure or error with a code and
 * message.
 */
package com.meituan.ai.speech.fusetts.player.mediaplay

interface IMediaPlayCallback {
    fun onPlayStart()
    fun onPlayBuffer()
    fun onPlayComplete()
    fun onPlayFailed(code: Int, message: String)
    fun onPlayError(code: Int, message: String)
}
