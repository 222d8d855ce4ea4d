/*
 * Defines public TTS option values, each set kept in a companion object inside a source-retained
 * annotation so that Android lint can flag arguments outside the listed values. checkSynthesisMode
 * accepts exactly the four SynthesisMode strings. With SOURCE retention the annotations leave
 * nothing in compiled code, so no runtime check enforces these sets beyond checkSynthesisMode.
 */
package com.meituan.ai.speech.fusetts.constant

import androidx.annotation.IntDef
import androidx.annotation.Keep
import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention

/**
 * TTS Constants
 */
@Keep
object TTSSettings {
    /**
     * Default values; "zh_CN" uses the language_REGION form.
     */
    const val defaultLanguage = "zh_CN"
    const val defaultVoiceName = "xiaoyu"

    /**
     * 合成模式检查
     *
     * @param synthesisMode 待检查的合成模式
     * @return true: 支持的模式(离线 + 在线)；false: 不支持的模式
     */
    internal fun checkSynthesisMode(synthesisMode: String): Boolean {
        // Plain string equality: "1" passes as online mode, while "4" or "" returns false.
        // SynthesisAPIType uses the same strings "0" to "3", so this check cannot tell which set a
        // value came from.
        return synthesisMode == SynthesisMode.TTS_SYNTHESIS_MODE_ONLINE ||
            synthesisMode == SynthesisMode.TTS_SYNTHESIS_MODE_OFFLINE ||
            synthesisMode == SynthesisMode.TTS_SYNTHESIS_MODE_PRE_ONLINE ||
            synthesisMode == SynthesisMode.TTS_SYNTHESIS_MODE_PRE_OFFLINE
    }

    /**
     * 合成接口类型
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(
        SynthesisAPIType.TTS_SYNTHESIS_API_TYPE_DEFAULT,
        SynthesisAPIType.TTS_SYNTHESIS_API_TYPE_NEW_API,
        SynthesisAPIType.TTS_SYNTHESIS_API_TYPE_PROXY,
        SynthesisAPIType.TTS_SYNTHESIS_API_TYPE_SEGMENT,
    )
    /**
     * The API types are strings, not ints, so they match only as exact text; "00" or " 0" is not
     * the default type.
     */
    annotation class SynthesisAPIType{
        companion object {
            const val TTS_SYNTHESIS_API_TYPE_DEFAULT = "0"
            const val TTS_SYNTHESIS_API_TYPE_NEW_API = "1"
            const val TTS_SYNTHESIS_API_TYPE_PROXY = "2"
            const val TTS_SYNTHESIS_API_TYPE_SEGMENT = "3"
        }
    }

    /**
     * Fuse网络模式
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        FuseNetMode.FUSE_NET_MODE_HIGH_SPEED_NETWORK,
        FuseNetMode.FUSE_NET_MODE_HIGH_SPEED_NETWORK_WIFI,
        FuseNetMode.FUSE_NET_MODE_NORMAL_NETWORK,
    )
    /**
     * Network modes are ints from 0 to 2; any other int is outside the set, but it still compiles
     * wherever lint is not run.
     */
    annotation class FuseNetMode{
        companion object {
            const val FUSE_NET_MODE_HIGH_SPEED_NETWORK = 0 // 高速网络
            const val FUSE_NET_MODE_HIGH_SPEED_NETWORK_WIFI = 1 // 只采用 WiFi 情况下的高速网络
            const val FUSE_NET_MODE_NORMAL_NETWORK = 2  // 普通网络
        }
    }

    /**
     * 音频采样率常量
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        SampleRate.SAMPLE_RATE_8000,
        SampleRate.SAMPLE_RATE_16000,
        SampleRate.SAMPLE_RATE_24000,
        SampleRate.SAMPLE_RATE_32000,
        SampleRate.SAMPLE_RATE_48000,
    )
    /**
     * The values are in hertz; only these five are listed, so lint flags a rate such as 44100.
     */
    annotation class SampleRate{
        companion object {
            const val SAMPLE_RATE_8000 = 8000
            const val SAMPLE_RATE_16000 = 16000
            const val SAMPLE_RATE_24000 = 24000
            const val SAMPLE_RATE_32000 = 32000
            const val SAMPLE_RATE_48000 = 48000
        }
    }

    /**
     * 输出音频格式
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(
        OutputAudioFormat.OUTPUT_AUDIO_FORMAT_PCM,
        OutputAudioFormat.OUTPUT_AUDIO_FORMAT_MP3,
    )
    /**
     * Matched as exact strings, so an uppercase "PCM" does not equal OUTPUT_AUDIO_FORMAT_PCM.
     */
    annotation class OutputAudioFormat{
        companion object {
            const val OUTPUT_AUDIO_FORMAT_PCM = "pcm"
            const val OUTPUT_AUDIO_FORMAT_MP3 = "mp3"
        }
    }

    /**
     * 任务模式常量
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        TaskMode.TTS_TASK_SYNTHESIS_AND_PLAY,
        TaskMode.TTS_TASK_ONLY_SYNTHESIS,
    )
    /**
     * Only two task modes exist: 0 means synthesis followed by playback, and 1 means synthesis
     * only.
     */
    annotation class TaskMode{
        companion object {
            const val TTS_TASK_SYNTHESIS_AND_PLAY = 0 // Synthesize speech data and play it
            const val TTS_TASK_ONLY_SYNTHESIS = 1 // Only synthesize speech data
        }
    }

    /**
     * 合成模式常量
     */
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(
        SynthesisMode.TTS_SYNTHESIS_MODE_PRE_ONLINE,
        SynthesisMode.TTS_SYNTHESIS_MODE_ONLINE,
        SynthesisMode.TTS_SYNTHESIS_MODE_PRE_OFFLINE,
        SynthesisMode.TTS_SYNTHESIS_MODE_OFFLINE,
    )
    /**
     * Online and offline each have a pre variant, and checkSynthesisMode treats all four as
     * supported.
     */
    annotation class SynthesisMode{
        companion object {
            const val TTS_SYNTHESIS_MODE_PRE_ONLINE = "0" // 预在线合成模式
            const val TTS_SYNTHESIS_MODE_ONLINE = "1" // 在线合成模式
            const val TTS_SYNTHESIS_MODE_PRE_OFFLINE = "2" // 预离线合成模式
            const val TTS_SYNTHESIS_MODE_OFFLINE = "3" // 离线合成模式
        }
    }
}
