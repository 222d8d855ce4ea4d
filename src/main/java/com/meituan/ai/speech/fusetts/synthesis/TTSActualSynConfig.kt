/*
 * Holds the whole mutable state of one synthesis request: the request parameters (text,
 * credentials, voice, speed, volume and audio format), progress flags that change while synthesis
 * runs, listener and synthesizer references, and elapsed-realtime timestamps. Read-only properties
 * classify the string-valued synthesisMode ("0", "2", "3"), some of them together with isOnline,
 * and isTerminated merges the end and interrupt flags. VoiceDataSynthesisDispatcher reads
 * sessionId, text, sampleRate, bitWidth and pcmMinPlayCacheTime from it and writes
 * firstPackageTime and playStartTime back.
 */
package com.meituan.ai.speech.fusetts.synthesis

import android.media.AudioDeviceInfo
import android.os.SystemClock
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig
import com.meituan.ai.speech.fusetts.constant.TTSSettings
import com.meituan.ai.speech.fusetts.player.tracker.IAudioTrackCallback
import com.meituan.ai.speech.fusetts.synthesis.synthesizer.Synthesizer

class TTSActualSynConfig {
    // 实际合成参数
    var customParams: Map<String, List<String>> = HashMap()
    var headers: Map<String, List<String>> = HashMap()

    var host = TTSSynthesisConfig.defaultVoiceName
    // 模型参数
    var model = TTSSynthesisConfig.defaultLanguage

    //相关开关状态
    //合成方式(在线或离线)
    var isOnline = true
    var streaming = false
    var isReady = false
    var cancelled = false
    var retryCount = 0
    var synthesisEnded = false
    var isInterrupted = false
    var isErrorOccurred = false
    var isValidSession = false
    var endOfStream = false
    var playing = false
    var voiceReady = false
    var cacheEnabled = false
    var cacheSize = 0

    // 数据和音频相关
    var channelCount = 0
    var bufferCount = 0
    var timeout = 1200
    var text: String = ""
    var appKey: String = ""
    var token: String = ""
    var sessionId: String = ""
    var language: String = TTSSynthesisConfig.defaultLanguage
    var requestId: String = ""
    var speed = 50
    var volume = 50

    var audioFormat: String = "pcm"
    var sampleRate = 16000
    var playSampleRate = 16000
    /**
     * bitWidth is a val fixed at 16, so the bytes-per-sample factor bitWidth / 8 that the
     * dispatcher uses is always 2.
     */
    val bitWidth = 16
    /**
     * The dispatcher turns this into a byte threshold: at 16000 Hz it is 16000 / 1000 * 2 * 500 =
     * 16000 bytes.
     */
    var pcmMinPlayCacheTime = 500// 默认缓存500ms
    var maxPackageCount = 10

    // 外部合成回调
    var dataListener: IDataSynthesisListener? = null
    var audioDevice: AudioDeviceInfo? = null
    var audioTrackCallback: IAudioTrackCallback? = null
    var synthesizer: Synthesizer? = null

    // 合成时间相关
    var startTime: Long = SystemClock.elapsedRealtime()
    var firstPackageTime: Long
    var playStartTime: Long
    var audioSource = TTSSynthesisConfig.defaultAudioSource
    var customVoice: String? = null
    var speaker = TTSSynthesisConfig.defaultVoiceName
    var intParams: Map<String, Int> = HashMap()

    /**
     * A mode that TTSSettings.checkSynthesisMode refuses throws a RuntimeException and keeps the
     * previous value. The default assigned here goes straight to the backing field and does not
     * pass through the setter.
     */
    var synthesisMode = TTSSynthesisConfig.defaultSynthesisMode
        set(value) {
            if (!TTSSettings.checkSynthesisMode(value)) {
                throw RuntimeException("只支持限定的模式")
            }
            field = value
        }
    var encodingMode = TTSSynthesisConfig.defaultSynthesisAPIType

    init {
        firstPackageTime = startTime
        playStartTime = startTime
    }

    val isOfflineMode2: Boolean
        get() = !isOnline && "2" == synthesisMode

    val isOnlineMode0: Boolean
        get() = isOnline && "0" == synthesisMode

    /**
     * Stream mode covers "0" and "2" whatever isOnline is, unlike isOnlineMode0 and
     * isOfflineMode2, which also check it.
     */
    val isStreamMode: Boolean
        get() = "0" == synthesisMode || "2" == synthesisMode

    val isSynthesisModeZero: Boolean
        get() = "0" == synthesisMode

    val isSynthesisModeThree: Boolean
        get() = "3" == synthesisMode

    /**
     * The dispatcher checks this at start and drops tasks that have already ended or been
     * interrupted. cancelled and isErrorOccurred do not count here.
     */
    val isTerminated: Boolean
        get() = synthesisEnded || isInterrupted

    override fun toString(): String {
        return """
            -----------实际合成的配置信息-----------
            appKey=$appKey
            sessionId=$sessionId
            文本=$text
            合成方式=${if (isOnline) "在线" else "离线"} 合成模式=$synthesisMode
            发音人=$speaker language=$language
            语速=$speed 音量=$volume
            采样率=$sampleRate 位宽=$bitWidth
            合成语音格式=$audioFormat 请求超时时间=$timeout
            是否缓存=$cacheEnabled audioSource=$audioSource
            AudioFormat=$audioFormat pcmMinPlayCacheTime=$pcmMinPlayCacheTime
            自定义音色=$customVoice
            -----------END-------------------
        """.trimIndent()
    }
}
