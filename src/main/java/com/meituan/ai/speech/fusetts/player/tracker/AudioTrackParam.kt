/*
 * Holds the sample rate (default 16000) and an optional output device for
 * AudioTrackPlayer.initPlayerWithParam; toString prints only the sample rate.
 */
package com.meituan.ai.speech.fusetts.player.tracker

import android.media.AudioDeviceInfo

/**
 * 音频播放的参数
 *
 */
class AudioTrackParam {
    var sampleRate = 16000 // 音频采样率
        set(mSampleRate) {
            field = mSampleRate
        }

    var audioDeviceInfo: AudioDeviceInfo? = null // 音频设备

    override fun toString(): String {
        val result =
            """
            -----------AudioTrack配置信息-----------
            sampleRate=$sampleRate
            -----------END-------------------
        """.trimIndent()
        return result
    }
}
