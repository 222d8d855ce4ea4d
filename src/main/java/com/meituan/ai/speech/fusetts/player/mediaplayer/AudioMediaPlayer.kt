/*
 * Plays one audio source at a time through a single Android MediaPlayer and forwards its lifecycle
 * to one IMediaPlayCallback. Each play method calls playReset, which releases any old player and
 * builds a new one with its listeners through initPlayer. It then sets the data source and calls
 * prepareAsync, and playback actually begins in the prepared listener. Completion, error and stop
 * all go through playStop, which releases the player, so a new play call is needed after any of
 * them. Failures route through reportError, which releases the player before calling onPlayFailed
 * with a numeric code. The callback should be set before playing, or those events are dropped.
 */
package com.meituan.ai.speech.fusetts.player.mediaplayer

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaDataSource
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.player.mediaplay.IMediaPlayCallback
import java.io.FileDescriptor

class AudioMediaPlayer {
    private val logTag = "MediaPlayer"
    private var mediaPlayer: MediaPlayer? = null
    private var callback: IMediaPlayCallback? = null

    /** Set by pause, cleared by resume and when the player stops. */
    var isPaused = false
        private set

    /**
     * Returns early when a player already exists, so it only builds one after playReset or
     * playStop has cleared the field. The listeners registered here call back into playStop,
     * reportError and playStart of this class.
     */
    private fun initPlayer() {
        LocalLogger.debug(logTag,"initPlayer~~");
        if (mediaPlayer != null) {
            return
        }
        try {
            val startTime = System.currentTimeMillis()
            LocalLogger.debug(logTag,"createPlayer~~time=$startTime");
            mediaPlayer = MediaPlayer()
            // Clears any display surface, since no surface is attached for playback here.
            mediaPlayer?.setDisplay(null)
            mediaPlayer?.setOnCompletionListener(object:MediaPlayer.OnCompletionListener{
                override fun onCompletion(player: MediaPlayer?) {
                    LocalLogger.debug(logTag,"player onComplete~~time=${System.currentTimeMillis() - startTime}");
                    // The player is released before onPlayComplete runs, so hasPlayer() is already
                    // false inside that callback.
                    playStop()
                    callback?.onPlayComplete()
                }

            })
            mediaPlayer?.setOnErrorListener(object:MediaPlayer.OnErrorListener{
                override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
                    LocalLogger.debug(logTag,"player onError what=$what, extra=$extra");
                    // The platform error code becomes the failure code, and extra is appended to
                    // the message; reportError also releases the player.
                    reportError(what,"MediaPlayer onError, $extra")

                    return false//返回false时系统还会回调onCompletion
                }

            })
            mediaPlayer?.setOnPreparedListener(object:MediaPlayer.OnPreparedListener{
                override fun onPrepared(player: MediaPlayer?) {
                    LocalLogger.debug(logTag,"player onPrepared~~time=${System.currentTimeMillis() - startTime}");
                    // onPlayStart fires before start() is called, so a start failure reaches the
                    // callback as onPlayFailed after onPlayStart.
                    callback?.onPlayStart()
                    playStart()
                }

            })
            mediaPlayer?.setOnBufferingUpdateListener(object:MediaPlayer.OnBufferingUpdateListener{
                override fun onBufferingUpdate(player: MediaPlayer?, percent: Int) {
                    LocalLogger.debug(logTag,"player onBufferingUpdate percent=$percent");
                    // The percent value is only logged; the callback receives no progress figure.
                    callback?.onPlayBuffer()
                }

            })
            mediaPlayer?.setOnInfoListener(object:MediaPlayer.OnInfoListener{
                override fun onInfo(player: MediaPlayer?, what: Int, extra: Int): Boolean {
                    when (what) {
                        MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                            LocalLogger.debug(logTag,"player onInfo MEDIA_INFO_BUFFERING_START, extra=$extra");
                        }
                        MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                            LocalLogger.debug(logTag,"player onInfo MEDIA_INFO_BUFFERING_END, extra=$extra");
                        }
                        else -> {
                            LocalLogger.debug(logTag,"player onInfo what=$what, extra=$extra");
                        }
                    }
                    // Returning false leaves every info event unhandled; this listener only logs.
                    return false
                }
            })
        } catch (ex: Exception) {
            LocalLogger.debug(logTag,"initPlayer error ex=$ex");
            // reportError calls playStop, which releases any player that was built before the
            // exception.
            reportError(605412,"MediaPlayer初始化错误")
        }
        LocalLogger.debug(logTag,"initPlayer end");
    }

    /**
     * Drops the old player and creates a fresh one. If release throws, the old instance is
     * abandoned and 605413 is reported, but initPlayer still runs afterwards.
     */
    private fun playReset() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.run {
                    // stop() throws IllegalStateException in states where stopping is not allowed,
                    // such as idle or preparing. Catching it here lets release() still run on the
                    // old instance.
                    try {
                        stop()
                    } catch (ex: IllegalStateException) {
                        LocalLogger.debug(logTag,"playReset stop ex=${ex.message}")
                    }
                    release()
                    mediaPlayer = null
                }
            }
        } catch (ex: Exception) {
            mediaPlayer = null
            LocalLogger.debug(logTag,"playReset ex=${ex.message}");
            reportError(605413,"MediaPlayer playReset error，ex=${ex.message}")
        }
        // The field is null at this point on both paths, so initPlayer always builds a new
        // instance here.
        initPlayer()
    }

    /**
     * Called only from the prepared listener, once prepareAsync has finished.
     */
    private fun playStart() {
        LocalLogger.debug(logTag,"---------playStart");
        mediaPlayer?.run {
            try {
                start()
            } catch (ex: Exception) {
                LocalLogger.debug(logTag,"playStart ex=${ex.message}");
                reportError(605413,"MediaPlayer playStart error，ex=${ex.message}")
            }
        }?:run{
            LocalLogger.debug(logTag,"playStart player=null");
            reportError(605413,"MediaPlayer未初始化-playStart")
        }
    }
    /**
     * Releases the player first, so the callback observes a stopped, released player when
     * onPlayFailed runs.
     */
    private fun reportError(code: Int, msg: String) {
        playStop()
        callback?.onPlayFailed(code, msg)
    }

    /**
     * Stops only if playing, then releases and clears the field; the field is nulled on the
     * exception path too. Failures here go to onPlayError rather than onPlayFailed, and do not
     * re-enter reportError.
     */
    private fun playStop() {
        LocalLogger.debug(logTag,"---------playStop");
        isPaused = false
        mediaPlayer?.apply {
            try {
                if (isPlaying==true) {
                    stop()
                }
                release()
                mediaPlayer = null
            } catch (ex: Exception) {
                mediaPlayer = null
                LocalLogger.debug(logTag,"playStop ex=${ex.message}")
                callback?.onPlayError(
                    605414,
                    "MediaPlayer playStop error，ex=${ex.message}"
                )
            }
        }
    }

    /**
     * Does nothing unless audio is currently playing, so a call before onPrepared or after stop
     * leaves isPaused false.
     */
    fun pause() {
        LocalLogger.debug(logTag,"---------pause");
        mediaPlayer?.run {
            try {
                if (isPlaying) {
                    pause()
                    isPaused = true
                }
            } catch (ex: Exception) {
                reportError(
                    605415,
                    "MediaPlayer pause error，ex=${ex.message}"
                )
            }
        }
    }

    /**
     * Calls start() only when not playing, but clears isPaused in both cases. With no player it
     * does nothing.
     */
    fun resume() {
        LocalLogger.debug(logTag,"---------resume");
        mediaPlayer?.run {
            try {
                if (!isPlaying) {
                    start()
                }
                isPaused = false
            } catch (ex: Exception) {
                reportError(
                    605416,
                    "MediaPlayer resume error，ex=${ex.message}"
                )
            }
        }
    }

    fun stop() {
        LocalLogger.debug(logTag,"---------stop");
        playStop()
    }

    /**
     * Uses the descriptor's start offset and length, so only that slice of the underlying file is
     * read.
     */
    fun playAsset(assetDescriptor: AssetFileDescriptor) {
        LocalLogger.debug(logTag,"playAsset declaredLength=${assetDescriptor.declaredLength}");
        playReset()
        try {
            mediaPlayer?.run {
                // The player is freshly created, so reset() leaves it in the idle state that
                // setDataSource requires.
                reset()
                setDataSource(
                    assetDescriptor.fileDescriptor,
                    assetDescriptor.startOffset,
                    assetDescriptor.length
                )
                prepareAsync()
            }?:run {
                LocalLogger.debug(logTag,"playAsset player=null");
                reportError(605410, "MediaPlayer未初始化-playAsset")
            }
        } catch (ex: Exception) {
            LocalLogger.debug(logTag,"playAsset ex=${ex.message}");
            reportError(
                605413,
                "MediaPlayer playAsset error，ex=${ex.message}"
            )
        }
    }

    /**
     * The descriptor is read from its beginning, and its full extent is used.
     */
    fun playFileDescriptor(fileDescriptor: FileDescriptor) {
        LocalLogger.debug(logTag,
            "playFileDescriptor mPlayer=$mediaPlayer, fileDescriptor=$fileDescriptor"
        );
        playReset()
        try {
            mediaPlayer?.run {
                reset()
                setDataSource(fileDescriptor)
                prepareAsync()
            }?:run {
                LocalLogger.debug(logTag,"playFileDescriptor player=null");
                reportError(605410, "MediaPlayer未初始化-playFileDescriptor")
            }
        } catch (ex: Exception) {
            LocalLogger.debug(logTag,"playFileDescriptor ex=${ex.message}");
            reportError(
                605413,
                "MediaPlayer playFileDescriptor error，ex=${ex.message}"
            )
        }
    }

    /**
     * The same call accepts a local file path or a network URL, which MediaPlayer resolves itself.
     */
    fun playFileOrUrl(filePathOrUrl: String) {
        LocalLogger.debug(logTag,"playFileOrUrl mPlayer=$mediaPlayer, filePathOrUrl=$filePathOrUrl");
        playReset()
        try {
            mediaPlayer?.run {
                reset()
                setDataSource(filePathOrUrl)
                prepareAsync()
            }?:run {
                LocalLogger.debug(logTag,"playFile player=null");
                reportError(605410, "MediaPlayer未初始化-playFile")
            }
        } catch (ex: Exception) {
            LocalLogger.debug(logTag,"playFile ex=${ex.message}");
            reportError(
                605413,
                "MediaPlayer playFile error，ex=${ex.stackTrace}"
            )
        }
    }

    /**
     * MediaDataSource and this setDataSource overload exist only from Android 6.0, API level 23.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun playMediaSource(mediaDataSource: MediaDataSource) {
        LocalLogger.debug(logTag,
            "playMediaSource mPlayer=$mediaPlayer, mediaDataSource=$mediaDataSource"
        );
        playReset()
        try {
            mediaPlayer?.run {
                reset()
                setDataSource(mediaDataSource)
                prepareAsync()
            }?:run {
                LocalLogger.debug(logTag,"playMediaSource player=null");
                reportError(605410, "MediaPlayer未初始化-playMediaSource")
            }
        } catch (ex: Exception) {
            LocalLogger.debug(logTag,"playMediaSource ex=${ex.message}");
            reportError(
                605413,
                "MediaPlayer playMediaSource error，ex=${ex.message}"
            )
        }
    }

    fun playUri(context: Context, uri: Uri, headers: MutableMap<String, String>?) {
        LocalLogger.debug(logTag,
            "playUri uri.path=${uri.path}, uri.scheme=${uri.scheme}, headers=$headers"
        );
        playReset()
        try {
            mediaPlayer?.run {
                reset()
                // Headers are passed only when supplied; a null map selects the plain context and
                // URI overload.
                if (headers == null) {
                    setDataSource(context, uri)
                } else {
                    setDataSource(context, uri, headers)
                }
                prepareAsync()
            }?:run {
                LocalLogger.debug(logTag,"playUri player=null");
                reportError(605410, "MediaPlayer未初始化-playUri")
            }
        } catch (ex: Exception) {
            LocalLogger.debug(logTag,"playUri ex=${ex.message}");
            reportError(
                605413,
                "MediaPlayer playUri error，ex=${ex.stackTrace}"
            )
        }
    }

    /**
     * True from initPlayer until playStop, so it turns false after completion, an error or stop().
     */
    fun hasPlayer(): Boolean {
        return mediaPlayer != null
    }
    /**
     * Reports false when there is no player.
     */
    fun isPlaying(): Boolean {
        return if (mediaPlayer?.isPlaying == true) true else false
    }

    /**
     * Replaces any earlier callback; only one receives events.
     */
    fun setCallback(callback:IMediaPlayCallback) {
        this.callback = callback
    }
}
