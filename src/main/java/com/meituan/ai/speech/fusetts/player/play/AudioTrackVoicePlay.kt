/*
 * Plays synthesized audio through a track player: a background thread pulls buffers from the
 * DataManager, writes them to the player and reports progress and errors to an
 * ITaskPlaySynthesisCallback. The expected order is setPlayCallbackAndSource, then
 * startPlaySynthesis, which sets voiceReady and initializes the player, then onPlayBegin, which
 * starts the thread only if the player is initialized and voiceReady is still set. The config's
 * voiceReady and endOfStream flags are shared between caller threads and the play thread. Clearing
 * endOfStream through pausePlay, stopPlay or any error path makes the loop exit, and resumePlay
 * starts a fresh thread.
 */
package com.meituan.ai.speech.fusetts.player.play

import android.os.Build
import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.data.DataManager
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.player.tracker.AudioTrackParam
import com.meituan.ai.speech.fusetts.player.tracker.AudioTrackPlayer
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.ai.speech.fusetts.taskmanager.IPlaySynthesisVoiceCallback
import com.meituan.ai.speech.fusetts.taskmanager.ITaskPlaySynthesisCallback
import com.sankuai.android.jarvis.Jarvis
import java.util.concurrent.atomic.AtomicInteger

class AudioTrackVoicePlay(dataManager: DataManager) : IPlaySynthesisVoiceCallback {
    private val tag = "AudioTrackVoicePlay"

    /**
     * Limit on consecutive "buffering" (-1) reads; because the check is "> maxRetryCount", the
     * thread sleeps 21 times and fails on the 22nd consecutive -1.
     */
    private val maxRetryCount = 20
    private var audioTrackPlayer: AudioTrackPlayer = AudioTrackPlayer()
    private var thread: Thread? = null
    /**
     * Atomic because it is read and reset from the play thread; every read result other than -1
     * resets it to 0.
     */
    private val retryCount = AtomicInteger(0)
    private var playCallback: ITaskPlaySynthesisCallback? = null
    private var dataManager: DataManager

    init {
        this.dataManager = dataManager
    }

    override fun onSynthesisStart(config: TTSActualSynConfig) {
        this.playCallback?.onSynthesisCancelled(config)
    }

    /**
     * Releases an already initialized player before building a new one, so the instance can be
     * reused across syntheses. On failure it reports 605422 and clears voiceReady, which makes
     * onPlayBegin skip starting playback.
     */
    private fun initAudioTrack(config: TTSActualSynConfig) {
        LocalLogger.debugWithConfig(tag, "startSynthesisForPlay sampleRate=" + config.sampleRate, config)
        try {
            if (this.audioTrackPlayer.isInitialized) {
                this.audioTrackPlayer.release()
                LocalLogger.errorWithConfig(tag, "startSynthesis~~ AudioTrackPlayer error 已经进行初始", config)
            }
            val audioTrackParam = AudioTrackParam()
            audioTrackParam.audioDeviceInfo = config.audioDevice
            audioTrackParam.sampleRate = config.sampleRate
            this.audioTrackPlayer.initPlayerWithParam(audioTrackParam)
        } catch (e: Exception) {
            this.notifyPlayError(config, 605422, "AudioTrack\u521d\u59cb\u5316\u9519\u8bef, $e")
            config.voiceReady = false
        }
    }

