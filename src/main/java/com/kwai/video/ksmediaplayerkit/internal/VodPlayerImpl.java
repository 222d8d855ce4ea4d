/*
 * Adapts the engine field to IKSMediaPlayer. The constructor hands engine the source and the
 * callback listeners, and each callback or state-changing call updates the volatile state through
 * setState, which sends event 10103 with the new state as its reason. Start callbacks also send
 * the first-frame events, but only once per player, and error callbacks send the ERROR state event
 * before passing the codes to the error listener. Most other calls go straight to engine.
 */
package com.kwai.video.ksmediaplayerkit.internal;

import android.content.Context;
import android.view.Surface;

import com.kwai.video.ksmediaplayerkit.IKSMediaPlayer;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerConstants;
import com.kwai.video.ksmediaplayerkit.KSMediaPlayerVideoContext;
import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadListener;
import com.kwai.video.ksmediaplayerkit.utils.KSMediaPlayerDebugInfo;

/**
 * The kit's vod player on the engine's media player: the engine's callbacks become state events
 * (10103), the first-frame events (decoded 10200, then rendered 3) and errors.
 */
public class VodPlayerImpl implements IKSMediaPlayer {

    /** Hands a fetched data source to its callback. */
    static class DataSourceFetchHandler {
        /**
         * A null callback is skipped without error; the data source is passed on unchanged.
         */
        static void dispatchResult(com.kwai.video.waynevod.datasource.DataSourceFetchCallback callback,
                                   com.kwai.video.waynevod.datasource.a_2 dataSource) {
            if (callback != null) {
                callback.onFetched(dataSource);
            }
        }
    }

    /**
     * Event codes and state codes are separate: event 3 here is not state 3 (PLAYING), and
     * listeners tell them apart by the event argument.
     */
    private static final int EVENT_RENDERING_START = 3;
    private static final int EVENT_FIRST_FRAME_DECODED = 10200;
    private static final int EVENT_SEEK_COMPLETE = 10100;
    private static final int EVENT_STATE_CHANGED = 10103;

    private final com.kwai.video.player.h engine = new com.kwai.video.player.h();
    private final String dataSource;
    private final long seekAtStartMs;
    private final int playerType;
    /**
     * Volatile, so isPrepared on another thread sees the latest state; it starts at IDLE.
     */
    private volatile int state = KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_IDLE;
    /**
     * Set on the first handleStart and never reset, so stop, retryPlayback or a later start does
     * not send the first-frame events again.
     */
    private boolean firstFrameShown;
    private KSMediaPlayerVideoContext videoContext;
    private OnEventListener eventListener;
    private OnErrorListener errorListener;

