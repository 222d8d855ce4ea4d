/*
 * Contract shared by player backends: data source and surface setup, lifecycle calls, position and
 * size queries, and registration of one listener per event kind. Each listener receives the
 * IMediaPlayer that raised the event, so one listener object can serve several players. The
 * interface also defines integer code groups for status, play mode, info, error, event and scale
 * values.
 */
package com.meituan.android.mtplayer.video.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Abstract definition of media-player interface.
 */
public interface IMediaPlayer {
    /******************************** Player Enums Defined ********************************/
    // Player Status.
    int STATUS_NONE = 0;
    /**
     * Status codes returned by getState; AndroidMediaPlayer always returns STATUS_NONE.
     */
    int STATUS_STARTED = 2;
    int STATUS_PAUSED = 3;
    // Player Play Mode
    int MODE_SINGLE = 1;
    /**
     * Alias, so code that asks for the default mode gets single mode.
     */
    int MODE_DEFAULT = MODE_SINGLE;

    /** Player Info Type */
    int INFO_TRACK_LAGGING = 700;
    int INFO_BUFFERING_START = 701;
    int INFO_BUFFERING_END = 702;
    int INFO_NETWORK_SPEED = 703;

    /** Player Error Type */
    int ERROR_BAD_INTERLEAVING = 800;
    int ERROR_NOT_SEEKABLE = 801;
    int ERROR_METADATA_UPDATE = 802;
    int ERROR_AUDIO_DEVICE = 803;

    /** Distribution Player Event */
    int EVENT_PREPARED_STATE = 900;
    int EVENT_SUBTITLE_UPDATE = 901;
    int EVENT_SUBTITLE_TIMEOUT = 902;

    int INFO_ROTATION = 10001;
    int INFO_SAR_CHANGED = 10002;
    // Scale Modes
    int SCALE_FIT = 1;
    int SCALE_FILL = 2;
    int SCALE_CROP = 3;
    int SCALE_ORIGINAL = 4;

    /******************************** Player Methods Defined ********************************/
    void setSpeed(float speed);
    /**
     * Takes left and right gains separately.
     */
    void setVolume(float leftVolume, float rightVolume);
    void setOptionLong(int category, String name, long value);
    void setOptionString(int category, String name, String value);
    /**
     * Long-millisecond variant of seekTo; AndroidMediaPlayer narrows it to int.
     */
    void seekToMillis(long msec) throws IllegalStateException;
    /**
     * The Context travels with the Uri because the platform MediaPlayer needs it to resolve
     * content and resource URIs.
     */
    void setDataSourceUri(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
    void setSurface(Surface surface);
    void setDisplay(SurfaceHolder sh);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnInfoListener(OnInfoListener listener);
    void setOnPreparedListener(OnPreparedListener listener);
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    /**
     * Plays length bytes starting at offset within the descriptor, so media stored inside a larger
     * file can be read.
     */
    void setDataSourceFd(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, IllegalStateException;
    void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;
    void setScreenOnWhilePlaying(boolean screenOn);
    void seekTo(int msec) throws IllegalStateException;
    void setLooping(boolean looping);
    void setAudioStreamType(int type);
    /**
     * Returns at once; readiness is signalled later through OnPreparedListener, and start should
     * follow that event.
     */
    void prepareAsync() throws IllegalStateException;
    void start() throws IllegalStateException;
    void stop() throws IllegalStateException;
    void pause() throws IllegalStateException;
    int getVideoWidth();
    int getVideoHeight();
    /**
     * Both return integer codes; getPlaybackMode uses the MODE constants above.
     */
    int getBufferingMode();
    int getPlaybackMode();
    boolean isPlaying();
    /**
     * Position and duration are in milliseconds, matching seekTo.
     */
    long getPosition();
    long getTotalDuration();
    void release();
    void reset();
    boolean isLooping();
    /** Get The MediaPlayer Current Status. */
    int getState();

    interface OnPreparedListener {

        void onPrepared(IMediaPlayer mp);
    }
    interface OnCompletionListener {

        void onCompletion(IMediaPlayer mp);
    }
    interface OnBufferingUpdateListener {

        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }
    interface OnSeekCompleteListener {

        void onSeekComplete(IMediaPlayer mp);
    }
    interface OnVideoSizeChangedListener {

        /**
         * The last two arguments form a numerator and denominator pair; AndroidMediaPlayer
         * supplies 1 and 1.
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                int sarNum, int sarDen);
    }
    interface OnErrorListener {

        /**
         * Return true when the error is handled; AbstractMediaPlayer reports false when no
         * listener is set.
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
    interface OnInfoListener {

        /**
         * Same handled-or-not convention as onError.
         */
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
