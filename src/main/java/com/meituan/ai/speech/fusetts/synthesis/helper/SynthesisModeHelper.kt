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

    /**
     * Builds the per-request config and decides online or offline. The branches are tried in
     * order: online only, offline only, offline first, then online preferred as the default.
     */
    fun createTTSActualSynConfig(
        sessionId: String, synthesisText: String,
        ttsSynthesisConfig: TTSSynthesisConfig
    ): TTSActualSynConfig {
        val config = TTSActualSynConfig()
        config.setSynthesisEnded(false)
        config.setInterrupted(false)
        config.setSessionId(sessionId)
        config.setAppKey(ttsSynthesisConfig.appKey)
        config.setToken(ttsSynthesisConfig.secretKey)
        config.setBufferCount(ttsSynthesisConfig.taskType)
        config.setSynthesisMode(ttsSynthesisConfig.synthMode)
        config.setCacheEnabled(ttsSynthesisConfig.enableAudioCache)
        config.setSpeed(ttsSynthesisConfig.speed)
        config.setHost(ttsSynthesisConfig.voiceName)
        config.setModel(ttsSynthesisConfig.language)
        config.setVolume(ttsSynthesisConfig.volume)
        config.setChannelCount(ttsSynthesisConfig.networkConnectionOptionForSwitchInPreOnlineMode)
        config.setPcmMinPlayCacheTime(ttsSynthesisConfig.minBufferIntervalForPlayer)
        config.setCustomParams(ttsSynthesisConfig.priorityVoiceNameMapForSwitchInPreOnlineMode)
        config.setHeaders(ttsSynthesisConfig.fallbackVoiceNameMapForSwitchInPreOnlineMode)
        config.setIntParams(ttsSynthesisConfig.sampleRateMapForSwitchInPreOnlineMode)
        config.setSpeaker(ttsSynthesisConfig.voiceName)
        config.setLanguage(ttsSynthesisConfig.language)
        config.setAudioFormat(ttsSynthesisConfig.outputAudioFormat)
        config.setSampleRate(ttsSynthesisConfig.sampleRate)
        // Playback keeps the requested rate even when an offline path later replaces the synthesis
        // sample rate.
        config.setPlaySampleRate(ttsSynthesisConfig.sampleRate)
        config.setMaxPackageCount(ttsSynthesisConfig.timeoutIntervalForTTSRequest)
        config.setEncodingMode(ttsSynthesisConfig.synthAPIType)
        config.setCustomVoice(ttsSynthesisConfig.feature)
        config.setAudioSource(ttsSynthesisConfig.audioSource)
        ttsSynthesisConfig.audioTrackCallback?.let {
            config.setAudioTrackCallback(ttsSynthesisConfig.audioTrackCallback)
            LocalLogger.debugWithConfig(TAG, "audioTrackCallback不为空", config)
        }
        // A preferred audio device is applied only on API 23 (M) and above; older devices ignore
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ttsSynthesisConfig.audioPreferredDevice != null) {
            config.setAudioDevice(ttsSynthesisConfig.audioPreferredDevice)
            LocalLogger.debugWithConfig(TAG, "audioPreferredDevice不为空", config)
        }
        config.setTimeout(ttsSynthesisConfig.requestTimeOutValue)
        config.setText(synthesisText)

        // Online-only wins even if offline-only is also set.
        if (ttsSynthesisConfig.isOnlineSynthesis) { //仅在线 在线优先级最高
            LocalLogger.debugWithConfig(TAG, "createTTSActualSynConfig 仅在线", config)
            config.setOnline(true)
        } else if (ttsSynthesisConfig.isOfflineSynthesis) { //仅离线合成 离线优先级第二
            LocalLogger.debugWithConfig(TAG, "createTTSActualSynConfig 仅离线", config)
            config.setOnline(false)
        } else if (ttsSynthesisConfig.isOfflineFirst) {
            LocalLogger.debugWithConfig(TAG, "createTTSActualSynConfig 离线优先", config)
            config.setOnline(false)
        } else { //在线优先
            // Starts from plain network availability; the connection option below may narrow it.
            var canOnlineSynthesis = NetWorkUtils.isNetworkAvailable(
                TTSManager.getInstance2().context
            )
            val networkType = NetworkUtils.getNetworkType(
                TTSManager.getInstance2().context
            )
            //按网络连接选项限定可在线合成的网络类型
            val networkOption = ttsSynthesisConfig.networkConnectionOptionForSwitchInPreOnlineMode
            // Option 0 allows four network type codes and option 1 allows only two. Any other
            // value keeps the availability result unchanged.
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
                config.setOnline(true)
            } else {
                LocalLogger.debugWithConfig(
                    TAG,
                    "createTTSActualSynConfig 在线优先-离线合成",
                    config
                )
                // Falling back offline means streaming, an embedded speaker mapped from the
                // requested voice, and PCM output.
                config.setOnline(false)
                config.setStreaming(true)
                config.setRetryCount(605325)
                config.setSpeaker(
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
                config.setAudioFormat("pcm")
                if (!canOfflineSynthesis) { //从在线合成转为离线合成，通知一下
                    CommonCallback.onTaskRestart(config)
                }
            }
        }
        // Every offline path, not only the fallback, takes its sample rate from the embedded voice
        // for config.host.
        if (!config.isOnline) {
            config.setSampleRate(EmbedConvertHelper.getSampleRate(config.host, config.intParams))
        }
        // elapsedRealtime is unaffected by wall-clock changes, so later durations stay monotonic.
        config.setStartTime(SystemClock.elapsedRealtime())
        LocalLogger.warn(TAG, config.toString())
        return config
    }

}
