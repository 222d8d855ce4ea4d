/*
 * Collects TTS callback, cache, packet and model events into key/value maps and passes them to one
 * background thread, which writes them to the "smartassistant" statistics channel as model-click
 * events. For most events, buildEventMap starts the map with the event code, and adds the error
 * fields only when the event value is non-zero. reportCacheEvent, reportPacketEvent and
 * reportEvent then add their own fields and go through reportWithConfig and getAlloc, which append
 * the synthesis configuration. reportCallbackEvent builds its own map from the event and its
 * extras, while reportModelEvent sends without any configuration. Reports are written in the order
 * they are submitted, because they all share the single executor.
 */
package com.meituan.ai.speech.fusetts.log

import android.text.TextUtils
import com.meituan.ai.speech.fusetts.callback.TTSEvent
import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.android.common.statistics.Statistics
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Lingxi Report
 */
object TtsLingxiReport {
    private const val statisticsChannel = "smartassistant"
    private const val sessionIdKey = "session_id"
    private const val speechSdkVersionKey = "speech_sdk_version"
    private const val engineVersionKey = "sdk_tts_engine_version"
    private const val packetSizeKey = "sdk_packet_size"
    private const val errorCodeKey = "sdk_error_code"
    private const val errorMsgKey = "sdk_error_msg"
    private const val useModeKey = "sdk_tts_use_mode"
    private const val statusResultKey = "sdk_tts_status_result"
    private const val eventIdKey = "sdk_tts_event_id"
    private const val extraDataKey = "sdk_tts_extra_data"

    private const val fuseEventBid = "c_smartassistant_ai_speech_sdk_tts_fuse"
    private const val callbackEventBid = "b_smartassistant_ai_speech_sdk_tts_callback_event_mc"

    /**
     * A single thread keeps reports in submission order and moves the statistics write off the
     * caller's thread.
     */
    private var executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * For example, an event with value 0 yields only {sdk_tts_event_id: code}. A value of 3 with
     * an empty message adds sdk_error_code 3 but no sdk_error_msg.
     */
    private fun buildEventMap(event: TTSEvent): HashMap<String, Any?> {
        val valLab = HashMap<String, Any?>()
        valLab[eventIdKey] = event.code
        if (event.value != 0) {
            valLab[errorCodeKey] = event.value
            if (!TextUtils.isEmpty(event.message)) {
                valLab[errorMsgKey] = event.message
            }
        }
        return valLab
    }

    @JvmStatic
    fun reportCallbackEvent(sessionId: String?, ttsEvent: TTSEvent) {
        val valLab = HashMap<String, Any?>()
        valLab[eventIdKey] = ttsEvent.code
        valLab[speechSdkVersionKey] = EnvironmentInfo.sdkVersionName
        sessionId?.let { valLab[sessionIdKey] = it }
        valLab[errorCodeKey] = ttsEvent.value
        ttsEvent.message?.let { valLab[errorMsgKey] = it }
        // Known extras are flattened: eventState becomes 1 or 0, audioPacketData is reported by
        // its size, and engineVersion is copied. A value of the wrong type is skipped by the safe
        // cast instead of throwing. The whole extras map is still attached under
        // sdk_tts_extra_data, so any packet bytes travel with it.
        val extras = ttsEvent.extras
        if (extras != null) {
            if (extras.containsKey("eventState") && extras["eventState"] != null) {
                (extras["eventState"] as? Boolean)?.let {
                    valLab[statusResultKey] = if (it) 1 else 0
                }
            }
            if (extras.containsKey("audioPacketData") && extras["audioPacketData"] != null) {
                (extras["audioPacketData"] as? ByteArray)?.let {
                    valLab[packetSizeKey] = it.size
                }
            }
            if (extras.containsKey("engineVersion") && extras["engineVersion"] != null) {
                (extras["engineVersion"] as? String)?.let {
                    valLab[engineVersionKey] = it
                }
            }
            valLab[extraDataKey] = extras
        }
        valLab[speechSdkVersionKey] = EnvironmentInfo.sdkVersionName

        submitReport(callbackEventBid, valLab)
    }

