/*
 * Runs text-to-speech requests one at a time on a single-thread executor. startTTS raises the
 * shared running flag, checks availability with the data manager, then queues the config and a
 * TTSTask. Depending on the config's bufferCount, the task either synthesizes and plays or only
 * synthesizes. Playback goes through the cached-file player when isReady is set and through the
 * streaming voice player otherwise. Player events reach playCallback, which sets flags on the
 * config and decides when the task ends, while synthesis-only events reach synthesisCallback and
 * are dropped once taskRunning is false.
 */
package com.meituan.ai.speech.fusetts.taskmanager

import android.os.SystemClock
import com.meituan.ai.speech.fusetts.callback.CommonCallback
import com.meituan.ai.speech.fusetts.constant.SettingsConstants
import com.meituan.ai.speech.fusetts.data.DataManager
import com.meituan.ai.speech.fusetts.embed.EmbedConvertHelper
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.player.play.AudioTrackLocalFilePlay
import com.meituan.ai.speech.fusetts.player.play.AudioTrackVoicePlay
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.sankuai.android.jarvis.Jarvis
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps one data manager for its whole life. The two players, the task list and the running flag
 * are shared by every session this manager handles.
 */
class TTSTaskManager(private var dataManager: DataManager) {
    private val tag = "TTSTaskManager"
    /**
     * Streaming player, built with the same data manager; it is used whenever the config's isReady
     * is false.
     */
    private var voicePlay = AudioTrackVoicePlay(dataManager)
    /**
     * Player for cached audio; it is chosen only after startPlayCachedData sets isReady.
     */
    private var filePlay: AudioTrackLocalFilePlay
    /**
     * Overwritten by each TTSTask with its config's bufferCount, so it reflects the last task that
     * started. realStopTTS branches on it, so a stop follows the last started task's mode even
     * when stopping a different config.
     */
    private var ttsTaskMode = 0 // 任务模式 mTtsTaskMode：0 合成并播放，1 仅合成
    /**
     * Configs accepted by startTTS and not yet ended. Membership is what lets a queued TTSTask
     * run, and the copy-on-write list lets other threads remove entries while the executor thread
     * reads it.
     */
    private var taskList: CopyOnWriteArrayList<TTSActualSynConfig>
    private val executor =
        Jarvis.newSingleThreadScheduledExecutor("fuse_tts_task")
    /**
     * One flag for the whole manager, not per session: starting any session sets it and ending any
     * session clears it.
     */
    private val taskRunning = AtomicBoolean(false)

    init {
        filePlay = AudioTrackLocalFilePlay()
        taskList = CopyOnWriteArrayList()
    }

    /**
     * Wraps one config for the executor. By the time it runs, the request may already have been
     * stopped, so it re-checks before starting anything.
     */
    inner class TTSTask(private val synConfig: TTSActualSynConfig) :
        Runnable {
        override fun run() {
            LocalLogger.infoWithConfig(tag, "TTSTask start", synConfig)
            // stopTTS and setTaskEnd remove the config, so a request stopped while still queued
            // exits here.
            if (!taskList.contains(synConfig)) return
            if (synConfig.synthesisEnded || synConfig.isInterrupted) return
            // bufferCount is used as the mode. Any value other than 0 or 1 starts nothing, and
            // taskRunning stays set.
            ttsTaskMode = synConfig.bufferCount
            when (ttsTaskMode) {
                0 -> {// 合成并播放模式
                    startActualSynthesisAndPlay(synConfig)
                }
                1 -> {// 合成不播放模式
                    // Starts synthesis without playback, with events routed to synthesisCallback.
                    cancelSynthesis(synConfig)
                }
            }
            LocalLogger.infoWithConfig(tag, "TTSTask start-end", synConfig)
        }
    }


