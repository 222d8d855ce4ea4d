/*
 * Builds the per-request TTSActualSynConfig from a caller's TTSSynthesisConfig and decides whether
 * the request runs online or on the embedded engine. Fields are copied first. The synthesis mode
 * then sets isOnline: online-only, offline-only, offline-first, or else online-first, which checks
 * the network and may fall back to offline. Any offline result gets its sample rate from
 * EmbedConvertHelper, and the fallback path also converts the voice name. The start time is
 * stamped last, just before the config is returned.
 */
package com.meituan.ai.speech.fusetts.synthesis.helper

import android.os.Build
import android.os.SystemClock
import com.meituan.ai.speech.fusetts.TTSManager
import com.meituan.ai.speech.fusetts.callback.CommonCallback
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig
import com.meituan.ai.speech.fusetts.embed.EmbedConvertHelper
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.ai.speech.fusetts.utils.NetworkUtils
import com.sankuai.common.utils.NetWorkUtils

object SynthesisModeHelper {

    private var TAG = "SynthesisModeHelper"

    fun createTTSActualSynConfig(
        sessionId: String, synthesisText: String,
        ttsSynthesisConfig: TTSSynthesisConfig
    ): TTSActualSynConfig {
        val config = TTSActualSynConfig()
        config.synthesisEnded = false
        config.isInterrupted = false
        config.sessionId = sessionId
        config.appKey = ttsSynthesisConfig.appKey
        config.token = ttsSynthesisConfig.secretKey
        config.bufferCount = ttsSynthesisConfig.taskType
        config.synthesisMode = ttsSynthesisConfig.synthMode
        config.cacheEnabled = ttsSynthesisConfig.enableAudioCache
        config.speed = ttsSynthesisConfig.speed
        // host keeps the requested voice name unchanged, so the offline branch can convert from it
        // and compare the result with speaker, and the sample-rate lookup can start from it.
        config.host = ttsSynthesisConfig.voiceName
        config.model = ttsSynthesisConfig.language
        config.volume = ttsSynthesisConfig.volume
        config.channelCount = ttsSynthesisConfig.networkConnectionOptionForSwitchInPreOnlineMode
        config.pcmMinPlayCacheTime = ttsSynthesisConfig.minBufferIntervalForPlayer
        // These three maps carry the priority voice names, fallback voice names and sample rates
        // that EmbedConvertHelper reads when the request runs offline.
        config.customParams = ttsSynthesisConfig.priorityVoiceNameMapForSwitchInPreOnlineMode
        config.headers = ttsSynthesisConfig.fallbackVoiceNameMapForSwitchInPreOnlineMode
        config.intParams = ttsSynthesisConfig.sampleRateMapForSwitchInPreOnlineMode
        config.speaker = ttsSynthesisConfig.voiceName
        config.language = ttsSynthesisConfig.language
        config.audioFormat = ttsSynthesisConfig.outputAudioFormat
        config.sampleRate = ttsSynthesisConfig.sampleRate
        // playSampleRate keeps the requested rate, while sampleRate may be replaced below for
        // offline requests.
        config.playSampleRate = ttsSynthesisConfig.sampleRate
        config.maxPackageCount = ttsSynthesisConfig.timeoutIntervalForTTSRequest
        config.encodingMode = ttsSynthesisConfig.synthAPIType
        config.customVoice = ttsSynthesisConfig.feature
        config.audioSource = ttsSynthesisConfig.audioSource
        ttsSynthesisConfig.audioTrackCallback?.let {
            config.audioTrackCallback = ttsSynthesisConfig.audioTrackCallback
            LocalLogger.debugWithConfig(TAG, "audioTrackCallback不为空", config)
        }
        // The preferred audio device is applied only on API 23 (M) and later; on older devices it
        // is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ttsSynthesisConfig.audioPreferredDevice != null) {
            config.audioDevice = ttsSynthesisConfig.audioPreferredDevice
            LocalLogger.debugWithConfig(TAG, "audioPreferredDevice不为空", config)
        }
        config.timeout = ttsSynthesisConfig.getRequestTimeOutValue()
        config.text = synthesisText

        // The checks run in a fixed order, so online-only wins over offline-only, which wins over
        // offline-first; any other mode is treated as online-first.
        if (ttsSynthesisConfig.isOnlineSynthesis()) { //仅在线 在线优先级最高
            LocalLogger.debugWithConfig(TAG, "createTTSActualSynConfig 仅在线", config)
            config.isOnline = true
        } else if (ttsSynthesisConfig.isOfflineSynthesis()) { //仅离线合成 离线优先级第二
            LocalLogger.debugWithConfig(TAG, "createTTSActualSynConfig 仅离线", config)
            config.isOnline = false
        } else if (ttsSynthesisConfig.isOfflineFirst()) {
            LocalLogger.debugWithConfig(TAG, "createTTSActualSynConfig 离线优先", config)
            config.isOnline = false
        } else { //在线优先
            // This starts from plain connectivity; option values other than 0 or 1 keep that
            // result unchanged.
            var canOnlineSynthesis = NetWorkUtils.isNetworkAvailable(
                TTSManager.instance.getContext()
            )
            val networkType = NetworkUtils.getNetworkType(
                TTSManager.instance.getContext()
            )
            //按网络连接选项限定可在线合成的网络类型
            val networkOption = ttsSynthesisConfig.networkConnectionOptionForSwitchInPreOnlineMode
            // Example: with option 0 and networkType 5, online is allowed; with option 1 and the
            // same type, the request falls back to offline.
            if (networkOption == 0) {
                canOnlineSynthesis = (networkType == 100 || networkType == 1
                        || networkType == 5 || networkType == 6)
            } else if (networkOption == 1) {
                canOnlineSynthesis = (networkType == 100
                        || networkType == 1)
            }
            val canOfflineSynthesis = !canOnlineSynthesis
            if (canOnlineSynthesis) {
                LocalLogger.debugWithConfig(
                    TAG,
                    "createTTSActualSynConfig 在线优先-在线合成",
                    config
                )
                config.isOnline = true
            } else {
                LocalLogger.debugWithConfig(
                    TAG,
                    "createTTSActualSynConfig 在线优先-离线合成",
                    config
                )
                config.isOnline = false
                config.streaming = true
                config.retryCount = 605325
                // The embedded voice name is derived from the requested name and the priority and
                // fallback maps; the log below fires only when the conversion changed the name.
                config.speaker = (
                    EmbedConvertHelper.getEmbedVoiceName(
                        config.host, config.customParams, config.headers
                    )
                )
                if (config.speaker != config.host) {
                    LocalLogger.infoWithConfig(
                        TAG,
                        "createTTSActualSynConfig " + config.host + " --> " + config.speaker,
                        config
                    )
                }
                // Offline output is always pcm here, whatever format the caller requested.
                config.audioFormat = "pcm"
                if (canOfflineSynthesis) { //从在线合成转为离线合成，通知一下
                    CommonCallback.onTaskRestart(config)
                }
            }
        }
        // This covers every offline path, including offline-only and offline-first: sampleRate
        // becomes the embedded voice's rate, found from host and the sample-rate map.
        if (!config.isOnline) {
            config.sampleRate = EmbedConvertHelper.getSampleRate(config.host, config.intParams)
        }
        // elapsedRealtime is monotonic, so durations measured from startTime are not affected by
        // wall-clock changes.
        config.startTime = SystemClock.elapsedRealtime()
        LocalLogger.warn(TAG, config.toString())
        return config
    }

}
