/*
 * Builds analytics events for engine, player and API milestones and writes them to the statistics
 * channel. Each public method fills a new HashMap using the KEY_ constants and passes it with an
 * event id to writeEvent. App key and session come either from the method's arguments or from the
 * shared StatInfo object. writeEvent adds the SDK version and writes only when the channel lookup
 * returns non-null; otherwise the event is dropped. Nullable arguments become empty strings
 * because the map holds non-null values, and @JvmStatic lets Java call the methods as statics.
 */
package com.meituan.ai.speech.embedtts.log

import com.meituan.ai.speech.embedtts.TTSConfig
import com.meituan.android.common.statistics.Statistics

import kotlin.jvm.JvmStatic

/**
 * As a Kotlin object it has a single instance, so the constants and methods need no setup before
 * the first report.
 */
object EmbedTtsLingxiReport {
    
    // TTS事件前缀
    private const val TTS_EVENT_PREFIX = "b_smartassistant_ai_speech_sdk_tts_"
    
    // 引擎回调事件(引擎事件)
    private const val EVENT_INIT_MANAGER = "${TTS_EVENT_PREFIX}init_manager_mc"
    /**
     * Engine event ids share the prefix. EVENT_ENGINE_SYNTHESIS_START belongs to
     * reportSynthesisStart and EVENT_ENGINE_START_SYNTHESIS to reportStartSynthesis, so these two
     * similar names must not be swapped.
     */
    private const val EVENT_ENGINE_INIT_COMPLETE = "${TTS_EVENT_PREFIX}engine_callback_init_complete_mc"
    private const val EVENT_ENGINE_SYNTHESIS_START = "${TTS_EVENT_PREFIX}engine_callback_synthesis_start_mc"
    private const val EVENT_ENGINE_SYNTHESIS_COMPLETE = "${TTS_EVENT_PREFIX}engine_callback_synthesis_complete_mc"
    private const val EVENT_ENGINE_START_SYNTHESIS = "${TTS_EVENT_PREFIX}engine_start_synthesis_mc"
    private const val EVENT_ENGINE_SYNTHESIS_DATA = "${TTS_EVENT_PREFIX}engine_synthesis_data_mc"
    private const val EVENT_ENGINE_SYNTHESIS_SUCCESS = "${TTS_EVENT_PREFIX}engine_synthesis_success_mc"
    private const val EVENT_ENGINE_SYNTHESIS_FAIL = "${TTS_EVENT_PREFIX}engine_synthesis_fail_mc"
    
    // 自定义播放器回调事件(端上事件)
    private const val EVENT_PLAYER_CALL_PLAY = "${TTS_EVENT_PREFIX}player_call_play_mc"
    /**
     * CALL ids are sent by reportPlay, reportPlayPause, reportPlayResume and reportPlayStop, and
     * CALLBACK ids by the reportPlayer methods, so the two stop ids go out from different methods.
     */
    private const val EVENT_PLAYER_CALL_STOP = "${TTS_EVENT_PREFIX}player_call_stop_mc"
    private const val EVENT_PLAYER_CALL_PAUSE = "${TTS_EVENT_PREFIX}player_call_pause_mc"
    private const val EVENT_PLAYER_CALL_RESUME = "${TTS_EVENT_PREFIX}player_call_resume_mc"
    private const val EVENT_PLAYER_CALLBACK_READY = "${TTS_EVENT_PREFIX}player_callback_ready_mc"
    private const val EVENT_PLAYER_CALLBACK_START = "${TTS_EVENT_PREFIX}player_callback_start_mc"
    private const val EVENT_PLAYER_CALLBACK_BUFFER = "${TTS_EVENT_PREFIX}player_callback_buffer_mc"
    private const val EVENT_PLAYER_CALLBACK_STOP = "${TTS_EVENT_PREFIX}player_callback_stop_mc"
    private const val EVENT_PLAYER_CALLBACK_DATA_SYNTHESISED = "${TTS_EVENT_PREFIX}player_callback_data_synthesised_mc"
    private const val EVENT_PLAYER_CALLBACK_END = "${TTS_EVENT_PREFIX}player_callback_end_mc"
    private const val EVENT_PLAYER_CALLBACK_FAIL = "${TTS_EVENT_PREFIX}player_callback_fail_mc"