    /**
     * Order matters: the flag is raised and onTaskStart fired before the availability check. A
     * rejected request therefore still reports a start, followed by onTaskEnd and onTtsFailed.
     */
    fun startTTS(ttsActualSynConfig: TTSActualSynConfig) {
        LocalLogger.infoWithConfig(tag, "startTTS", ttsActualSynConfig)
        setTaskStart(ttsActualSynConfig.sessionId)
        // Both checks must pass; if either fails, the request is rejected with code 605301.
        if (!dataManager.isLocallyAvailable(ttsActualSynConfig) || !dataManager.isSynthesisAvailable(
                ttsActualSynConfig
            )
        ) {
            setTaskEnd(ttsActualSynConfig)
            CommonCallback.onTtsFailed(ttsActualSynConfig, 605301, "暂不能合成")
            return
        }
        // Added before submission because TTSTask.run returns at once when its config is not in
        // the list.
        taskList.add(ttsActualSynConfig)
        executor.submit(TTSTask(ttsActualSynConfig))
    }

    /**
     * Removing first keeps a still-queued TTSTask from starting; realStopTTS then halts a running
     * one. For a null config the players are not touched, but in play mode the flag is still
     * cleared.
     */
    fun stopTTS(ttsActualSynConfig: TTSActualSynConfig?) {
        taskList.remove(ttsActualSynConfig)
        realStopTTS(ttsActualSynConfig)
    }

    /**
     * Reads the shared flag, so true means some session is in progress, whichever one it is.
     */
    fun canReCall(): Boolean {
        LocalLogger.debug(tag, "SessionStarting checkReCall: ${taskRunning.get()}")
        return taskRunning.get()
    }

    /**
     * Events for synthesis-only tasks. Each one is dropped once taskRunning is false, so events
     * arriving after any session ended produce no callbacks.
     */
    private val synthesisCallback: ITaskSynthesisCallback = object : ITaskSynthesisCallback {
        override fun onSynthesisStart(ttsActualSynConfig: TTSActualSynConfig) {
            LocalLogger.infoWithConfig(
                tag,
                "onSynthesisStart",
                ttsActualSynConfig
            )
            if (!taskRunning.get()) return

            CommonCallback.onSynthesisStart(ttsActualSynConfig)
        }

        override fun onDataReceived(
            ttsActualSynConfig: TTSActualSynConfig,
            data: ByteArray?,
            pkgIndex: Int
        ) {
            LocalLogger.infoWithConfig(
                tag,
                "onDataReceived, pkgIndex=" + pkgIndex + "-dataSize=" + data?.size,
                ttsActualSynConfig
            )
            if (!taskRunning.get()) return

            CommonCallback.onDataReceived(ttsActualSynConfig, data, pkgIndex)
        }

        override fun onSynthesisEnd(ttsActualSynConfig: TTSActualSynConfig, isSynEnd: Boolean) {
            LocalLogger.infoWithConfig(
                tag,
                "onSynthesisComplete==mTtsTaskMode=$ttsTaskMode",
                ttsActualSynConfig
            )
            if (!taskRunning.get()) return

            // The task is ended before the completion callback, so a listener already sees
            // canReCall false and the config out of taskList.
            setTaskEnd(ttsActualSynConfig)
            CommonCallback.onSynthesisComplete(ttsActualSynConfig)
        }

        override fun onSynthesisError(
            ttsActualSynConfig: TTSActualSynConfig,
            code: Int,
            message: String
        ) {
            LocalLogger.infoWithConfig(
                tag,
                "onSynthesisFailed, code=$code, message=$message",
                ttsActualSynConfig
            )
            if (!taskRunning.get()) return

            // Ends the task before reporting, as onSynthesisEnd does.
            setTaskEnd(ttsActualSynConfig)
            CommonCallback.onSynthesisFailed(ttsActualSynConfig, code, message)
        }
    }

