/*
 * Defines a media player that is set up with listeners, a video context and a surface, prepared
 * asynchronously, then started, paused, stopped, sought and released. It reports back through its
 * listeners rather than through return values: events arrive as a code with a reason, and errors
 * arrive as two codes with a message.
 */
package com.kwai.video.ksmediaplayerkit;

import android.view.Surface;

import com.kwai.video.ksmediaplayerkit.download.KSMediaPlayerDownloadListener;
import com.kwai.video.ksmediaplayerkit.utils.KSMediaPlayerDebugInfo;

/**
 * The kit's player: events (a state change is event 10103 with the new state as reason) and errors
 * go to the listeners set on it.
 */
public interface IKSMediaPlayer {

    /**
     * Gets events as a code and a reason; for a state change the reason is one of the
     * KSMediaPlayerConstants states.
     */
    interface OnEventListener {
        void onEvent(int event, int reason);
    }

    interface OnErrorListener {
        void onError(int what, int extra, String message);
    }

    interface OnRenderInfoListener {
        void onInfo(int index, int cost);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int width, int height, int sarNum, int sarDen);
    }

    interface OnPlayerReleaseListener {
        void onRelease();
    }

    /**
     * Each call replaces the listener set before; in VodPlayerImpl a null listener means events
     * are dropped.
     */
    void setOnEventListener(OnEventListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setRenderInfoListener(OnRenderInfoListener listener);

    void setVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnDownloadListener(KSMediaPlayerDownloadListener listener);

    void setVideoContext(KSMediaPlayerVideoContext videoContext);

    void setSurface(Surface surface);

    /**
     * Returns before the player is ready; readiness arrives later as a state-change event, and
     * isPrepared reports it after that.
     */
    void prepareAsync();

    boolean isPrepared();

    void start();

    void pause();

    void stop();

    void seekTo(long msec);

    void retryPlayback();

    /**
     * The listener is told when the release is done; VodPlayerImpl accepts null here.
     */
    void releaseAsync(OnPlayerReleaseListener listener);

    boolean isPlaying();

    boolean isLooping();

    void setLooping(boolean looping);

    void setSpeed(float speed);

    void setVolume(float left, float right);

    long getDuration();

    long getCurrentPosition();

    KSMediaPlayerDebugInfo getDebugInfo();
}