    // 接口调用及回调事件(端上事件)
    private const val EVENT_VOICE_CALL_TRANSLATE = "${TTS_EVENT_PREFIX}voice_call_translate_mc"
    /**
     * These ids are written by reportTranslate, reportTranslateSuccess and reportTranslateFail.
     */
    private const val EVENT_VOICE_CALLBACK_TRANSLATE_SUCCESS = "${TTS_EVENT_PREFIX}voice_callback_translate_success_mc"
    private const val EVENT_VOICE_CALLBACK_TRANSLATE_FAIL = "${TTS_EVENT_PREFIX}voice_callback_translate_fail_mc"

    /**
     * This id is spelled out in full rather than built from the prefix, so changing the prefix
     * leaves it untouched.
     */
    private const val EVENT_CALL_METHOD = "b_smartassistant_ai_speech_sdk_call_method_mc" // 方法调用

    // 事件属性key
    private const val KEY_APP_KEY = "speech_app_key"
    /**
     * Only reportInitManager writes this key.
     */
    private const val KEY_SECRET_KEY = "speech_secret_key"
    private const val KEY_SESSION_ID = "session_id"
    /**
     * writeEvent sets this key on every event, replacing any value a caller put there.
     */
    private const val KEY_SDK_VERSION = "speech_sdk_version"


    /**
     * Packet keys are shared between events: for engine success, KEY_PACKET_SIZE holds the total
     * byte count and KEY_PACKET_INDEX the negated packet count, not one packet's values.
     */
    private const val KEY_PACKET_INDEX = "sdk_packet_index"
    private const val KEY_PACKET_SIZE = "sdk_packet_size"
    private const val KEY_PACKET_TIME = "sdk_packet_time"
    private const val KEY_ERROR_CODE = "sdk_error_code"
    private const val KEY_ERROR_MSG= "sdk_error_msg"
    /**
     * KEY_EXTRA is written only by reportCallMethod.
     */
    private const val KEY_EXTRA = "extra"
    private const val KEY_SYNTHESIS_TEXT = "sdk_tts_synthesis_text"
    private const val KEY_VOICE_NAME = "sdk_tts_voice_name"
    private const val KEY_VOICE_SPEED = "sdk_tts_voice_speed"
    private const val KEY_VOICE_VOLUME = "sdk_tts_voice_volume"
    private const val KEY_VOICE_PITCH = "sdk_tts_voice_pitch"
    private const val KEY_SAMPLE_RATE = "sdk_tts_sample_rate"
    private const val KEY_BIT_DEPTH = "sdk_tts_bit_depth"
    private const val KEY_CACHE_SIZE = "sdk_tts_cache_size"

    /**
     * Status is written as the caller gives it, while the init and synthesis result keys carry 1
     * for success and 0 otherwise.
     */
    private const val KEY_SYNTHESIS_STATUS = "sdk_tts_synthesis_status"
    private const val KEY_ENGINE_VERSION = "sdk_tts_engine_version"
    private const val KEY_ENGINE_INIT_RESULT = "sdk_tts_engine_init_result"
    private const val KEY_ENGINE_SYNTHESIS_RESULT = "sdk_tts_engine_synthesis_result"
    private const val KEY_ENGINE_SYNTHESIS_HEAD_TIME = "sdk_tts_engine_synthesis_head_time"
    private const val KEY_ENGINE_SYNTHESIS_RTF = "sdk_tts_engine_synthesis_rtf"

    
    /**
     * writeEvent looks up the channel by this name and passes the category with every write.
     */
    private const val CHANNEL_NAME = "smartassistant"
    private const val CATEGORY_NAME = "c_smartassistant_ai_speech_sdk_tts_embed"

