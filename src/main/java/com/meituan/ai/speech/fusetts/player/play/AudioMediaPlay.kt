/*
 * Plays a single audio source through a TTSMediaPlayer and relays the player's events to an
 * ITaskPlayCallback, tagging each event with the session of the most recently accepted request.
 * Every public play entry point except startPlayUri first checks isBusy, records the session and
 * whether an online synthesis config is attached, and then goes through startPlay and
 * realStartPlay. realStartPlay picks one source out of a PlaySource and starts it on a new worker
 * thread. Because this object is registered as the media player's IMediaPlayCallback, a playback
 * failure comes back into handlePlayFailed. There it is either passed up as a task error, so the
 * task can fall back to offline synthesis, or reported as a plain play error. setPlayCallback must
 * be called before playback, or no events are forwarded.
 */
package com.meituan.ai.speech.fusetts.player.play

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.meituan.ai.speech.fusetts.TTSManager
import com.meituan.ai.speech.fusetts.log.LocalLogger
import com.meituan.ai.speech.fusetts.net.tts.TTSUri
import com.meituan.ai.speech.fusetts.player.mediaplay.IMediaPlayCallback
import com.meituan.ai.speech.fusetts.player.mediaplay.TTSMediaPlayer
import com.meituan.ai.speech.fusetts.synthesis.TTSActualSynConfig
import com.meituan.ai.speech.fusetts.taskmanager.ITaskPlayCallback
import com.meituan.ai.speech.fusetts.utils.HttpRequestUtils
import com.sankuai.android.jarvis.Jarvis

class AudioMediaPlay : IMediaPlayCallback {
    /**
     * The one media player shared by every request, so only one source can play at a time, and
     * isBusy reflects its state.
     */
    private var mediaPlayer = TTSMediaPlayer();
    private var playThread: Thread? = null;
    /**
     * Set when a play request is accepted and cleared by realStopPlay; handlePlayFailed uses it to
     * ignore the fallback path once playback has already been stopped.
     */
    private var playing = false;
    /**
     * True only for playback started through startPlayUri, which is the path startPlaySynthesis
     * takes; it is one of the conditions for handing a failure back as a task error.
     */
    private var playSynthesis = false;
    /**
     * Non-null only while a synthesis started by startPlaySynthesis is active; the other play
     * methods and stopPlay reset it to null.
     */
    private var playSynthesisConfig: TTSActualSynConfig? = null;
    private var callback: ITaskPlayCallback? = null;
    private val tag = "MediaPlay";
    /**
     * Session attached to forwarded callbacks; it stays empty until the first play request, and
     * startPlayUri alone does not update it.
     */
    private var sessionId = "";
    /**
     * Registers this object on the media player as well, so the player's events reach the task
     * callback only after this call.
     */
    fun setPlayCallback(callback: ITaskPlayCallback) {
        this.callback = callback;
        mediaPlayer.setCallback(this);
    }

    /**
     * Builds a streaming URI from the request parameters and plays it as synthesis playback, with
     * no busy check and without touching playing or sessionId, so callers must set those first as
     * startPlaySynthesis does.
     */
    fun startPlayUri(sessionId: String, params: Map<String, String>, headers: Map<String, String>) {
        val uriData = PlaySource.UriData();
        uriData.uri = TTSUri.buildStreamUri(params);
        uriData.headers = headers;
        val source = PlaySource();
        source.uriData = uriData;
        this.startPlay(sessionId, source, true);
    }

    /**
     * Rejected with an error callback if the player is still busy; otherwise the previous
     * synthesis config is dropped so a failure cannot trigger the online fallback.
     */
    fun playAsset(sessionId: String, assetName: String) {
        if (isBusy()) {
            callback?.onPlayError(sessionId, 605411, "MediaPlayer正在播放中");
            return;
        }
        playing = true;
        playSynthesisConfig = null;
        this.sessionId = sessionId;
        val source = PlaySource();
        source.assetName = assetName;
        this.startPlay(sessionId, source, false);
    }

    fun playFile(sessionId: String, filePathOrUrl: String) {
        if (isBusy()) {
            callback?.onPlayError(sessionId, 605411, "MediaPlayer正在播放中");
            return;
        }
        playing = true;
        playSynthesisConfig = null;
        this.sessionId = sessionId;
        val source = PlaySource();
        source.filePathOrUrl = filePathOrUrl;
        this.startPlay(sessionId, source, false);
    }

    fun playBytes(sessionId: String, data: ArrayList<Byte>) {
        if (isBusy()) {
            callback?.onPlayError(sessionId, 605411, "MediaPlayer正在播放中");
            return;
        }
        playing = true;
        playSynthesisConfig = null;
        this.sessionId = sessionId;
        val source = PlaySource();
        source.voiceData = data;
        this.startPlay(sessionId, source, false);
    }

    fun playUriData(sessionId: String, uriData: PlaySource.UriData) {
        if (isBusy()) {
            callback?.onPlayError(sessionId, 605411, "MediaPlayer正在播放中");
            return;
        }
        playing = true;
        playSynthesisConfig = null;
        this.sessionId = sessionId;
        val source = PlaySource();
        source.uriData = uriData;
        this.startPlay(sessionId, source, false);
    }

    /**
     * Streams online synthesis audio directly from the server; the config is kept so
     * handlePlayFailed can return it through onTaskError.
     */
    fun startPlaySynthesis(ttsActualSynConfig: TTSActualSynConfig) {
        if (isBusy()) {
            callback?.onPlayError(ttsActualSynConfig.sessionId, 605411, "MediaPlayer正在播放中");
            return;
        }
        playing = true;
        playSynthesisConfig = ttsActualSynConfig;
        this.sessionId = ttsActualSynConfig.sessionId;
        LocalLogger.debug(tag, "startPlaySynthesis currentSessionId=${sessionId}");
        // Request parameters and headers are derived from the same config, and the headers are
        // built for the stream path.
        val params = HttpRequestUtils.getRequestParams(ttsActualSynConfig);
        startPlayUri(ttsActualSynConfig.sessionId, params, HttpRequestUtils.getRequestHeaders(false, "/tts/v1/stream", ttsActualSynConfig))
    }