    public VodPlayerImpl(Context context, String dataSource, long seekAtStartMs, int playerType) {
        this.dataSource = dataSource;
        this.seekAtStartMs = seekAtStartMs;
        this.playerType = playerType;
        engine.setDataSource(dataSource);
        engine.setOnPreparedListener(new PreparedListener(this));
        engine.setOnStartListener(new PlaybackStartListener(this));
        engine.setOnCompletionListener(new com.kwai.video.player.h.OnCompletionListener() {
            @Override
            public void onCompletion(com.kwai.video.player.h mediaPlayer) {
                setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_COMPLETED);
            }
        });
        engine.setOnErrorListener(new com.kwai.video.player.h.OnErrorListener() {
            @Override
            public void onError(com.kwai.video.player.h mediaPlayer, int what, int extra, String message) {
                // The state goes to ERROR first, so the event listener hears (10103, 6) before the
                // error listener gets the codes.
                setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_ERROR);
                OnErrorListener listener = errorListener;
                if (listener != null) {
                    listener.onError(what, extra, message);
                }
            }
        });
    }

    void handlePrepared(com.kwai.video.player.h mediaPlayer) {
        // This seek runs on the callback's player before PREPARED is announced and does not go
        // through seekTo, so it sends no 10100 event; a value of 0 or less skips it.
        if (seekAtStartMs > 0) {
            mediaPlayer.seekTo(seekAtStartMs);
        }
        setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PREPARED);
    }

    void handleStart() {
        // Every start callback sends (10103, 3); only the first also sends (10200, 0) and then (3,
        // 0). For example, the first start gives three events, and a start after a pause gives
        // one.
        setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PLAYING);
        if (!firstFrameShown) {
            firstFrameShown = true;
            sendEvent(EVENT_FIRST_FRAME_DECODED, 0);
            sendEvent(EVENT_RENDERING_START, 0);
        }
    }

    private void setState(int newState) {
        state = newState;
        sendEvent(EVENT_STATE_CHANGED, newState);
    }

    private void sendEvent(int event, int reason) {
        // Read once into a local, so the null check and the call use the same listener.
        OnEventListener listener = eventListener;
        if (listener != null) {
            listener.onEvent(event, reason);
        }
    }

    @Override
    public void setOnEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    /** The engine measures no render costs and sizes no frames, so these listeners are not called. */
    @Override
    public void setRenderInfoListener(OnRenderInfoListener listener) {
    }

    @Override
    public void setVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    /** Played sources are not downloaded by the engine here, so no download is reported. */
    @Override
    public void setOnDownloadListener(KSMediaPlayerDownloadListener listener) {
    }

    @Override
    public void setVideoContext(KSMediaPlayerVideoContext videoContext) {
        this.videoContext = videoContext;
    }

    @Override
    public void setSurface(Surface surface) {
        engine.setSurface(surface);
    }

    @Override
    public void prepareAsync() {
        // The ASYNC_PREPARING event goes out before engine is asked to prepare, so it reaches the
        // listener before PREPARED.
        setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_ASYNC_PREPARING);
        engine.prepareAsync();
    }

    @Override
    public boolean isPrepared() {
        // True from PREPARED through PLAYING, PAUSED and COMPLETED; false while IDLE, while
        // preparing and after an error.
        return state == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PREPARED
                || state == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PLAYING
                || state == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PAUSED
                || state == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_COMPLETED;
    }

    @Override
    public void start() {
        // The state is not changed here; it becomes PLAYING with the start callback, through
        // handleStart.
        engine.start();
    }

    @Override
    public void pause() {
        engine.pause();
        // Only a playing player becomes PAUSED; in any other state pause sends no event.
        if (state == KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PLAYING) {
            setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_PAUSED);
        }
    }

    @Override
    public void stop() {
        engine.stop();
        // Sends (10103, 0) whatever the previous state was, so isPrepared turns false.
        setState(KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_IDLE);
    }

    @Override
    public void seekTo(long msec) {
        engine.seekTo(msec);
        // The 10100 event goes out as soon as engine.seekTo returns.
        sendEvent(EVENT_SEEK_COMPLETE, 0);
    }

    /** Opens the source again after an error. */
    @Override
    public void retryPlayback() {
        // Goes through prepareAsync, so the ASYNC_PREPARING event is sent again.
        prepareAsync();
    }

    @Override
    public void releaseAsync(OnPlayerReleaseListener listener) {
        engine.release();
        // Sets IDLE without a state event, and then calls the listener on the calling thread.
        state = KSMediaPlayerConstants.KS_MEDIA_PLAYER_STATE_IDLE;
        if (listener != null) {
            listener.onRelease();
        }
    }

    @Override
    public boolean isPlaying() {
        return engine.isPlaying();
    }

    @Override
    public boolean isLooping() {
        return engine.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        engine.setLooping(looping);
    }

    @Override
    public void setSpeed(float speed) {
        engine.setSpeed(speed);
    }

    @Override
    public void setVolume(float left, float right) {
        engine.setVolume(left, right);
    }

    @Override
    public long getDuration() {
        return engine.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return engine.getCurrentPosition();
    }

    @Override
    public KSMediaPlayerDebugInfo getDebugInfo() {
        KSMediaPlayerDebugInfo info = new KSMediaPlayerDebugInfo();
        // Both URLs are the source given at construction; the duration is read from engine on each
        // call.
        info.inputUrl = dataSource;
        info.playingUrl = dataSource;
        info.duration = engine.getDuration();
        info.playerType = playerType;
        return info;
    }
}
