/*
 * Wraps AudioMediaPlayer and turns each kind of source into a call it accepts. Assets become asset
 * file descriptors, and byte arrays go either through an in-memory ByteMediaDataSource or a
 * temporary file. Paths, URLs and URIs pass straight through. The callback from setCallback is
 * shared with the wrapped player, so failures detected here (code 605413) and those raised by the
 * player reach the same listener. Pause, resume, stop and the state queries simply delegate.
 */
package com.meituan.ai.speech.fusetts.player.mediaplay

import android.content.Context
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.player.mediaplayer.AudioMediaPlayer
import com.meituan.ai.speech.fusetts.player.mediaplayer.ByteMediaDataSource
import com.meituan.ai.speech.fusetts.player.play.PlaySource
import com.meituan.ai.speech.fusetts.utils.MediaFileUtil
import com.meituan.ai.speech.fusetts.utils.SdkUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Plays audio from assets, files, URLs, URIs and in-memory data.
 */
class TTSMediaPlayer {
    private val TAG = "TTSMediaPlayer"

    /**
     * One AudioMediaPlayer is created per instance and reused for every play.
     */
    private var audioPlayer = AudioMediaPlayer()
    private var callback: IMediaPlayCallback? = null

    fun setCallback(callback: IMediaPlayCallback) {
        this.callback = callback
        audioPlayer.setCallback(callback)
    }

    fun isPlaying(): Boolean {
        return audioPlayer.isPlaying()
    }

    fun isPaused(): Boolean {
        return audioPlayer.isPaused
    }

    /**
     * A play holds the player from its start until it stops, completes or fails.
     */
    val isBusy: Boolean
        get() = audioPlayer.hasPlayer()

    /**
     * Writes the bytes to a temporary .mp3 file, then plays it through that file's descriptor. If
     * writing fails, the partial file is deleted and failure is reported. deleteOnExit only
     * removes the file when the JVM exits. The input stream, and with it the descriptor, is closed
     * as soon as playFileDescriptor returns.
     */
    private fun playByteFile(voiceData: ByteArray) {
        LocalLogger.debug(TAG, "playByteFileVoice size=" + voiceData.size)

        var file: File? = null
        try {
            file = File.createTempFile("temp", ".mp3")
            file.deleteOnExit()
            val fos = FileOutputStream(file)
            fos.use { it.write(voiceData) }
        } catch (e: Exception) {
            e.printStackTrace()
            file?.delete()
            file = null
        }
        if (file != null) {
            try {
                val stream = FileInputStream(file)
                stream.use {
                    val fd = stream.fd
                    audioPlayer.playFileDescriptor(fd)
                }
            } catch (e: Exception) {
                callback?.onPlayFailed(
                    605413,
                    "playByteFileVoice error，ex=" + e.message
                )
            }
        } else {
            callback?.onPlayFailed(
                605413,
                "playByteFileVoice 无法播放"
            )
        }
    }

    /**
     * MediaDataSource requires API 23, hence the annotation. An empty array gives a size of 0 and
     * is reported as a failure before the player is touched.
     */
    @RequiresApi(23)
    private fun playByteMedia(voiceData: ByteArray) {
        LocalLogger.debug(TAG, "playByteMediaVoice size=" + voiceData.size)
        val byteMediaDataSource = ByteMediaDataSource(voiceData)
        if (byteMediaDataSource.size <= 0) {
            callback?.onPlayFailed(
                605413,
                "playByteMediaVoice 无法播放"
            )
            return
        }
        audioPlayer.playMediaSource(byteMediaDataSource)
    }

    /**
     * An empty name fails immediately. A name that MediaFileUtil does not judge to be audio fails
     * without opening anything. An IOException from openFd, such as a missing asset, is reported
     * as a failure. The asset descriptor is closed once playAsset returns.
     */
    fun playAsset(context: Context, assetName: String) {
        if (TextUtils.isEmpty(assetName)) {
            callback?.onPlayFailed(
                605413,
                "playAsset assetName=null"
            )
            return
        }
        try {
            if (MediaFileUtil.isAudioFile(assetName)) {
                context.assets.openFd(assetName).use { afd ->
                    audioPlayer.playAsset(afd)
                }
                return
            }
            callback?.onPlayFailed(
                605413,
                "playAsset file is not audio"
            )
        } catch (e: IOException) {
            callback?.onPlayFailed(
                605413,
                "playAsset error，ex=" + e.message
            )
            return
        }
    }

    fun playFileOrUrl(context: Context, filePathOrUrl: String) {
        LocalLogger.debug(TAG, "playFileOrUrl filePathOrUrl=$filePathOrUrl")
        audioPlayer.playFileOrUrl(filePathOrUrl)
    }

    fun pause() {
        audioPlayer.pause()
    }

    fun release() {
    }

    fun resume() {
        audioPlayer.resume()
    }

    fun stop() {
        audioPlayer.stop()
    }

    /**
     * The uri is force-unwrapped, so UriData without a uri throws NullPointerException. Headers
     * are copied into a mutable map, or passed as null when absent.
     */
    fun playUriData(context: Context, uriData: PlaySource.UriData) {
        LocalLogger.debug(TAG, "playUriData")
        val uri = uriData.uri
        audioPlayer.playUri(context, uri!!, uriData.headers?.toMutableMap())
    }


    /**
     * Plays from memory when SdkUtils reports MediaDataSource support, and otherwise falls back to
     * a temporary file.
     */
    fun playVoiceData(context: Context, voiceData: ByteArray) {
        LocalLogger.debug(TAG, "playVoiceData size=" + voiceData.size)
        if (SdkUtils.supportsMediaDataSource()) {
            playByteMedia(voiceData)
        } else {
            playByteFile(voiceData)
        }
    }
}