    /**
     * Records the synthesis flag before the worker thread starts, so it is already set when a
     * failure callback arrives.
     */
    private fun startPlay(sessionId: String, playSource: PlaySource, playSynthesis: Boolean) {
        this.playSynthesis = playSynthesis;
        val context = TTSManager.instance.getContext();
        realStartPlay(context, sessionId, playSource);
    }

    fun isBusy(): Boolean {
        return mediaPlayer.isBusy;
    }

    fun isPlaying(): Boolean {
        return mediaPlayer.isPlaying();
    }

    /**
     * Only one source is used per call, checked in this order: file path or URL, asset name,
     * Base64 string, raw bytes, then URI data; if every field is empty, onPlayPrepare still fires
     * but nothing is played.
     */
    private fun realStartPlay(context: Context, sessionId: String, playSource: PlaySource) {
        LocalLogger.debug(tag, "realStartPlay~~sessionId=${sessionId}，playSource=${playSource}");
        // The player call runs on its own thread; the thread reference is kept so realStopPlay can
        // interrupt it.
        playThread = Jarvis.newThread("media_play") {
            LocalLogger.debug(tag, "realStartPlay createPlayThread");
            callback?.onPlayPrepare(sessionId)
            if (!TextUtils.isEmpty(playSource.filePathOrUrl)) {
                mediaPlayer.playFileOrUrl(context, playSource.filePathOrUrl);
            } else if (!TextUtils.isEmpty(playSource.assetName)) {
                mediaPlayer.playAsset(context, playSource.assetName);
            } else if (!TextUtils.isEmpty(playSource.voiceDataStr)) {
                // The Base64 string is decoded to bytes before it is passed on, using the same
                // player call as the raw byte list.
                val buffer = Base64.decode(playSource.voiceDataStr, Base64.DEFAULT);
                mediaPlayer.playVoiceData(context, buffer);
            } else if (!playSource.voiceData.isEmpty()) {
                mediaPlayer.playVoiceData(context, playSource.voiceData.toByteArray());
            } else if (playSource.uriData != null) {
                mediaPlayer.playUriData(context, playSource.uriData!!);
            }
        }
        playThread?.start();
    }

    fun pausePlay() {
        LocalLogger.debug(tag, "pausePlay");
        mediaPlayer.pause()
        callback?.onPlayPause(sessionId)
    }

    fun resumePlay() {
        LocalLogger.debug(tag, "resumePlay");
        mediaPlayer.resume()
    }

    /**
     * Clears the synthesis config before stopping, so a failure raised during the stop reaches
     * onPlayError instead of starting an offline fallback, and then always reports the task as
     * finished.
     */
    fun stopPlay() {
        LocalLogger.info(tag, "stopPlay");
        playSynthesisConfig = null
        realStopPlay();
        callback?.onTaskFinished(sessionId)
    }

    fun release() {
        mediaPlayer.release();
    }

    /**
     * Takes the fallback path only when playback is still active, was started by
     * startPlaySynthesis, and the config is both stream mode and online; codes 605414, 605415 and
     * 605416 are excluded from it even then.
     */
    private fun handlePlayFailed(errorCode: Int, message: String) {
        val synConfig = playSynthesisConfig
        if (playing && synConfig != null && playSynthesis && synConfig.isStreamMode!! && synConfig.isOnline!!) {
            // Online synthesis playback failed: stop and hand the config back so the task can fall back to offline synthesis
            if (errorCode != 605414 &&
                    errorCode != 605415 &&
                    errorCode != 605416) {
                LocalLogger.debug(tag, "handPlayFailed~~停止合成和播放，切换离线合成并播放，code=${errorCode}, message=${message}");
                realStopPlay();
                callback?.onTaskError(playSynthesisConfig!!, errorCode, message);
            } else {
                realStopPlay()
                callback?.onPlayError(sessionId, errorCode, message);
            }
        } else {
            // Any other failure, including one after stopPlay has cleared the config, stops
            // playback and is reported as a play error for the current session.
            realStopPlay()
            callback?.onPlayError(sessionId, errorCode, message);
        }
    }

    /**
     * Clearing playing first makes any failure reported during the stop take the play-error path
     * in handlePlayFailed.
     */
    private fun realStopPlay() {
        LocalLogger.debug(tag, "realStopPlay");
        playing = false;
        // The worker thread is interrupted only while it is still running; the media player is
        // then stopped regardless.
        if(playThread != null && playThread!!.isAlive) playThread!!.interrupt()
        mediaPlayer.stop()
    }


    override fun onPlayFailed(errorCode: Int, message: String) {
        LocalLogger.debug(tag, "onPlayFailed code=${errorCode}, message=${message}");
        handlePlayFailed(errorCode, message)
    }

    /**
     * A player-side error is forwarded as a synthesis error, keeping the player's notify type as
     * the code.
     */
    override fun onPlayError(notifyType: Int, errorMsg: String) {
        callback?.onSynthesisError(sessionId, notifyType, errorMsg);
    }

    override fun onPlayBuffer() {
        callback?.onPlayBuffer(sessionId);
    }

    override fun onPlayStart() {
        callback?.onPlayStart(sessionId);
    }

    override fun onPlayComplete() {
        callback?.onPlayCompleted(sessionId);
    }

}
