/*
 * Plays a cached block of synthesized audio bytes through an AudioTrackPlayer, reading it chunk by
 * chunk on a worker thread. startPlayCache replaces the cache and resets the read position, and
 * realPlayFile then re-initializes the track for the config's device and sample rate and starts
 * createPlayFileThread. The worker reads through readVoiceData and keeps writing to the track
 * while the config's endOfStream stays true. pausePlay and realStopPlay clear that flag so the
 * loop exits, and resumePlay starts a fresh worker that continues from the saved read position.
 * The cache list, the hadOutSize read position, the playThread reference and the config's
 * endOfStream flag are shared between the caller's thread and the worker.
 */
package com.meituan.ai.speech.fusetts.player.play

import com.meituan.ai.speech.fusetts.config.EnvironmentInfo
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.player.tracker.AudioTrackParam
import com.meituan.ai.speech.fusetts.player.tracker.AudioTrackPlayer
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.ai.speech.fusetts.taskmanager.ITaskPlaySynthesisCallback
import com.sankuai.android.jarvis.Jarvis
import java.util.Collections
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.min

class AudioTrackLocalFilePlay {
    /**
     * Cached audio bytes for the current session; the list is replaced wholesale by startPlayCache
     * and cleared when the matching session is stopped.
     */
    private var playVoiceDataList = Collections.synchronizedList(mutableListOf<Byte>())
    private var trackPlayer = AudioTrackPlayer();
    /**
     * Read position into playVoiceDataList; it is kept across pause so resumePlay continues where
     * playback left off.
     */
    private var hadOutSize = 0;
    private var callback: ITaskPlaySynthesisCallback? = null;
    private val tag = "TrackFilePlay";
    private var sessionId = "";
    /**
     * Taken as a write lock even for reads, because reading also advances hadOutSize.
     */
    private val dataLock = ReentrantReadWriteLock()
    private var playThread: Thread? = null;

    fun initPlayer(playAudioSource: Int, callback: ITaskPlaySynthesisCallback) {
        this.callback = callback;
        trackPlayer.setAudioSource(playAudioSource);
    }

    /**
     * Stops with a null config, so no callbacks fire and the cache is not cleared, then frees the
     * track if it was initialized.
     */
    @Synchronized
    fun release() {
        LocalLogger.debug(tag, "release")
        realStopPlay(null);
        if (trackPlayer.isInitialized) {
            trackPlayer.release();
        }
    }

    // Copies the next unread part of the cached voice data into buffer; returns -2 when nothing was read
    private fun readVoiceData(buffer: ByteArray, synConfig: TTSActualSynConfig): Int {
        // Example: 5000 cached bytes, hadOutSize 4096 and a 4096-byte buffer give nn = 904, and
        // hadOutSize becomes 5000, so the next call returns -2; an exception also leaves -2.
        dataLock.writeLock().lock();
        var size = -2
        try {
            val voiceDataSize = playVoiceDataList.size;
            val needSize = buffer.size;
            if (voiceDataSize - hadOutSize > 0) {
                val nn = min(voiceDataSize - hadOutSize, needSize);
                for (i in 0 until nn) {
                    buffer[i] = playVoiceDataList[hadOutSize + i];
                }
                hadOutSize += nn;
                size = nn;
            } else {
                LocalLogger.debugWithConfig(tag, "getVoiceData ${voiceDataSize} ${hadOutSize} ", synConfig);
            }
        } catch (e: Exception) {
        } finally {
            dataLock.writeLock().unlock();
        }
        return size;
    }

    /**
     * The failure is reported before the stop, so the stop's onPlayingChanged callback arrives
     * after onSynthesisFailed.
     */
    private fun notifyFailed(synConfig: TTSActualSynConfig, errorCode: Int, msg: String) {
        callback?.onSynthesisFailed(synConfig, errorCode, msg);
        realStopPlay(synConfig);
    }