    /**
     * Player events. Unlike synthesisCallback, these do not check taskRunning. Ending is
     * coordinated through three config flags: playing and isValidSession mark two halves of the
     * work, and isErrorOccurred is set by onPlayCancelled and cleared by finishTask.
     */
    private val playCallback: ITaskPlaySynthesisCallback = object : ITaskPlaySynthesisCallback {

        override fun onSynthesisFailed(
            ttsActualSynConfig: TTSActualSynConfig,
            code: Int,
            message: String
        ) {
            LocalLogger.infoWithConfig(
                tag,
                "onPlayFailed, ${ttsActualSynConfig.playing} ${ttsActualSynConfig.isErrorOccurred}"
                        + " code=$code, message=$message",
                ttsActualSynConfig
            )

            CommonCallback.onPlayFailed(ttsActualSynConfig, code, message)
            ttsActualSynConfig.isValidSession = false
            // Example: after onPlayCancelled, playing and isValidSession are both false and
            // isErrorOccurred is true. Whichever of this method or onPlayFailed runs first ends
            // the task and clears isErrorOccurred, so the second one does not end it again.
            // onPlayFailed is forwarded here on every call.
            if (!ttsActualSynConfig.playing && ttsActualSynConfig.isErrorOccurred) {
                finishTask(ttsActualSynConfig)
                CommonCallback.onTtsFailed(ttsActualSynConfig, code, message)
            }
        }

        override fun onSynthesisCancelled(ttsActualSynConfig: TTSActualSynConfig) {
            LocalLogger.infoWithConfig(
                tag,
                "onSynthesisStart " + ttsActualSynConfig.isValidSession,
                ttsActualSynConfig
            )

            // Offline synthesis raises playing on this event; online synthesis raises it in
            // onVoiceDataReceived instead.
            if (!ttsActualSynConfig.isOnline) {
                ttsActualSynConfig.playing = true
            }
        }

        override fun onVoiceDataReceived(
            ttsActualSynConfig: TTSActualSynConfig,
            voiceData: ByteArray?,
            pkgIndex: Int
        ) {
            // Only online configs are flagged here; the voice data itself is not used.
            if (ttsActualSynConfig.isOnline) {
                ttsActualSynConfig.playing = true
            }
        }

        override fun onSynthesisStarted(ttsActualSynConfig: TTSActualSynConfig) {
            LocalLogger.infoWithConfig(
                tag,
                "onPlayBuffer",
                ttsActualSynConfig
            )

            ttsActualSynConfig.cancelled = true
            CommonCallback.onPlayBuffer(ttsActualSynConfig)
        }

        override fun onSynthesisFinished(ttsActualSynConfig: TTSActualSynConfig) {
            LocalLogger.infoWithConfig(
                tag,
                "onPlayReady",
                ttsActualSynConfig
            )

            // isValidSession becomes true only here. It is cleared by onSynthesisFailed,
            // onPlayResumed, onPlayingChanged and onPlayCancelled, and while it is true
            // onPlayStarted does not end the task.
            ttsActualSynConfig.isValidSession = true
            CommonCallback.onPlayReady(ttsActualSynConfig)
        }

        override fun onPlayStarted(ttsActualSynConfig: TTSActualSynConfig) {
            LocalLogger.infoWithConfig(
                tag,
                "onSynthesisComplete " + ttsActualSynConfig.isValidSession,
                ttsActualSynConfig
            )

            ttsActualSynConfig.playing = false
            // The task ends here only when isValidSession is already false. If onSynthesisFinished
            // set it and nothing has cleared it, the task stays open until a later callback such
            // as onPlayResumed ends it.
            if (!ttsActualSynConfig.isValidSession) {
                finishTask(ttsActualSynConfig)
                CommonCallback.onTtsCompleted(ttsActualSynConfig)
            }
        }

        override fun onPlayFinished(ttsActualSynConfig: TTSActualSynConfig) {
            LocalLogger.infoWithConfig(
                tag,
                "onPlayStart",
                ttsActualSynConfig
            )

            // Two listener callbacks fire back to back for this single event.
            CommonCallback.onPlayStart(ttsActualSynConfig)
            CommonCallback.onPlayPlaying(ttsActualSynConfig)
        }

        override fun onPlayFailed(
            ttsActualSynConfig: TTSActualSynConfig,
            code: Int,
            message: String
        ) {
            LocalLogger.infoWithConfig(
                tag,
                "onSynthesisFailed, code=$code, message=$message isPlaying=${ttsActualSynConfig.isValidSession}"
                        + " isTaskStart=${ttsActualSynConfig.isErrorOccurred}"
                        + " isNetSyn=${ttsActualSynConfig.isOnline}",
                ttsActualSynConfig
            )

            ttsActualSynConfig.playing = false
            // Mirrors onSynthesisFailed with the flags swapped: it clears playing and ends the
            // task only if isValidSession is already false and isErrorOccurred is still set.
            if (!ttsActualSynConfig.isValidSession && ttsActualSynConfig.isErrorOccurred) {
                finishTask(ttsActualSynConfig)
                CommonCallback.onTtsFailed(ttsActualSynConfig, code, message)
            }
        }

        /**
         * 播放任务执行暂停
         */
        override fun onPlayPaused(ttsActualSynConfig: TTSActualSynConfig) {
            LocalLogger.infoWithConfig(
                tag,
                "onPlayPaused",
                ttsActualSynConfig
            )

            CommonCallback.onPlayPaused(ttsActualSynConfig)
        }

        override fun onPlayResumed(ttsActualSynConfig: TTSActualSynConfig) {
            LocalLogger.infoWithConfig(
                tag,
                "onPlayCompleted",
                ttsActualSynConfig
            )

            // Ends the task whatever the flags are. The listener sees onPlayCompleted, then
            // onTaskEnd from setTaskEnd, then onTtsCompleted.
            ttsActualSynConfig.isValidSession = false
            CommonCallback.onPlayCompleted(ttsActualSynConfig)
            finishTask(ttsActualSynConfig)
            CommonCallback.onTtsCompleted(ttsActualSynConfig)
        }

        override fun onPlayingChanged(ttsActualSynConfig: TTSActualSynConfig, isPlayed: Boolean) {
            LocalLogger.infoWithConfig(
                tag,
                "onPlayStopped, isSynthesising=" + ttsActualSynConfig.playing,
                ttsActualSynConfig
            )

            // onPlayStop is reported only when isPlayed is true. isValidSession is cleared either
            // way, which lets a following onPlayStarted end the task.
            if (isPlayed) {
                CommonCallback.onPlayStop(ttsActualSynConfig)
            }
            ttsActualSynConfig.isValidSession = false
        }

        override fun onPlayCancelled(ttsActualSynConfig: TTSActualSynConfig) {
            LocalLogger.infoWithConfig(
                tag,
                "onTaskStart",
                ttsActualSynConfig
            )

            // Puts the config into the pending-failure state, so the next onSynthesisFailed or
            // onPlayFailed ends the task.
            ttsActualSynConfig.isValidSession = false
            ttsActualSynConfig.playing = false
            ttsActualSynConfig.isErrorOccurred = true
        }

        /**
         * 播放任务重试
         */
        override fun onDataError(
            ttsActualSynConfig: TTSActualSynConfig,
            code: Int,
            message: String
        ) {
            LocalLogger.infoWithConfig(
                tag,
                "onTryRestart",
                ttsActualSynConfig
            )
            // The error code is stored as retryCount and the synthesis mode is switched before the
            // restart. For example, a config with isOnlineMode0 restarts offline in pcm.
            ttsActualSynConfig.streaming = true
            ttsActualSynConfig.retryCount = code
            switchSynthesisMode(ttsActualSynConfig)
        }

        // Clears isErrorOccurred before ending, so a later failure callback for the same config
        // cannot end it and report onTtsFailed a second time.
        private fun finishTask(ttsActualSynConfig: TTSActualSynConfig) {
            ttsActualSynConfig.isErrorOccurred = false
            setTaskEnd(ttsActualSynConfig)
        }
    }

