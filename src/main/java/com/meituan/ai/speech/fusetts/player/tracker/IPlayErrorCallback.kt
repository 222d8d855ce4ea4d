/*
 * Reports player errors and playback failures, each as a code and a message.
 */
package com.meituan.ai.speech.fusetts.player.tracker

interface IPlayErrorCallback {
    fun onError(code: Int, message: String)
    fun onPlayFailed(code: Int, message: String)
}