    @Synchronized
    private fun realPlayFile(synConfig: TTSActualSynConfig) {
        LocalLogger.debugWithConfig(tag, "realPlayFile size =${playVoiceDataList.size} ${synConfig.isTerminated}", synConfig);
        // An empty cache is reported as a synthesis failure with endOfStream cleared, and no
        // thread is started.
        if (playVoiceDataList.isEmpty()) {
            synConfig.endOfStream = false;
            callback?.onSynthesisFailed(synConfig, 605423, "play track file, data is null")
            return;
        }
        try {
            // The track is released and rebuilt for each cache, so a new sample rate or output
            // device takes effect.
            if (trackPlayer.isInitialized) {
                trackPlayer.release();
            }
            val trackParam = AudioTrackParam();
            trackParam.audioDeviceInfo = synConfig.audioDevice;
            trackParam.sampleRate = synConfig.sampleRate;
            val result = trackPlayer.initPlayerWithParam(trackParam);
            if (result) {
                // onSynthesisFinished fires only after the track is initialized, just before the
                // worker starts.
                callback?.onSynthesisFinished(synConfig)
                createPlayFileThread(synConfig);
            } else {
                notifyFailed(synConfig, 605422, "AudioTrack初始化错误")
            }
        } catch (exception: Exception) {
            notifyFailed(synConfig, 605422, "AudioTrack初始化错误, " + exception)
        }
    }

    @Synchronized
    private fun createPlayFileThread(synConfig: TTSActualSynConfig?) {
        LocalLogger.debugWithConfig(tag, "createPlayFileThread", synConfig)
        if (synConfig == null) {
            return;
        }
        playThread = Jarvis.newThread("track_file_play") {
            try {
                // endOfStream serves as the keep-running flag here; pausePlay and realStopPlay set
                // it to false to end this loop.
                synConfig.endOfStream = true
                if (trackPlayer.isInitialized) {
                    trackPlayer.play();
                    var playIndex = 0;
                    val bufferSize = trackPlayer.bufferSize;
                    LocalLogger.debugWithConfig(tag, "createPlayFileThread bufferSize=${bufferSize} dataSize=${playVoiceDataList.size} ${synConfig.endOfStream} ${synConfig.isTerminated}", synConfig);
                    val byteArray = ByteArray(bufferSize);
                    var totalBufferLen = 0;
                    // Feed the cached data to the AudioTrack until it runs out or playback is stopped
                    while(true) {
                        val bufferLen = this.readVoiceData(byteArray, synConfig);
                        if (EnvironmentInfo.isDebug) {
                            LocalLogger.debugWithConfig(tag, "playFile~~ playIndex=${playIndex}, totalBufferLen=${totalBufferLen}, bufferLen=${bufferLen}, ${synConfig.endOfStream} ${synConfig.isTerminated}", synConfig);
                        }
                        if (bufferLen > 0) {
                            totalBufferLen += bufferLen;
                            playIndex++;
                            // onPlayFinished fires once, when the first chunk is read, not when
                            // playback ends.
                            if (playIndex == 1) {
                                callback?.onPlayFinished(synConfig)
                            }
                            val result = trackPlayer.write(byteArray, bufferLen);
                            // Any non-zero write result is reported as a failure, but the loop is
                            // not broken here; it ends when notifyFailed's stop clears
                            // endOfStream.
                            if (result != 0) {
                                notifyFailed(synConfig, 605423, "AudioTrack播放错误, ret=${result}")
                            }
                        } else {
                            // Once the cache is used up, playback is stopped and onPlayResumed is
                            // sent; the -2 result then breaks the loop below.
                            realStopPlay(synConfig);
                            callback?.onPlayResumed(synConfig)
                        }
                        // A pause, a stop or termination ends the loop after the current chunk is
                        // written.
                        if (bufferLen < 0 || !synConfig.endOfStream || synConfig.isTerminated) {
                            break
                        }
                    }
                } else {
                    notifyFailed(synConfig, 605420, "play File track player not init")
                }
            } catch (e: Exception) {
                LocalLogger.debug(tag, "play error ex=${e}");
                notifyFailed(synConfig, 605423, "play File error, ex=${e}")
            } finally {
                LocalLogger.debug(tag, "play finally");
            }
        }
        playThread?.start();
    }