    private fun onSynModeChanged(ttsActualSynConfig: TTSActualSynConfig) {
        // Reports the restart, then starts synthesis and playback again with the modified config.
        // The cache is not consulted on this path.
        CommonCallback.onTaskRestart(ttsActualSynConfig)
        startSynthesisAndPlay(ttsActualSynConfig)
    }

    /**
     * The online-to-offline branch disables the cache, swaps in the embedded speaker and sample
     * rate, and forces pcm, so the restart reaches the voice player. The offline-to-online branch
     * only flips isOnline. If neither mode flag is set, the config restarts unchanged.
     */
    private fun switchSynthesisMode(ttsActualSynConfig: TTSActualSynConfig) {
        val oldIsOnline = ttsActualSynConfig.isOnline
        when {
            ttsActualSynConfig.isOnlineMode0 -> {
                LocalLogger.infoWithConfig(
                    tag,
                    "synModeNetEmbedSwitch 在线 --> 离线",
                    ttsActualSynConfig
                )
                ttsActualSynConfig.isOnline = false
                ttsActualSynConfig.cacheEnabled = false
                val oldSpeaker = ttsActualSynConfig.speaker
                val oldSampleRate = ttsActualSynConfig.sampleRate
                // The speaker is converted first because getSampleRate reads the new speaker
                // value.
                ttsActualSynConfig.speaker = EmbedConvertHelper.getEmbedVoiceName(
                    ttsActualSynConfig.speaker,
                    ttsActualSynConfig.customParams,
                    ttsActualSynConfig.headers
                )
                ttsActualSynConfig.sampleRate =
                    EmbedConvertHelper.getSampleRate(
                        ttsActualSynConfig.speaker,
                        ttsActualSynConfig.intParams
                    )
                if (ttsActualSynConfig.speaker != oldSpeaker) {
                    LocalLogger.infoWithConfig(
                        tag,
                        "synModeNetEmbedSwitch " + oldSpeaker + " --> " + ttsActualSynConfig.speaker,
                        ttsActualSynConfig
                    )
                }
                if (ttsActualSynConfig.sampleRate != oldSampleRate) {
                    LocalLogger.infoWithConfig(
                        tag,
                        "synModeNetEmbedSwitch " + oldSampleRate + " --> " + ttsActualSynConfig.sampleRate,
                        ttsActualSynConfig
                    )
                }
                ttsActualSynConfig.audioFormat = "pcm" //合成音频格式
            }
            ttsActualSynConfig.isOfflineMode2 -> {
                LocalLogger.infoWithConfig(
                    tag,
                    "synModeNetEmbedSwitch 离线 --> 在线",
                    ttsActualSynConfig
                )
                ttsActualSynConfig.isOnline = true
            }
        }
        // The availability check runs only when isOnline actually changed.
        if (oldIsOnline != ttsActualSynConfig.isOnline) {
            dataManager.isSynthesisAvailable(ttsActualSynConfig)
        }
        onSynModeChanged(ttsActualSynConfig)
    }