    /**
     * 上报call_method事件
     */
    @JvmStatic
    fun reportCallMethod(appKey: String?, segmentId: String?, extra: String?) {
        // Nulls become empty strings, so every call writes the same three fields plus the version.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, appKey ?: "")
        params.put(KEY_SESSION_ID, segmentId ?: "")
        params.put(KEY_EXTRA, extra ?: "")
        writeEvent(EVENT_CALL_METHOD, params)
    }

    /**
     * 上报引擎初始化完成事件
     */
    @JvmStatic
    fun reportEngineInit(isSuccess: Boolean, engineVersion: String?) {
        // The engine version comes from the argument, with null giving an empty string, and the
        // result is stored as 1 or 0.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_ENGINE_VERSION, engineVersion ?: "")
        params.put(KEY_ENGINE_INIT_RESULT, if (isSuccess) 1 else 0)
        writeEvent(EVENT_ENGINE_INIT_COMPLETE, params)
    }

    /**
     * 上报合成完成事件
     */
    @JvmStatic
    fun reportSynthesisComplete(isSuccess: Boolean) {
        // StatInfo fields are read when the event is built, so the event carries whatever StatInfo
        // holds at that moment.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        params.put(KEY_ENGINE_SYNTHESIS_RESULT, if (isSuccess) 1 else 0)
        writeEvent(EVENT_ENGINE_SYNTHESIS_COMPLETE, params)
    }

    /**
     * 上报合成开始事件
     */
    @JvmStatic
    fun reportSynthesisStart() {
        // Apart from the version, this carries only the two StatInfo fields.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        writeEvent(EVENT_ENGINE_SYNTHESIS_START, params)
    }



    /**
     * 上报开始合成事件
     */
    @JvmStatic
    fun reportStartSynthesis(
        text: String, voiceName: String, voiceSpeed: Int, voiceVolume: Int,
        voicePitch: Int
    ) {
        // EmbedVoiceDataFetcher calls this before each synthesis with pitch 0; text and voice name
        // are non-null and written as given.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        params.put(KEY_ENGINE_VERSION, com.meituan.ai.speech.embedtts.statis.StatInfo.traceId)
        params.put(KEY_SYNTHESIS_TEXT, text)
        params.put(KEY_VOICE_NAME, voiceName)
        params.put(KEY_VOICE_SPEED, voiceSpeed)
        params.put(KEY_VOICE_VOLUME, voiceVolume)
        params.put(KEY_VOICE_PITCH, voicePitch)
        writeEvent(EVENT_ENGINE_START_SYNTHESIS, params)
    }
    
    /** 上报合成引擎数据事件 */
    @JvmStatic
    fun reportSynthesisData(
        audioSize: Int, pkgIndex: Int,
        pkgTime: Int
    ) {
        // EmbedVoiceDataFetcher calls this only for the first packet or a packet whose time
        // exceeds 200, so not every packet yields an event.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        params.put(KEY_ENGINE_VERSION, com.meituan.ai.speech.embedtts.statis.StatInfo.traceId)
        params.put(KEY_PACKET_INDEX, pkgIndex)
        params.put(KEY_PACKET_TIME, pkgTime)
        params.put(KEY_PACKET_SIZE, audioSize)
        writeEvent(EVENT_ENGINE_SYNTHESIS_DATA, params)
    }
    
    /**
     * 上报合成引擎失败事件
     */
    @JvmStatic
    fun reportSynthesisFail(errorCode: Int, errorMessage: String) {
        // When called from EmbedVoiceDataFetcher, the code is the raw engine status, before it is
        // mapped to the external error code.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        params.put(KEY_ENGINE_VERSION, com.meituan.ai.speech.embedtts.statis.StatInfo.traceId)
        params[KEY_ERROR_CODE] = errorCode
        params[KEY_ERROR_MSG] = errorMessage
        writeEvent(EVENT_ENGINE_SYNTHESIS_FAIL, params)
    }