    @Synchronized
    fun startPlayCache(ttsActualSynConfig: TTSActualSynConfig, data: ArrayList<Byte>) {
        LocalLogger.debugWithConfig(tag, "startPlayCache size =${data.size}", ttsActualSynConfig)
        sessionId = ttsActualSynConfig.sessionId;
        dataLock.writeLock().lock();
        try {
            hadOutSize = 0;
            playVoiceDataList.clear();
            playVoiceDataList.addAll(data);
        } finally {
            dataLock.writeLock().unlock();
        }
        callback?.onPlayCancelled(ttsActualSynConfig);
        realPlayFile(ttsActualSynConfig);
    }

    /**
     * Clears endOfStream so the worker exits, waits at most 200 ms for it, stops the track if it
     * was playing, and reports whether it had been playing.
     */
    private fun realStopPlay(synConfig: TTSActualSynConfig?) {
        LocalLogger.debugWithConfig(tag, "realStopPlay", synConfig);
        try {
            if (playThread != null) {
                if (synConfig != null) {
                    synConfig.endOfStream = false;
                }
                if (playThread!!.isAlive()) {
                    playThread!!.join(200);
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace();
        }
        try{
            val isPlaying = trackPlayer.isPlaying;
            if (isPlaying) {
                trackPlayer.stop();
            }
            if (synConfig != null) {
                callback?.onPlayingChanged(synConfig, isPlaying)
            }
        } catch(exception: Exception) {
            if (synConfig != null) {
                callback?.onSynthesisFailed(synConfig, 605424, "AudioTrack停止播放错误, " + exception)
            }
        }
        // The cache is cleared only when the stopped config belongs to the current session, so
        // stopping an older session does not wipe newer data.
        if (synConfig != null && sessionId == synConfig.sessionId) {
            playVoiceDataList.clear();
            hadOutSize = 0;
        }
    }

    /**
     * Only the loop flag and the track are paused; hadOutSize and the cache are kept for
     * resumePlay.
     */
    fun pausePlay(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.debugWithConfig(tag, "pausePlay", ttsActualSynConfig)
        if (ttsActualSynConfig != null) {
            ttsActualSynConfig.endOfStream = false;
        }
        val isPlaying = trackPlayer.isPlaying;
        if (isPlaying) {
            try {
                trackPlayer.pause();
                if (ttsActualSynConfig != null) {
                    callback?.onPlayPaused(ttsActualSynConfig)
                }
            } catch (exception: Exception) {
                if (ttsActualSynConfig != null) {
                    callback?.onSynthesisFailed(ttsActualSynConfig, 605425, "AudioTrack暂停播放错误, " + exception)
                }
            }
        }
    }

    @Synchronized
    fun stopPlay(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.debugWithConfig(tag, "stopPlay", ttsActualSynConfig)
        realStopPlay(ttsActualSynConfig);
    }

    fun resumePlay(ttsActualSynConfig: TTSActualSynConfig?) {
        LocalLogger.debugWithConfig(tag, "resumePlay", ttsActualSynConfig)
        if (ttsActualSynConfig != null && !ttsActualSynConfig.isTerminated) {
            // If the old worker is still alive, the track is restarted so the pending write can
            // drain, and the join waits for that worker to leave its loop; a new worker then
            // continues from hadOutSize.
            if (trackPlayer.isPaused || !trackPlayer.isPlaying) {
                if (playThread?.isAlive == true) {
                    trackPlayer.play();
                    playThread?.join();
                }
                ttsActualSynConfig.endOfStream = true;
                createPlayFileThread(ttsActualSynConfig);
            }
        }
    }

    /**
     * Answers from the track's initialization state rather than from its isPlaying flag.
     */
    fun isPlaying(): Boolean {
        return trackPlayer.isInitialized
    }
}