    /**
     * Only exact "pcm" and "mp3" are recognised; anything else yields -1. Both start paths act
     * only on the pcm result, so mp3 and unknown formats start no playback.
     */
    private fun toPlayDataMode(audioFormat: String): Int {
        when (audioFormat) {
            "pcm" -> {
                return SettingsConstants.PlayDataMode.playDataMode
            }
            "mp3" -> {
                return SettingsConstants.PlayDataMode.listenMode
            }
        }
        return -1
    }

    /**
     * 播报器是否占用
     * true 播报器繁忙
     */
    private fun isPlayerBusy(): Boolean {
        // Checks the voice player's ready state first, then the file player's playing state.
        // pausePlay and resumePlay do nothing when neither is true.
        if (voicePlay.isPlayerReady()) {
            LocalLogger.error(tag, "Voice AudioTrack播放器正在使用中")
            return true
        }
        if (filePlay.isPlaying()) {
            LocalLogger.error(tag, "File AudioTrack播放器正在使用中")
            return true
        }
        LocalLogger.debug(tag, "checkCanPlay 播放器可用")
        return false
    }

    /**
     * Plays audio found in the cache through the file player. isReady marks the file player as the
     * owner of this config, and stop, pause and resume use it to pick a player. The first-package
     * and play-start times are both taken from SystemClock.elapsedRealtime on consecutive lines.
     */
    private fun startPlayCachedData(
        ttsActualSynConfig: TTSActualSynConfig,
        data: ArrayList<Byte>
    ) {
        LocalLogger.infoWithConfig(
            tag,
            "realStartPlayData data=" + data.size,
            ttsActualSynConfig
        )
        CommonCallback.onCacheMatched(ttsActualSynConfig)
        val playMode = toPlayDataMode(ttsActualSynConfig.audioFormat)
        if (SettingsConstants.PlayDataMode.playDataMode == playMode) {
            ttsActualSynConfig.isReady = true
            ttsActualSynConfig.firstPackageTime = SystemClock.elapsedRealtime()
            ttsActualSynConfig.playStartTime = SystemClock.elapsedRealtime()
            // The player is initialised with playCallback before the cached bytes are handed to
            // it.
            filePlay.initPlayer(ttsActualSynConfig.audioSource, playCallback)
            filePlay.startPlayCache(ttsActualSynConfig, data)
        }
    }