    /**
     * 上报合成引擎成功事件
     */
    @JvmStatic
    fun reportSynthesisSuccess(
        audioLength: Int, pkgIndex: Int, engineHeadTime: Int,
        engineRtf: Double
    ) {
        // From EmbedVoiceDataFetcher, three packets of 3200 bytes arrive here as size 9600, index
        // -3 and head time -100, along with the engine's rtf.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        params.put(KEY_ENGINE_VERSION, com.meituan.ai.speech.embedtts.statis.StatInfo.traceId)
        params.put(KEY_PACKET_SIZE, audioLength)
        params.put(KEY_PACKET_INDEX, pkgIndex)
        params.put(KEY_ENGINE_SYNTHESIS_HEAD_TIME, engineHeadTime)
        params.put(KEY_ENGINE_SYNTHESIS_RTF, engineRtf)
        writeEvent(EVENT_ENGINE_SYNTHESIS_SUCCESS, params)
    }
    
    /**
     * 上报引擎初始化管理器事件
     */
    @JvmStatic
    fun reportInitManager(appKey: String?, secretKey: String?, voiceName: String) {
        // App key and voice name come from the arguments, not from StatInfo.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, appKey ?: "")
        // 不上报密钥原文，只标记是否已设置
        params.put(KEY_SECRET_KEY, if (secretKey.isNullOrEmpty()) "" else "******")
        params.put(KEY_VOICE_NAME, voiceName)
        writeEvent(EVENT_INIT_MANAGER, params)
    }

    /** 上报播放器暂停事件 */
    @JvmStatic
    fun reportPlayPause() {
        // Pause, resume, call-stop, buffer, end, ready, start and callback-stop events share this
        // two-field body and differ only in their event id.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        writeEvent(EVENT_PLAYER_CALL_PAUSE, params)
    }
    
    /**
     * 上报播放事件
     */
    @JvmStatic
    fun reportPlay(appKey: String?, segmentId: String?, text: String?, config: TTSConfig) {
        // Writes the same fields as reportTranslate from the arguments and config, differing only
        // in event id; config must be non-null.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, appKey ?: "")
        params.put(KEY_SESSION_ID, segmentId ?: "")
        params.put(KEY_SYNTHESIS_TEXT, text ?: "")
        params.put(KEY_VOICE_NAME, config.voiceName)
        params.put(KEY_VOICE_SPEED, config.speed)
        params.put(KEY_VOICE_VOLUME, config.volume)
        params.put(KEY_SAMPLE_RATE, config.sampleRate)
        params.put(KEY_BIT_DEPTH, config.bits)
        params.put(KEY_CACHE_SIZE, config.cacheTime)
        writeEvent(EVENT_PLAYER_CALL_PLAY, params)
    }
    
    /**
     * 上报播放器继续事件
     */
    @JvmStatic
    fun reportPlayResume() {
        // Same two StatInfo fields as reportPlayPause, under the resume id.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        writeEvent(EVENT_PLAYER_CALL_RESUME, params)
    }

    /**
     * 上报调用播放器停止事件
     */
    @JvmStatic
    fun reportPlayStop() {
        // Sent under the CALL stop id, unlike reportPlayerStop, which uses the CALLBACK stop id.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        writeEvent(EVENT_PLAYER_CALL_STOP, params)
    }
    
    /**
     * 上报播放器buffer事件
     */
    @JvmStatic
    fun reportPlayerBuffer() {
        // Same two-field body, under the buffer callback id.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        writeEvent(EVENT_PLAYER_CALLBACK_BUFFER, params)
    }
    
    /**
     * 上报播放器数据合成事件
     */
    @JvmStatic
    fun reportPlayerDataSynthesised(dataLength: Int, pkgIndex: Int) {
        // Size and index are written as the caller gives them, beside the StatInfo fields.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        params[KEY_PACKET_SIZE] = dataLength
        params[KEY_PACKET_INDEX] = pkgIndex
        writeEvent(EVENT_PLAYER_CALLBACK_DATA_SYNTHESISED, params)
    }
    
    /**
     * 上报播放器结束事件
     */
    @JvmStatic
    fun reportPlayerEnd() {
        // Same two-field body, under the end callback id.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        writeEvent(EVENT_PLAYER_CALLBACK_END, params)
    }

