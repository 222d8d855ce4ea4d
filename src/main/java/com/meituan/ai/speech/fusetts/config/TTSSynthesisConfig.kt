/*
 * Holds the settings for one speech-synthesis session: credentials, synthesis mode, voice, speed,
 * volume, sample rate, caching, timeouts and playback options. Each instance field starts from the
 * companion's defaults when the object is created. Its other members read these fields: the mode
 * checks compare synthMode, isInit checks the credentials, and toString prints a readable summary.
 */
package com.meituan.ai.speech.fusetts.config

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.text.TextUtils

import androidx.annotation.Keep

import com.meituan.ai.speech.fusetts.player.tracker.IAudioTrackCallback

/**
 * 合成配置
 */
@Keep
class TTSSynthesisConfig {
    //业务AppKey
    var appKey = ""

    //业务加密密钥
    var secretKey =""

    //语音合成模式
    //0:在线优先 1：在线 2：离线优先 3：离线
    var synthMode = defaultSynthesisMode

    //语音合成库类型
    var synthAPIType = defaultSynthesisAPIType

    //发音人
    var voiceName = defaultVoiceName
    var language = defaultLanguage

    //合成波速
    var speed = defaultSpeed
    //合成音量
    var volume = defaultVolume

    //采样率
    var sampleRate = defaultSampleRate

    //输出音频格式

    var outputAudioFormat = defaultAudioFormat


    //是否开启合成结果缓存
    var enableAudioCache = false


    var enableExtraVolume = false

    //请求超时时间
    var timeoutIntervalForTTSRequest = 10;
    /**
     * Returns timeoutIntervalForSwitchInPreOnlineMode whenever it is nonzero, e.g. 3000 gives
     * 3000. When it is 0 (its initial value), the result is 1200.
     */
    fun getRequestTimeOutValue(): Int {
        if (timeoutIntervalForSwitchInPreOnlineMode != 0) {
            return timeoutIntervalForSwitchInPreOnlineMode
        } else if (timeoutIntervalForSwitchInPreOnlineMode == 2) {
            return 4000
        } else {
            return 1200
        }

    }


    //播放缓冲时长
    var minBufferIntervalForPlayer = 500


    //音源
    var audioSource = defaultAudioSource


    //数据开始回来的时间
    var timeoutIntervalForSwitchInPreOnlineMode = 0


    //最佳网络模式
    var networkConnectionOptionForSwitchInPreOnlineMode = 0

    //切换在线策略中在线发音人与离线发音人的关联关系
    var priorityVoiceNameMapForSwitchInPreOnlineMode: Map<String, List<String>> = hashMapOf()

    //最优模式下每个发音人离线合成时的兜底发音人
    var fallbackVoiceNameMapForSwitchInPreOnlineMode: Map<String, List<String>> = hashMapOf()
    //采样率映射
    var sampleRateMapForSwitchInPreOnlineMode: Map<String, Int> = hashMapOf()
    /**
     * On a Kotlin property this marks the backing field transient, so serializers that honor the
     * modifier skip the callback.
     */
    @Transient
    var audioTrackCallback: IAudioTrackCallback? = null

    var taskType = 0

    //兜底业务类型
    var feature: String? = null



    //播放使用的preferredDevice
    var audioPreferredDevice: AudioDeviceInfo? = null

    /**
     * Instance fields copy these defaults only at construction, so changing a mutable default
     * affects only configs created afterward. defaultSynthesisMode can be reassigned only inside
     * the companion.
     */
    companion object {
        //默认配置
        var defaultVoiceName = "xiaoyu"
        var defaultLanguage = "zh_CN"
        var defaultSynthesisMode = "0"
            private set
        var defaultAudioSource = AudioManager.STREAM_MUSIC
        var defaultSynthesisAPIType = "0"

        //默认配置
        const val defaultSpeed = 50
        const val defaultVolume = 50
        const val defaultHalfToneOfVoice = 0.0
        const val defaultSampleRate = 16000
        const val defaultAudioFormat = "pcm"
        const val defaultBits = 16
    }

    //语音合成模式描述
    private val synthModeDesc: String
    get() {
            //语音合成模式
            //0:在线优先 1：在线 2：离线优先 3：离线
            var desc = "模式错误"
            // Matches exact strings, so any value outside "0" to "3" (for example "4" or "")
            // leaves the "模式错误" description.
            when (synthMode) {
                "1" -> {
                    desc = "仅在线模式"
                }
                "3" -> {
                    desc = "仅离线模式"
                }
                "0" -> {
                    desc = "在线优先模式"
                }
                "2" -> {
                    desc = "离线优先模式"
                }
            }
            return desc

    }

    /**
     * True only when both appKey and secretKey are non-empty. TextUtils.isEmpty treats an empty
     * string as unset.
     */
    val isInit: Boolean
        get() = !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(secretKey)

    /**
     * Each mode predicate compares the string exactly. The online-first mode "0" has no predicate
     * of its own here.
     */
    fun isOfflineSynthesis(): Boolean {

        return synthMode == "3"
    }

    fun isOnlineSynthesis(): Boolean {
        return synthMode == "1"
    }

    fun isOfflineFirst(): Boolean {
        return synthMode == "2"
    }

    /**
     * trimIndent strips the shared leading indentation from the multi-line template so the summary
     * prints flush left.
     */
    override fun toString(): String {


        return """
            -----------配置信息-----------
            发音人=$voiceName language=$language
            合成模式=$synthModeDesc
            采样率=$sampleRate 网络模式=${networkConnectionOptionForSwitchInPreOnlineMode}  是否缓存=$enableAudioCache
            请求超时时间=${timeoutIntervalForSwitchInPreOnlineMode} 播放缓冲区时长=$minBufferIntervalForPlayer 音量=$volume 语速=$speed
            -----------END-----------
            
        """.trimIndent()


    }

}