    /**
     * isReady is cleared even for formats that start nothing, so later controls address the voice
     * player.
     */
    private fun startSynthesisAndPlay(ttsActualSynConfig: TTSActualSynConfig) {
        LocalLogger.infoWithConfig(
            tag,
            "realStartSynthesisAndPlay",
            ttsActualSynConfig
        )
        val playMode = toPlayDataMode(ttsActualSynConfig.audioFormat)
        ttsActualSynConfig.isReady = false
        if (SettingsConstants.PlayDataMode.playDataMode == playMode) {
            // The voice player is set up and started before the data manager is given it for
            // synthesis.
            voicePlay.setPlayCallbackAndSource(ttsActualSynConfig.audioSource, playCallback)
            voicePlay.startPlaySynthesis(ttsActualSynConfig)
            dataManager.startSynthesisForPlay(ttsActualSynConfig, voicePlay)
        }
    }

    /**
     * In mode 1, synthesis is stopped and, if the data manager reports the config playable while
     * the flag is set, only the flag is cleared: no onTaskEnd, no list removal, no isInterrupted.
     * In mode 0, the voice player is paused, the player owning the config is stopped and the task
     * is ended.
     */
    private fun realStopTTS(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.infoWithConfig(
            tag, "realStopTTS mTtsTaskMode=$ttsTaskMode, mCurrentPlayMode="
                    + ttsActualSynConfig?.isReady, ttsActualSynConfig
        )
        dataManager.stopSynthesis(ttsActualSynConfig)
        if (ttsTaskMode == 1) {
            if (dataManager.isPlayable(ttsActualSynConfig) && taskRunning.get()) {
                resetTaskEnd()
            }
        } else {
            if (ttsActualSynConfig != null) {
                if (ttsActualSynConfig.isReady) {
                    // The voice player is paused even when the file player owns the config.
                    voicePlay.pausePlay(ttsActualSynConfig)
                    filePlay.stopPlay(ttsActualSynConfig)
                } else {
                    voicePlay.pausePlay(ttsActualSynConfig)
                    voicePlay.stopPlay(ttsActualSynConfig)
                }
            }
            setTaskEnd(ttsActualSynConfig)
        }
    }