    /**
     * Clears the flags first so the play loop's condition fails, then waits at most 200 ms for the
     * thread to finish. The reference is dropped even if the thread is still alive after the
     * timeout.
     */
    @Synchronized
    private fun stopPlayThread(config: TTSActualSynConfig?) {
        try {
            if (config != null) {
                config.voiceReady = false
                config.endOfStream = false
            }

            thread?.let {
                if (it.isAlive) {
                    thread!!.join(200L)
                }
                thread = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Calls onDataError only when voiceReady, stream mode and a switchable mode all hold and the
     * code is neither 605424 nor 605425. Otherwise it calls onPlayFailed. For code 605352 on that
     * branch it only logs, without stopping playback or calling back. Example: 605352 in
     * non-stream mode is only logged.
     */
    private fun handleVoiceFailed(config: TTSActualSynConfig, code: Int, message: String) {
        if (!config.voiceReady || !config.isStreamMode || !this.isSwitchableMode(config) || !this.isSwitchableError(code) || code == 605424 || code == 605425) {
            LocalLogger.debugWithConfig(tag,
                "checkVoiceFailed~~不支持切换，" + config.voiceReady + " " + config.isStreamMode + " " + this.isSwitchableMode(config) + " " + this.isSwitchableError(code) + " code=" + code + ", message=" + message, config)
            if (code != 605352) {
                this.realStopPlay(config)
                this.playCallback?.onPlayFailed(config, code, message)
            }
        } else {
            LocalLogger.debugWithConfig(tag, "checkVoiceFailed~~切换，code=$code, message=$message", config)
            this.realStopPlay(config)
            this.playCallback?.onDataError(config, code, message)
        }
    }

    /**
     * Stops and joins any previous play thread before assigning a new one. With a null config it
     * only stops the old thread and starts nothing.
     */
    @Synchronized
    private fun createPlayThread(config: TTSActualSynConfig?) {
        LocalLogger.debugWithConfig(tag, "createPlayThread", config)
        this.stopPlayThread(config)
        config?.let {
            thread = Jarvis.newThread("track_voice_play") {
                try {
                    // The loop runs while this stays true; pause, stop and every error path set it
                    // back to false.
                    it.endOfStream = true
                    if (!this.audioTrackPlayer.isInitialized) {
                        this.notifyPlayError(it, 605420, "play voice track player not init")
                        return@newThread
                    }

                    this.audioTrackPlayer.play()
                    val bufferSize = this.audioTrackPlayer.bufferSize
                    LocalLogger.debugWithConfig(tag,
                        "createPlayThread bufferSize = $bufferSize ${it.endOfStream}", it)
                    // One buffer sized to the player's buffer is reused for every read.
                    // pushAudioBuffer fills it and returns either a byte count or a negative
                    // status.
                    val byteArray: ByteArray = ByteArray(bufferSize)
                    var readBufferLen: Int
                    var isRoutedDevice: Boolean = true
                    var totalSize: Int = 0

                    do {
                        readBufferLen = this.dataManager.pushAudioBuffer(it, byteArray)
                        if (EnvironmentInfo.isDebug) {
                            LocalLogger.debugWithConfig(tag,
                                "read data bufferLen = $readBufferLen, size=$bufferSize ${it.endOfStream}", it)
                        }
                        // Negative results are read status codes, non-negative results are byte counts
                        when (readBufferLen) {
                            -2 -> {
                                LocalLogger.debugWithConfig(tag, "BUFFER_ALL_END totalSize=$totalSize", it)
                                this.retryCount.set(0)
                                this.realStopPlay(it)
                                this.playCallback?.onPlayResumed(it)
                            }

                            -4 -> {
                                LocalLogger.debugWithConfig(tag, "BUFFER_END_ERROR_DATA_EMPTY 当前数据为空", it)
                                this.retryCount.set(0)
                                this.notifyPlayError(it, 605423, "数据为空")
                            }

                            -5 -> {
                                LocalLogger.debugWithConfig(tag, "读取数据已清空", it)
                                this.retryCount.set(0)
                                this.notifyPlayError(it, 605423, "读取数据已清空")
                            }

                            -3 -> {
                                LocalLogger.debugWithConfig(tag, "BUFFER_ALL_END SessionId不匹配", it)
                                this.retryCount.set(0)
                                this.notifyPlayError(it, 605303, "SessionId不匹配")
                            }

                            -1 -> {
                                // Fails with 605413 once the counter has passed the limit.
                                // Otherwise it counts the attempt, reports onSynthesisStarted and
                                // sleeps for one buffer duration so more data can arrive.
                                if (this.retryCount.get() > maxRetryCount) {
                                    LocalLogger.debugWithConfig(tag,
                                        "缓冲重试次数超过最大值，已经重试次数=" + this.retryCount.get(),
                                        it)
                                    this.retryCount.set(0)
                                    this.notifyPlayError(it, 605413, "缓冲重试次数超过最大值")
                                } else {
                                    this.retryCount.set(this.retryCount.get() + 1)
                                    LocalLogger.debugWithConfig(tag,
                                        "缓冲中，次数=" + this.retryCount.get() + "，时长=" + this.audioTrackPlayer.bufferDuration,
                                        it)
                                    this.playCallback?.onSynthesisStarted(it)
                                    Thread.sleep(this.audioTrackPlayer.bufferDuration.toLong())
                                }
                            }

                            in 0..Int.MAX_VALUE -> {
                                totalSize += readBufferLen
                                retryCount.set(0)

                                // Runs only on the first non-negative read. The routed device is
                                // queried only on API 23 and above, and onPlayFinished is called
                                // once here even if that query throws.
                                if (isRoutedDevice) {
									try {
										isRoutedDevice = false
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
											val routedDevice = this.audioTrackPlayer.routedDevice
											val audioTrackCallback = it.audioTrackCallback
											audioTrackCallback?.onRoutedDevice(routedDevice)
											LocalLogger.debug(tag,
												"callback routedDevice is null:${routedDevice != null}")
										}
									} catch (e: Exception) {
										LocalLogger.error(tag, "Error occurred: ${e.message}")
									}
                                    playCallback?.onPlayFinished(it)
                                }
                                // Checked after the read, so a pause or stop that happens during
                                // the read drops this buffer instead of writing it.
                                if (!it.endOfStream) {
                                    LocalLogger.debugWithConfig(tag, "createPlayThread has stop totalSize", it)
                                    return@newThread
                                }

                                // Any non-zero result from write is treated as a playback error,
                                // which stops playback through notifyPlayError.
                                val ret: Int = audioTrackPlayer.write(byteArray, readBufferLen)
                                if (ret != 0) {
                                    this.notifyPlayError(it, 605423, "AudioTrack\u64ad\u653e\u9519\u8bef, ret=$ret")
                                }
                            }
                        }

                    } while (readBufferLen >= -1 && it.endOfStream)
                } catch (e: Exception) {
                    e.printStackTrace()
                    this.retryCount.set(0)
                    LocalLogger.errorWithConfig(tag, "---createPlayThread ex=$e", it)
                    this.notifyPlayError(it, 605423, "play error, $e")
                    it.endOfStream = false
                }
            }
            thread?.start()
        }
    }

    /**
     * Stops playback before reporting, so the callback sees an already stopped player and cleared
     * flags.
     */
    private fun notifyPlayError(config: TTSActualSynConfig, code: Int, message: String) {
        this.realStopPlay(config)
        this.playCallback?.onSynthesisFailed(config, code, message)
    }

    @Synchronized
    private fun startPlay(config: TTSActualSynConfig) {
        this.createPlayThread(config)
    }

    /**
     * stop() is called only when the player reports paused, and onPlayingChanged receives that
     * same flag. Exceptions here are reported as 605424, a code handleVoiceFailed never treats as
     * switchable.
     */
    @Synchronized
    private fun realStopPlay(config: TTSActualSynConfig?) {
        if (config != null) {
            config.voiceReady = false
            config.endOfStream = false
        }
        LocalLogger.debugWithConfig(tag, "realStopPlay", config)
        this.stopPlayThread(config)

        try {
            val isPause = this.audioTrackPlayer.isPaused
            if (isPause) {
                this.audioTrackPlayer.stop()
            }
            LocalLogger.debugWithConfig(tag, "realStopPlay is already stop : $isPause", config)
            if (config != null) {
                this.playCallback?.onPlayingChanged(config, isPause)
            }
        } catch (e: Exception) {
            if (config != null) {
                this.playCallback?.onSynthesisFailed(config, 605424, "AudioTrack\u505c\u6b62\u64ad\u653e\u9519\u8bef, $e")
            }
        }
    }

    @Synchronized
    fun release() {
    }

    fun stopPlay(config: TTSActualSynConfig?) {
        LocalLogger.debugWithConfig(tag, "stopPlay", config)
        this.realStopPlay(config)
    }

    /**
     * Resumes by starting a new play thread, and only for a non-terminated config whose player is
     * paused and not playing. The new thread continues reading from the DataManager.
     */
    fun resumePlay(config: TTSActualSynConfig?) {
        if (config != null && !config.isTerminated) {
            LocalLogger.debugWithConfig(tag, "resumePlay", config)
            if (!this.audioTrackPlayer.isPlaying && this.audioTrackPlayer.isPaused) {
                config.endOfStream = true
                this.startPlay(config)
            }
        }
    }

    fun setPlayCallbackAndSource(audioSource: Int, callback: ITaskPlaySynthesisCallback) {
        this.playCallback = callback
        this.audioTrackPlayer.setAudioSource(audioSource)
    }

    /**
     * voiceReady is set before initialization so onPlayBegin can start playback; a failed
     * initialization clears it again.
     */
    fun startPlaySynthesis(config: TTSActualSynConfig) {
        config.voiceReady = true
        LocalLogger.infoWithConfig(tag, "startPlaySynthesis isSynPlayStarted == true", config)
        this.playCallback?.onPlayCancelled(config)
        this.initAudioTrack(config)
    }

    override fun onDataReceived(config: TTSActualSynConfig, data: ByteArray?, pkgIndex: Int) {
        this.playCallback?.onVoiceDataReceived(config, data, pkgIndex)
    }

    override fun onSynthesisEnd(config: TTSActualSynConfig, isSynEnd: Boolean) {
        this.playCallback?.onPlayStarted(config)
    }

    fun isPlayerReady(): Boolean {
        return this.audioTrackPlayer.isInitialized
    }

    /**
     * endOfStream is cleared whether or not the player is playing, so a running play thread exits
     * at its next check. Pause errors are reported as 605425.
     */
    fun pausePlay(config: TTSActualSynConfig?) {
        LocalLogger.debugWithConfig(tag, "pausePlay isPlaying=" + this.audioTrackPlayer.isPlaying, config)
        config?.let {
            it.endOfStream = false
        }
        // pause() runs only when isPlaying reports true.
        if (this.audioTrackPlayer.isPlaying) {
            try {
                this.audioTrackPlayer.pause()
                if (config != null) {
                    this.playCallback?.onPlayPaused(config)
                }
            } catch (e: Exception) {
                if (config != null) {
                    this.playCallback?.onSynthesisFailed(config, 605425, "AudioTrack\u6682\u505c\u64ad\u653e\u9519\u8bef, $e")
                }
            }
        }
    }

    /**
     * A stop between startPlaySynthesis and this call clears voiceReady, so playback does not
     * start. An uninitialized player is reported as 605422.
     */
    override fun onPlayBegin(config: TTSActualSynConfig) {
        LocalLogger.debugWithConfig(tag, "onVoiceReady==可播放", config)
        if (!this.audioTrackPlayer.isInitialized) {
            config.voiceReady = false
            LocalLogger.debugWithConfig(tag, "onVoiceDataReady", config)
            this.playCallback?.onSynthesisFailed(config, 605422, "real start play track voice, player init error")
            return
        }

        if (config.voiceReady) {
            this.playCallback?.onSynthesisFinished(config)
            this.startPlay(config)
        } else {
            LocalLogger.debugWithConfig(tag, "onVoiceDataReady isSynPlayStarted = false ", config)
        }
    }

    /**
     * Errors that arrive after synthesisEnded is set are only logged.
     */
    override fun onSynthesisError(config: TTSActualSynConfig, code: Int, message: String) {
        LocalLogger.debugWithConfig(tag, "dataSynthesisFail==code=" + code + ", message=" + message, config)
        if (!config.synthesisEnded) {
            this.handleVoiceFailed(config, code, message)
        }
    }

    private fun isSwitchableMode(config: TTSActualSynConfig): Boolean {
        return config.isOfflineMode2 || config.isOnlineMode0
    }

    private fun isSwitchableError(code: Int): Boolean {
        return true;
    }
}
