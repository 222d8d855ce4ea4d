/*
 * Wraps one Android AudioTrack that plays 16-bit mono PCM in streaming mode. initPlayer or
 * initPlayerWithParam builds the track and sizes its buffer; play starts it, write pushes PCM
 * chunks, pause, setVolume, setSpeed and setPitch act on the live track, and stop or release tear
 * it down. Most track calls run inside synchronized(this), so creation, writing and teardown do
 * not interleave. Nearly every operation first checks isInitialized, so calls on a missing or
 * uninitialized track are ignored or return an error code. A preferred output device is stored
 * separately and reapplied on every write.
 */
package com.meituan.ai.speech.fusetts.player.tracker

import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Build

import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig
import com.meituan.ai.speech.fusetts.log.LocalLogger

/**
 * AudioTrack播放器
 *
 */
class AudioTrackPlayer {
    private var audioTrack: AudioTrack? = null
    /**
     * Returns the device the track is actually routed to, or null below API 23 or when the track
     * is not initialized.
     */
    val routedDevice: AudioDeviceInfo?
        get() {
            var audioDeviceInfo: AudioDeviceInfo? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isInitialized && audioTrack != null) {
                audioDeviceInfo = audioTrack!!.routedDevice
            }
            return audioDeviceInfo
        }
    private val tag = "TrackPlayer"
    /**
     * Stored only by setPreferredDevice and applied to the track at the start of each write, not
     * at once.
     */
    private var preferredDevice: AudioDeviceInfo? = null
    var bufferSize = 0 // 得到最小缓冲区
        private set // 得到最小缓冲区
    var bufferDuration: Long = 0 // bufferSize的时长 单位ms
        private set // bufferSize的时长 单位ms
    /**
     * Passed as the stream-type argument of the AudioTrack constructor, so setAudioSource only
     * affects tracks built by a later initPlayer.
     */
    private var audioSource = TTSSynthesisConfig.defaultAudioSource

    private val channelConfig = AudioFormat.CHANNEL_OUT_MONO

    private val audioFormat = AudioFormat.ENCODING_PCM_16BIT
    private val mode = AudioTrack.MODE_STREAM
    private var errorCallback: IPlayErrorCallback? = null // 通知播放错误


    // 初始化播放器 TrackPlayer
    fun initPlayer(sampleRate: Int): Boolean {
        LocalLogger.debug(tag, "initPlayer")
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat)
        if (bufferSize == AudioTrack.ERROR_BAD_VALUE || bufferSize == AudioTrack.ERROR) {
            // getMinBufferSize returns an error code for unsupported parameters; the fixed
            // 6400-byte fallback keeps construction from receiving a negative size.
            bufferSize = 100 * 64
        }
        // Integer division of the byte size by the rate: the 6400-byte fallback at 16000 Hz gives
        // 6400 * 1000 / 16000 = 400.
        bufferDuration = bufferSize * 1000L / sampleRate
        // Swapping the reference under the lock keeps write, play and release from seeing a
        // half-built track; initPlayer does not release an earlier track, so callers call release
        // first.
        synchronized(this) {
            audioTrack =
                AudioTrack(
                    audioSource,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    bufferSize,
                    mode
                )
        }
        // A failed construction shows up as a state other than STATE_INITIALIZED, so the result is
        // read back from isInitialized rather than assumed.
        return isInitialized
    }

    /**
     * The device is passed to setPreferredDevice after initPlayer runs, because setPreferredDevice
     * only stores it when a track is already initialized.
     */
    fun initPlayerWithParam(audioTrackParam: AudioTrackParam): Boolean {
        LocalLogger.debug(tag, "initPlayer:$audioTrackParam")
        val sampleRate = audioTrackParam.sampleRate
        val result = initPlayer(sampleRate)
        if (audioTrackParam.audioDeviceInfo != null) {
            setPreferredDevice(audioTrackParam.audioDeviceInfo!!)
        }
        return result
    }

    /**
     * Logs an error on every query where the track is missing or uninitialized, and turns any
     * exception thrown while reading the state into false; isPlaying, isPaused and isStopped all
     * build on it.
     */
    val isInitialized: Boolean
        get() {
            try {
                if (audioTrack == null) {
                    LocalLogger.error(tag, "mAudioTrack == null")
                } else {
                    if (audioTrack!!.state != AudioTrack.STATE_INITIALIZED) {
                        LocalLogger.error(tag, "mAudioTrack.state error " + audioTrack!!.state)
                    }
                }
                return audioTrack != null && audioTrack!!.state == AudioTrack.STATE_INITIALIZED
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

    /**
     * 当扬声器播放状态为开始时，返回真
     *
     * @return 布尔值
     */
    val isPlaying: Boolean
        get() = isInitialized && audioTrack != null && audioTrack!!.playState == AudioTrack.PLAYSTATE_PLAYING

    /**
     * 当扬声器播放状态为暂停时，返回真
     *
     * @return 布尔值
     */
    val isPaused: Boolean
        get() = isInitialized && audioTrack != null && audioTrack!!.playState == AudioTrack.PLAYSTATE_PAUSED

    /**
     * 当扬声器播放状态为停止时，返回真
     *
     * @return 布尔值
     */
    val isStopped: Boolean
        get() = isInitialized && audioTrack != null && audioTrack!!.playState == AudioTrack.PLAYSTATE_STOPPED

    fun pause() {
        LocalLogger.debug(tag, "pause")
        if (isPlaying) {
            synchronized(this) {
                try {
                    audioTrack!!.pause()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////////// pcm -----> play
    ///////////////////////////////////////////////////////////////////////////
    /**
     * 写入帧数据
     *
     * @param audioData
     * @param sizeInBytes
     * @return
     */
    fun write(audioData: ByteArray, sizeInBytes: Int): Int {
        // Returns -10 when there is no initialized track, and the AudioTrack error code when the
        // write reports one. Otherwise it returns 0, also after a caught exception, so the caller
        // never receives the byte count.
        if (isInitialized) {
            synchronized(this) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && audioTrack != null) {
                        // Reapplied before each chunk, so a device chosen by setPreferredDevice
                        // takes effect on the next write; a null preference clears any earlier
                        // routing choice.
                        audioTrack!!.setPreferredDevice(preferredDevice)
                    }
                    val result = audioTrack!!.write(audioData, 0, sizeInBytes)
                    if (result == AudioTrack.ERROR_BAD_VALUE ||
                        result == AudioTrack.ERROR_DEAD_OBJECT ||
                        result == AudioTrack.ERROR_INVALID_OPERATION ||
                        result == AudioTrack.ERROR
                    ) {
                        return result
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            LocalLogger.error(tag, " play not init")
            return -10
        }
        return 0
    }

    fun play() {
        if (isInitialized) {
            LocalLogger.debug(tag, "playStart")
            synchronized(this) {
                try {
                    audioTrack!!.play()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            LocalLogger.debug(tag, "playStart not init")
        }
    }

    fun release() {
        try {
            synchronized(this) {
                if (audioTrack != null) {
                    try {
                        // stop throws if the track is in the wrong state, so it is caught on its
                        // own and release still runs.
                        audioTrack!!.stop()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    audioTrack!!.release()
                }
                // Clearing the reference makes isInitialized false until initPlayer builds a new
                // track.
                audioTrack = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置音调
     */
    fun setPitch(pitch: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isInitialized) {
                // Read-modify-write of PlaybackParams keeps the current speed while changing
                // pitch; below API 23 or without an initialized track the call does nothing.
                val playbackParams = audioTrack!!.playbackParams
                playbackParams.setPitch(pitch)
                audioTrack!!.playbackParams = playbackParams
            }
        }
    }

    /**
     * 设置优选device
     *
     * @param audioDeviceInfo
     */
    fun setPreferredDevice(audioDeviceInfo: AudioDeviceInfo) {
        // Ignored below API 23 or when no initialized track exists; the stored device is applied
        // on the next write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isInitialized) {
            preferredDevice = audioDeviceInfo
        }
    }

    /**
     * 设置播放速度
     *
     * @param speed
     */
    fun setSpeed(speed: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isInitialized) {
                // Same read-modify-write as setPitch, so a pitch already set is kept.
                val playbackParams = audioTrack!!.playbackParams
                playbackParams.setSpeed(speed)
                audioTrack!!.playbackParams = playbackParams
            }
        }
    }

    /**
     * 设置音量
     *
     * @param volume
     */
    fun setVolume(volume: Float) {
        if (isInitialized) {
            synchronized(this) {
                try {
                    audioTrack!!.setVolume(volume)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun stop() {
        LocalLogger.debug(tag, "stop")
        synchronized(this) {
            try {
                // Unlike release, the field keeps pointing at the freed track; exceptions are only
                // printed, and the buffer values below are reset regardless.
                audioTrack!!.stop()
                audioTrack!!.release()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        bufferSize = 0
        bufferDuration = 0
    }

    fun setAudioSource(audioSource: Int) {
        this.audioSource = audioSource
    }

    fun setErrorCallback(callback: IPlayErrorCallback) {
        this.errorCallback = callback
    }
}