    /**
     * Writes the configuration into the caller's map, overwriting any entries with the same keys,
     * then submits that same map. Booleans are encoded as 1 or 0. The map is read later on the
     * executor thread, so the caller must not change it after this call.
     */
    private fun getAlloc(
        config: TTSActualSynConfig,
        valBid: String,
        valLab: MutableMap<String, Any?>,
    ) {
        valLab[speechSdkVersionKey] = EnvironmentInfo.sdkVersionName
        valLab["speech_app_key"] = config.appKey
        valLab[sessionIdKey] = config.sessionId
        valLab["sdk_tts_voice_name"] = config.host
        valLab["sdk_tts_language"] = config.language
        valLab[engineVersionKey] = EnvironmentInfo.extraTag
        valLab["sdk_tts_voice_speed"] = config.speed
        valLab["sdk_tts_sample_rate"] = config.playSampleRate
        valLab["sdk_tts_voice_volume"] = config.volume
        valLab["sdk_tts_first_play_buffer_interval"] = config.pcmMinPlayCacheTime
        valLab["sdk_tts_preonline_switch_option_network"] = config.channelCount
        valLab["sdk_tts_preonline_switch_option_overtime"] = config.timeout
        valLab["sdk_tts_voice_audio_format"] = config.audioFormat
        valLab["sdk_tts_synthesis_text"] = config.text
        valLab["sdk_tts_use_mode"] = config.synthesisMode
        valLab["sdk_tts_switched_synth_type"] = if (config.streaming) 1 else 0
        valLab["sdk_tts_matched_cache"] = if (config.isReady) 1 else 0
        valLab["sdk_tts_enable_cache"] = if (config.cacheEnabled) 1 else 0
        valLab["sdk_tts_use_synth_kind"] = if (config.isOnline) 1 else 0
        valLab["sdk_tts_mapped_voice_name"] = config.speaker
        valLab["sdk_tts_mapped_sample_rate"] = config.sampleRate


        // report
        submitReport(valBid, valLab)
    }

    /**
     * Adds the cache key to the event fields, then appends the configuration.
     */
    fun reportCacheEvent(ttsActualSynConfig: TTSActualSynConfig, ttsEvent: TTSEvent, cacheKey: String) {
        val valLab = buildEventMap(ttsEvent)
        valLab["sdk_tts_cache_key"] = cacheKey
        reportWithConfig(ttsActualSynConfig, valLab)
    }

    /**
     * Records which packet this is and its byte count, along with the event and configuration.
     */
    fun reportPacketEvent(
        ttsActualSynConfig: TTSActualSynConfig,
        ttsEvent: TTSEvent,
        pkgIndex: Int,
        dataSize: Int,
    ) {
        val valLab = buildEventMap(ttsEvent)
        valLab["sdk_packet_index"] = pkgIndex
        valLab[packetSizeKey] = dataSize
        reportWithConfig(ttsActualSynConfig, valLab)
    }

    /**
     * Sends model name and optional version without any synthesis configuration.
     */
    fun reportModelEvent(ttsEvent: TTSEvent, modelName: String, modelVersion: String?) {
        val valLab = buildEventMap(ttsEvent)
        valLab["sdk_model_name"] = modelName
        modelVersion?.let { valLab["sdk_model_version"] = it }
        submitReport(callbackEventBid, valLab)
    }

    /**
     * If Statistics.getChannel returns null, the safe call drops the report without any error. The
     * map is captured by reference and read only when the task runs.
     */
    private fun submitReport(eventBid: String, valLab: MutableMap<String, Any?>) {
        executor.submit(Runnable {
            Statistics.getChannel(statisticsChannel)
                ?.writeModelClick(
                    "", eventBid, valLab,
                    fuseEventBid
                )
        })
    }

    /**
     * Every config-based report is sent under callbackEventBid.
     */
    private fun reportWithConfig(config: TTSActualSynConfig, valLab: MutableMap<String, Any?>) {
        getAlloc(config, callbackEventBid, valLab)
    }

    fun reportEvent(ttsActualSynConfig: TTSActualSynConfig, ttsEvent: TTSEvent) {
        val valLab = buildEventMap(ttsEvent)
        reportWithConfig(ttsActualSynConfig, valLab)
    }
}