    /**
     * 上报播放器失败事件
     */
    @JvmStatic
    fun reportPlayerFail(errorCode: Int, errorMessage: String?) {
        // A null message becomes an empty string, and the code is written unchanged.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        params[KEY_ERROR_CODE] = errorCode
        params[KEY_ERROR_MSG] = errorMessage ?: ""
        writeEvent(EVENT_PLAYER_CALLBACK_FAIL, params)
    }

    /**
     * 上报播放器就绪事件
     */
    @JvmStatic
    fun reportPlayerReady() {
        // Same two-field body, under the ready callback id.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        writeEvent(EVENT_PLAYER_CALLBACK_READY, params)
    }

    /**
     * 上报播放器开始事件
     */
    @JvmStatic
    fun reportPlayerStart() {
        // Same two-field body, under the start callback id.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        writeEvent(EVENT_PLAYER_CALLBACK_START, params)
    }

    /**
     * 上报播放器停止事件
     */
    @JvmStatic
    fun reportPlayerStop() {
        // Same two-field body, under the stop callback id.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, com.meituan.ai.speech.embedtts.statis.StatInfo.engineVersion)
        writeEvent(EVENT_PLAYER_CALLBACK_STOP, params)
    }
    
    /**
     * 通用写事件方法
     */
    private fun writeEvent(bid: String, params: MutableMap<String, Any>) {
        // The version is set here, after the caller's fields, so every event carries it and it
        // overrides any caller entry under the same key.
        params[KEY_SDK_VERSION] = "1.1.10"
        // getChannel is called again for the write, which happens only when this first lookup is
        // non-null; otherwise the event is dropped without an error.
        if (Statistics.getChannel(CHANNEL_NAME) != null) {
            Statistics.getChannel(CHANNEL_NAME)
                .writeModelClick("", bid, params, CATEGORY_NAME)
        }
    }

    /**
     * 上报引擎翻译
     */
    @JvmStatic
    fun reportTranslate(appKey: String?, segmentId: String?, text: String?, config: TTSConfig) {
        // The field set matches reportPlay; only the event id differs.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, appKey ?: "")
        params.put(KEY_SESSION_ID, segmentId ?: "")
        params.put(KEY_SYNTHESIS_TEXT, text ?: "")
        params.put(KEY_VOICE_NAME, config.voiceName)
        params.put(KEY_VOICE_SPEED, config.speed)
        params.put(KEY_VOICE_VOLUME, config.volume)
        params.put(KEY_SAMPLE_RATE, config.sampleRate)
        params.put(KEY_BIT_DEPTH, config.bits)
        params.put(KEY_CACHE_SIZE, config.cacheTime)
        writeEvent(EVENT_VOICE_CALL_TRANSLATE, params)
    }

    /**
     * 上报翻译失败事件
     */
    @JvmStatic
    fun reportTranslateFail(segmentId: String?, errorCode: Int, errorMessage: String?) {
        // Here the session comes from the argument, while the app key still comes from StatInfo.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, segmentId ?: "")
        params[KEY_ERROR_CODE] = errorCode
        params[KEY_ERROR_MSG] = errorMessage ?: ""
        writeEvent(EVENT_VOICE_CALLBACK_TRANSLATE_FAIL, params)
    }

    /**
     * 上报翻译成功事件
     * @param status 合成状态
     */
    @JvmStatic
    fun reportTranslateSuccess(
        segmentId: String?,
        status: Int,
        dataLength: Int,
        pkgIndex: Int
    ) {
        // Status, size and index are written as given, and the session is the argument, with null
        // giving an empty string.
        val params = HashMap<String, Any>()
        params.put(KEY_APP_KEY, com.meituan.ai.speech.embedtts.statis.StatInfo.appKey)
        params.put(KEY_SESSION_ID, segmentId ?: "")
        params.put(KEY_SYNTHESIS_STATUS, status)
        params.put(KEY_PACKET_SIZE, dataLength)
        params.put(KEY_PACKET_INDEX, pkgIndex)
        writeEvent(EVENT_VOICE_CALLBACK_TRANSLATE_SUCCESS, params)
    }
}
