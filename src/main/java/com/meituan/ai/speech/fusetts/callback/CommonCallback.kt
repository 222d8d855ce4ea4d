/*
 * Turns engine notifications for init, synthesis, cache, audio packets, playback and model
 * download into numbered TTSEvent objects, reports them through TtsLingxiReport and NetLogger, and
 * forwards them to listeners. There are two listeners: callback takes per-session events, and
 * initCallback takes only the init events 111, 112 and 113. Most per-session methods first check
 * the config's isTerminated flag and drop the event with a log line. onTtsCompleted and
 * onTtsFailed check synthesisEnded instead. onTtsStart, onTtsStop, onTtsStopEvent and onPlayStop
 * never filter. Model-download events are only reported and never reach a listener.
 */
package com.meituan.ai.speech.fusetts.callback

import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.log.NetLogger
import com.meituan.ai.speech.fusetts.log.TtsLingxiReport
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig

object CommonCallback {
    private val TAG = "CommonCallback"

    // 调试相关
    private val debug = false
    /**
     * These pair onTaskStart with onTaskEnd to log repeated starts or ends and mismatched totals;
     * they change only inside the debug branches.
     */
    private var taskStarted: Boolean = false
    private var taskStartCount: Int = 0
    private var taskEndCount: Int = 0

    // 回调
    private var callback: TTSCallback? = null
    /**
     * Both listeners may be null, and each dispatch uses a safe call. An event with no listener is
     * still reported when its config is non-null.
     */
    private var initCallback: TTSCallback? = null

    /**
     * Adds the cache key to the report. The report is skipped when the config is null, but the
     * listener still receives the event.
     */
    private fun dispatchCacheEvent(ttsEvent: TTSEvent, ttsActualSynConfig: TTSActualSynConfig?, cachekey: String) {
        ttsActualSynConfig?.let {
            TtsLingxiReport.reportCacheEvent(it, ttsEvent, cachekey)
        }
        callback?.onEvent(ttsEvent)
    }

    /**
     * Init events have no session config, so the report gets null and delivery goes to
     * initCallback rather than callback.
     */
    private fun dispatchInitEvent(ttsEvent: TTSEvent) {
        TtsLingxiReport.reportCallbackEvent(null, ttsEvent)
        initCallback?.onEvent(ttsEvent)
    }

    /**
     * The common path for session events: report first, only when a config exists, then deliver to
     * callback.
     */
    private fun dispatchSynEvent(ttsEvent: TTSEvent, ttsActualSynConfig: TTSActualSynConfig?) {
        ttsActualSynConfig?.let {
            TtsLingxiReport.reportEvent(it, ttsEvent)
        }
        callback?.onEvent(ttsEvent)
    }

    /**
     * A null config still dispatches 311, with an empty session id and no reports. A config
     * already marked synthesisEnded returns before anything is logged to the network or
     * dispatched, so a completion after an end is swallowed.
     */
    fun onTtsCompleted(ttsActualSynConfig: TTSActualSynConfig?) {
        var sessionId = ""
        ttsActualSynConfig?.let {
            if (it.synthesisEnded) {
                LocalLogger.infoWithConfig(TAG, "onTTSCompleted filter stop", it)
                return
            }
            sessionId = it.sessionId
            NetLogger.reportSynthStartEnd(false, it)
            NetLogger.reportSynthResult(true, it)
        }
        dispatchSynEvent(TTSEvent(311, sessionId, "tts Completed"), ttsActualSynConfig)
    }

    fun onTtsFailed(ttsActualSynConfig: TTSActualSynConfig?, errorCode: Int, message: String) {
        var sessionId = ""
        ttsActualSynConfig?.let {
            if (it.synthesisEnded) {
                LocalLogger.info(TAG, "onTTSFailed filter stop")
                return
            }
            // The error code is written into the config's cacheSize field before the config is
            // passed to the two NetLogger reports below.
            it.apply { cacheSize = errorCode }
            sessionId = it.sessionId
            NetLogger.reportSynthStartEnd(false, it)
            NetLogger.reportSynthResult(false, it)
        }
        // For example, errorCode 500 with message "timeout" yields event 313 that carries the
        // session id, 500 and "timeout".
        dispatchSynEvent(TTSEvent(313, sessionId, errorCode, message), ttsActualSynConfig)
    }