    /**
     * Clears only the flag, unlike setTaskEnd.
     */
    private fun resetTaskEnd() {
        taskRunning.set(false)
        LocalLogger.debug(tag, "SessionStarting resetTaskEnd  " + taskRunning.get())
    }

    /**
     * With null, the flag is still cleared and the removal does nothing, but onTaskEnd is not
     * fired. Setting isInterrupted makes any TTSTask still queued for this config return without
     * starting.
     */
    private fun setTaskEnd(ttsActualSynConfig: TTSActualSynConfig?) {
        taskRunning.set(false)
        taskList.remove(ttsActualSynConfig)
        if (ttsActualSynConfig != null) {
            LocalLogger.infoWithConfig(
                tag,
                "SessionStarting setTaskEnd: " + taskRunning.get(),
                ttsActualSynConfig
            )
            CommonCallback.onTaskEnd(ttsActualSynConfig)
            ttsActualSynConfig.isInterrupted = true
        }
    }

    private fun setTaskStart(sessionId: String) {
        // The flag is raised before notifying, so a listener checking canReCall inside onTaskStart
        // sees true.
        taskRunning.set(true)
        LocalLogger.debug(tag, "SessionStarting setTaskStart: " + taskRunning.get() + " " + sessionId)
        CommonCallback.onTaskStart(sessionId)
    }

    /**
     * 真实启动 合成+播放
     */
    private fun startActualSynthesisAndPlay(ttsActualSynConfig: TTSActualSynConfig) {
        // Prefers cached audio when caching is enabled; an empty cache falls back to fresh
        // synthesis. getCacheData must return non-null here, since the !! throws on the executor
        // thread.
        LocalLogger.infoWithConfig(
            tag,
            "startActualSynthesisAndPlay text=" + ttsActualSynConfig.text,
            ttsActualSynConfig
        )

        if (ttsActualSynConfig.cacheEnabled) {
            //获取缓存信息，如果有缓存即开始播放
            val cacheData: ArrayList<Byte>? = dataManager.getCacheData(ttsActualSynConfig)
            LocalLogger.infoWithConfig(
                tag,
                "startActualSynthesisAndPlay --- cacheData=" + cacheData!!.size,
                ttsActualSynConfig
            )
            if (cacheData.size > 0) {
                //有缓存则开始播放
                startPlayCachedData(ttsActualSynConfig, cacheData)
            } else {
                startSynthesisAndPlay(ttsActualSynConfig)
            }
        } else {
            startSynthesisAndPlay(ttsActualSynConfig)
        }
    }

    private fun cancelSynthesis(ttsActualSynConfig: TTSActualSynConfig) {
        // Results go to synthesisCallback, which ends the task on synthesis end or error.
        dataManager.startOnlySynthesis(ttsActualSynConfig, synthesisCallback)
    }

    fun pausePlay(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.infoWithConfig(
            tag,
            "pausePlay",
            ttsActualSynConfig
        )

        // The busy check is not tied to the player chosen below. A null config is ignored.
        if (!isPlayerBusy()) return

        ttsActualSynConfig?.let {
            if (it.isReady) {
                filePlay.pausePlay(it)
            } else {
                voicePlay.pausePlay(it)
            }
        }
    }

    fun resumePlay(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.infoWithConfig(
            tag,
            "resumePlay",
            ttsActualSynConfig
        )

        // Picks the player the same way pausePlay does.
        if (!isPlayerBusy()) return

        ttsActualSynConfig?.let {
            if (it.isReady) {
                filePlay.resumePlay(it)
            } else {
                voicePlay.resumePlay(it)
            }
        }
    }

    fun releaseDataManager() {
        // Releases only the data manager; the executor and both players are left as they are.
        dataManager?.release()
    }

    fun destroy() {
        // Interrupts a running task and discards queued ones. Their configs stay in taskList and
        // no end callback fires.
        executor.shutdownNow()
    }
}
