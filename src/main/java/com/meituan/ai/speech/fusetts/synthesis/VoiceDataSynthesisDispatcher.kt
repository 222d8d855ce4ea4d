/*
 * Passes the synthesis events of one session to a data listener, a play callback and a cache
 * callback, after first reporting each event to CommonCallback. onSynthesisStart binds the
 * dispatcher to a config and resets its buffers. onDataReceived and onSynthesisEnd then forward
 * only events whose sessionId matches the bound config, and report any mismatch as failure 605302.
 * Received bytes are counted to decide when enough audio is buffered to fire onPlayBegin. They are
 * also copied into a buffer that goes to the cache callback at the end. reportFailure notifies all
 * three targets and clears the buffered state.
 */
package com.meituan.ai.speech.fusetts.synthesis

import android.os.SystemClock
import com.meituan.ai.speech.fusetts.cache.CacheInfoSaveCallback
import com.meituan.ai.speech.fusetts.callback.CommonCallback
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.taskmanager.IPlaySynthesisVoiceCallback

class VoiceDataSynthesisDispatcher : IDataSynthesisListener {
    private val TAG = "VoiceDataSynthesisDispatcher"

    var dataListener: IDataSynthesisListener? = null
    var playCallback: IPlaySynthesisVoiceCallback? = null
    var cacheCallback: CacheInfoSaveCallback? = null
    private var currentConfig: TTSActualSynConfig? = null
    /**
     * Collects every chunk of the session as boxed bytes, and only while a cache callback is set.
     * onSynthesisEnd turns it into one array for the cache.
     */
    private val audioBuffer = mutableListOf<Byte>()
    private var receivedBytes = 0
    /**
     * Makes onPlayBegin fire at most once per session, either when data arrives or at synthesis
     * end.
     */
    private var readyNotified = false
    private var finished = false

    override fun onSynthesisStart(config: TTSActualSynConfig) {
        // A terminated config is logged and ignored, so currentConfig stays bound to the earlier
        // session, if there was one.
        if (config.isTerminated) {
            LocalLogger.debugWithConfig(TAG, "dataSynthesisStart task already stop", config)
            return
        }
        LocalLogger.debugWithConfig(TAG, "dataSynthesisStart", config)
        CommonCallback.onSynthesisStart(config)
        // Binding here fixes the session that later data and end events must match.
        currentConfig = config
        audioBuffer.clear()
        receivedBytes = 0
        readyNotified = false
        finished = true
        dataListener?.onSynthesisStart(config)
        playCallback?.onSynthesisStart(config)
        cacheCallback?.onBegin(config)
    }

    override fun onDataReceived(config: TTSActualSynConfig, data: ByteArray?, index: Int) {
        val currentSessionId = currentConfig?.sessionId
        if (currentSessionId != null && currentSessionId == config.sessionId) {
            if (index == 0) {
                // The first-package time is stamped on index 0 even when the data is null.
                config.firstPackageTime = SystemClock.elapsedRealtime()
            }
            CommonCallback.onDataReceived(config, data, index)
            if (cacheCallback != null && data != null) {
                data.forEach { byte -> audioBuffer.add(byte) }
            }
            dataListener?.onDataReceived(config, data, index)
            playCallback?.onDataReceived(config, data, index)
            // 最小播放缓存时长对应的字节数
            val playCacheTime = config.sampleRate / 1000 * (config.bitWidth / 8) * config.pcmMinPlayCacheTime
            // Playback starts once the earlier chunks reach the threshold, or at once for texts of
            // four characters or fewer. The current chunk is counted only after this check, and
            // the chunk that triggers playback returns before its size is added.
            if (!readyNotified && (receivedBytes >= playCacheTime || config.text.length <= 4)) {
                readyNotified = true
                config.playStartTime = SystemClock.elapsedRealtime()
                playCallback?.onPlayBegin(config)
                return
            }
            if (data != null) {
                receivedBytes += data.size
                return
            }
            return
        }
        // Reached when the session differs or none is bound (before start or after destroy). The
        // chunk is not forwarded.
        reportFailure(config, 605302, "session 不一致，合成中断 $currentSessionId ${config.sessionId}")
    }

    override fun onSynthesisEnd(config: TTSActualSynConfig, isComplete: Boolean) {
        LocalLogger.debugWithConfig(TAG, "dataSynthesisComplete isSynEnd=$isComplete", config)
        CommonCallback.onSynthesisComplete(config)
        val currentSessionId = currentConfig?.sessionId
        // CommonCallback has already been told of completion at this point, even for ends that are
        // then reported as failures.
        if (currentSessionId == null || currentSessionId != config.sessionId) {
            reportFailure(config, 605302, "session 不一致，合成中断 $currentSessionId ${config.sessionId}")
            return
        }
        if (!isComplete) {
            reportFailure(config, 605302, "合成中断")
            return
        }
        // When synthesis finishes before the threshold is reached, playback starts here, so the
        // play callback still gets onPlayBegin before onSynthesisEnd.
        if (!readyNotified) {
            readyNotified = true
            LocalLogger.debugWithConfig(TAG, "dataSynthesisComplete onVoiceDataReady", config)
            playCallback?.onPlayBegin(config)
        }
        dataListener?.onSynthesisEnd(config, isComplete)
        playCallback?.onSynthesisEnd(config, isComplete)
        cacheCallback?.onDataReady(config, audioBuffer.toByteArray())
        // Clearing the buffer after the handover means the next session's cache data starts empty.
        audioBuffer.clear()
    }

    override fun onSynthesisError(config: TTSActualSynConfig, errorCode: Int, message: String) {
        reportFailure(config, errorCode, message)
    }

    /**
     * Unbinds the session and drops all three targets. Any later data or end event then fails the
     * session check and reaches only the log and CommonCallback.
     */
    fun destroy() {
        LocalLogger.debug(TAG, "destroy")
        currentConfig = null
        dataListener = null
        playCallback = null
        cacheCallback = null
        audioBuffer.clear()
        receivedBytes = 0
        readyNotified = false
    }

    /**
     * Resets the buffer, byte count and readiness, but currentConfig stays bound, so later events
     * from the same session still pass the session check.
     */
    private fun reportFailure(config: TTSActualSynConfig, errorCode: Int, message: String) {
        LocalLogger.debugWithConfig(TAG, "synthesisFail=$errorCode $message", config)
        CommonCallback.onSynthesisFailed(config, errorCode, message)
        dataListener?.onSynthesisError(config, errorCode, message)
        playCallback?.onSynthesisError(config, errorCode, message)
        cacheCallback?.onError(config, errorCode, message)
        audioBuffer.clear()
        receivedBytes = 0
        finished = true
        readyNotified = false
    }
}