    /**
     * Pause and resume filter on isTerminated, not on synthesisEnded as completion and failure do.
     */
    fun onTtsPause(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onTTSPause filter stop")
            return
        }
        dispatchSynEvent(TTSEvent(213, ttsActualSynConfig.sessionId, "TTS Pause"), ttsActualSynConfig)
    }

    fun onTtsResume(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onTTSResume filter stop")
            return
        }
        dispatchSynEvent(TTSEvent(214, ttsActualSynConfig.sessionId, "TTS resume"), ttsActualSynConfig)
    }

    fun onTtsStart(ttsActualSynConfig: TTSActualSynConfig) {
        // The start report (true) is sent before event 211 and without any termination check.
        NetLogger.reportSynthStartEnd(true, ttsActualSynConfig)
        dispatchSynEvent(TTSEvent(211, ttsActualSynConfig.sessionId, "TTS start"), ttsActualSynConfig)
    }

    /**
     * Stop is never filtered. It records the end and a successful result (true), then sends 312.
     */
    fun onTtsStop(ttsActualSynConfig: TTSActualSynConfig) {
        NetLogger.reportSynthStartEnd(false, ttsActualSynConfig)
        NetLogger.reportSynthResult(true, ttsActualSynConfig)
        dispatchSynEvent(TTSEvent(312, ttsActualSynConfig.sessionId, "TTS stop"), ttsActualSynConfig)
    }

    /**
     * Sends 212 only, with no NetLogger reports, unlike onTtsStop, which sends 312.
     */
    fun onTtsStopEvent(ttsActualSynConfig: TTSActualSynConfig) {
        dispatchSynEvent(TTSEvent(212, ttsActualSynConfig.sessionId, "TTS stop"), ttsActualSynConfig)
    }

    /**
     * Has an effect only when debug is true. It warns when End follows End or when the end count
     * differs from the start count, then clears taskStarted.
     */
    fun onTaskEnd(ttsActualSynConfig: TTSActualSynConfig) {
        if (debug) {
            taskEndCount++
            LocalLogger.info(
                TAG, "onTaskEnd---------------------------------------?????----taskEndTimes="
                        + taskEndCount + ", sessionId=" + ttsActualSynConfig.sessionId
            )
            if (taskStarted == false) {
                LocalLogger.info(TAG, "onTaskEnd-----------------------------出现连续两次End")
            }
            if (taskEndCount != taskStartCount) {
                LocalLogger.info(TAG, "onTaskEnd-----------------------------Task开始和完成次数不一致")
            }
            taskStarted = false
        }
    }

    /**
     * The message carries the config's isOnline value, for example "tts restart, will
     * online=true".
     */
    fun onTaskRestart(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onTaskRestart filter stop")
            return
        }
        dispatchSynEvent(
            TTSEvent(
                323,
                ttsActualSynConfig.sessionId, "tts restart, will online=" + ttsActualSynConfig.isOnline
            ), ttsActualSynConfig
        )
    }

    fun onTaskStart(sessionId: String) {
        if (debug) {
            taskStartCount++
            LocalLogger.info(
                TAG, "onTaskStart---------------------------------------!!!!!!----taskStartTimes="
                        + taskStartCount + ", sessionId=" + sessionId
            )
            if (taskStarted == true) {
                LocalLogger.info(TAG, "onTaskStart-----------------------------出现连续两次Start")
            }
            taskStarted = true
        }
    }

    /*************************************** 缓存相关  */

    fun onCacheFailed(ttsActualSynConfig: TTSActualSynConfig, code: Int, message: String, cacheKey: String) {
        // This method, onCacheSaved and onCacheStart pass the cache key into the report.
        // onCacheMatched uses the plain session path and reports no key.
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onCacheFailed filter stop")
            return
        }
        dispatchCacheEvent(
            TTSEvent(433, ttsActualSynConfig.sessionId, code, message),
            ttsActualSynConfig, cacheKey
        )
    }

    /**
     * Uses dispatchSynEvent, so the match report carries no cache key.
     */
    fun onCacheMatched(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onCacheMatched filter stop")
            return
        }
        dispatchSynEvent(
            TTSEvent(434, ttsActualSynConfig.sessionId, "cache match"),
            ttsActualSynConfig
        )
    }

    fun onCacheSaved(ttsActualSynConfig: TTSActualSynConfig, cacheKey: String) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onCacheSaved filter stop")
            return
        }
        dispatchCacheEvent(
            TTSEvent(432, ttsActualSynConfig.sessionId, "cache saved"),
            ttsActualSynConfig, cacheKey
        )
    }

    fun onCacheStart(ttsActualSynConfig: TTSActualSynConfig, cacheKey: String) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onCacheStart filter stop")
            return
        }
        dispatchCacheEvent(
            TTSEvent(431, ttsActualSynConfig.sessionId, "start saved"),
            ttsActualSynConfig, cacheKey
        )
    }

    /************************************** 音频相关  */

    fun onDataReceived(ttsActualSynConfig: TTSActualSynConfig, voiceData: ByteArray?, pkgIndex: Int) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onDataReceived filter stop")
            return
        }
        // When voiceData is null, packageSize stays 0 and the extras have no audioPacketData
        // entry. audioPacketIndex is always set.
        var packageSize = 0
        val map = HashMap<String, Any>()
        voiceData?.let {
            packageSize = it.size
            map["audioPacketData"] = it
        }
        map["audioPacketIndex"] = pkgIndex

        val event = TTSEvent(
            413, ttsActualSynConfig.sessionId,
            "Received data"
        )
        event.extras = map
        // Goes to the listener directly rather than through dispatchSynEvent, so individual
        // packets are not reported by the general path.
        callback?.onEvent(event)

        // only the first packet is reported
        if (pkgIndex == 0) {
            // Only the packet with index 0 is reported, with its byte count. For example, a first
            // packet of 3200 bytes reports index 0 and size 3200, and later packets report
            // nothing.
            TtsLingxiReport.reportPacketEvent(ttsActualSynConfig, event, pkgIndex, packageSize)
        }
    }

    /***************************************** 初始化相关  */
    fun onInitComplete(isSuccess: Boolean) {
        LocalLogger.info(TAG, "onInitComplete isSuccess=$isSuccess")

        val event = TTSEvent(112, "初始化完成:isSuccess=" + isSuccess)
        val map: MutableMap<String, Any> = HashMap()
        // The extras expose EnvironmentInfo.extraTag as engineVersion and the boolean outcome as
        // eventState.
        map["engineVersion"] = EnvironmentInfo.extraTag
        map["eventState"] = isSuccess
        event.extras = map
        // The event's value encodes the outcome as 0 for success and -1 for failure, alongside
        // eventState.
        if (isSuccess) {
            event.value = 0
        } else {
            event.value = -1
        }

        dispatchInitEvent(event)
        // Cleared after delivery, so later init events go nowhere until setInitCallback is called
        // again. onInitFailed does not clear it.
        initCallback = null
    }

    fun onInitFailed(code: Int, message: String) {
        LocalLogger.info(TAG, "onInitFailed code=$code, message=$message")

        // There is no session yet, so the session id is empty.
        dispatchInitEvent(TTSEvent(113, "", code, message))
    }

    fun onInitStart() {
        LocalLogger.info(TAG, "onInitStart")

        dispatchInitEvent(TTSEvent(111, "开始进行初始"))
    }


    /************************************ 播放相关  */

    fun onPlayBuffer(ttsActualSynConfig: TTSActualSynConfig) {
        // Each playback method below, except onPlayStop, drops its event once the config is
        // terminated.
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onPlayBuffer filter stop")
            return
        }
        dispatchSynEvent(
            TTSEvent(423, ttsActualSynConfig.sessionId, "play buffer"),
            ttsActualSynConfig
        )
    }

    fun onPlayCompleted(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.infoWithConfig(TAG, "onPlayCompleted filter stop", ttsActualSynConfig)
            return
        }
        dispatchSynEvent(
            TTSEvent(426, ttsActualSynConfig.sessionId, "play complete"),
            ttsActualSynConfig
        )
    }

    fun onPlayFailed(ttsActualSynConfig: TTSActualSynConfig, code: Int, message: String) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onPlayFailed filter stop")
            return
        }
        dispatchSynEvent(TTSEvent(427, ttsActualSynConfig.sessionId, code, message), ttsActualSynConfig)
    }

    fun onPlayPaused(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onPlayPaused filter stop")
            return
        }
        dispatchSynEvent(
            TTSEvent(425, ttsActualSynConfig.sessionId, "play paused"),
            ttsActualSynConfig
        )
    }

    fun onPlayPlaying(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onPlayPlaying filter stop")
            return
        }
        dispatchSynEvent(
            TTSEvent(428, ttsActualSynConfig.sessionId, "play start"),
            ttsActualSynConfig
        )
    }

    fun onPlayReady(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onPlayReady filter stop")
            return
        }
        dispatchSynEvent(
            TTSEvent(421, ttsActualSynConfig.sessionId, "play ready"),
            ttsActualSynConfig
        )
    }

    fun onPlayStart(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onPlayStart filter stop")
            return
        }
        dispatchSynEvent(
            TTSEvent(422, ttsActualSynConfig.sessionId, "play start"),
            ttsActualSynConfig
        )
    }

    /**
     * Stop is delivered even for a terminated config, so listeners always see 424.
     */
    fun onPlayStop(ttsActualSynConfig: TTSActualSynConfig) {
        dispatchSynEvent(
            TTSEvent(424, ttsActualSynConfig.sessionId, "play stop"),
            ttsActualSynConfig
        )
    }


    /******************************* 合成相关  */
    fun onSynthesisComplete(ttsActualSynConfig: TTSActualSynConfig) {
        // Synthesis events are filtered on isTerminated and go through the common
        // report-then-deliver path.
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onSynthesisComplete filter stop")
            return
        }
        dispatchSynEvent(
            TTSEvent(412, ttsActualSynConfig.sessionId, "Synthesis Complete"),
            ttsActualSynConfig
        )
    }

    fun onSynthesisFailed(ttsActualSynConfig: TTSActualSynConfig, code: Int, message: String) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onSynthesisFailed filter stop")
            return
        }
        // The caller's message is prefixed, so "network" becomes "Synthesis fail network".
        dispatchSynEvent(
            TTSEvent(
                414, ttsActualSynConfig.sessionId, code,
                "Synthesis fail $message"
            ), ttsActualSynConfig
        )
    }

    fun onSynthesisStart(ttsActualSynConfig: TTSActualSynConfig) {
        if (ttsActualSynConfig.isTerminated) {
            LocalLogger.info(TAG, "onSynthesisStart filter stop")
            return
        }
        dispatchSynEvent(
            TTSEvent(411, ttsActualSynConfig.sessionId, "Synthesis start"),
            ttsActualSynConfig
        )
    }


    /************************************** 模型下载  */

    private fun reportModelEvent(ttsEvent: TTSEvent, modelName: String, modelVersion: String?) {
        // Model events only go to the report and are never delivered to callback or initCallback.
        TtsLingxiReport.reportModelEvent(ttsEvent, modelName, modelVersion)
    }

    /**
     * Replaces the session listener. Passing null keeps reporting but stops delivery.
     */
    fun setCallback(ttsCallback: TTSCallback?) {
        callback = ttsCallback
    }

    /**
     * Must be set again before each init sequence, because onInitComplete resets it to null.
     */
    fun setInitCallback(ttsTtsInitCallback: TTSCallback?) {
        initCallback = ttsTtsInitCallback
    }

    fun onModelDownloadFailed(modelName: String, modelVersion: String?, code: Int, message: String) {
        // Model events are not tied to a session, so the session id is empty. The version may be
        // null.
        val event = TTSEvent(443, "", code, message)
        reportModelEvent(event, modelName, modelVersion)
    }

    fun onModelDownloadStart(modelName: String) {
        // The version is not known at start, so null is reported.
        val event = TTSEvent(441, "", "mode download start")
        reportModelEvent(event, modelName, null)
    }

    fun onModelDownloadSucceed(modelName: String, modelVersion: String?) {
        val event = TTSEvent(442, "", "mode download succeed")
        // The succeeded event carries the version passed in, which may also be null.
        reportModelEvent(event, modelName, modelVersion)
    }

}
