/*
 * Base for player backends that stores one listener of each of the seven event kinds and lets
 * subclasses raise events through protected notify methods. Registering a listener replaces the
 * previous one, and every notify method does nothing when its slot is null. Subclasses call the
 * notify methods from their engine's callbacks; AndroidMediaPlayer clears all slots on release.
 */
package com.meituan.android.mtplayer.video.player;

/**
 * Abstract base class inherited by all media player implemenations.
 *
 */
public abstract class AbstractMediaPlayer implements IMediaPlayer {
    /**
     * Default empty constructor
     */
    public AbstractMediaPlayer() {
    }

    /**
     * Options are ignored by default; a backend that supports named options overrides these two
     * methods.
     */
    @Override
    public void setOptionLong(int category, String name, long value) {
    }

    @Override
    public void setOptionString(int category, String name, String value) {
    }

    //-------------------------------------------------------------------------
    // Listeners
    //-------------------------------------------------------------------------

    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;

    /**
     * Nulls all seven slots, the same as clearAllListeners below; afterwards every notify call is
     * a no-op until listeners are set again.
     */
    public void clearListeners() {
        preparedListener = null;
        bufferingUpdateListener = null;
        completionListener = null;
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        errorListener = null;
        infoListener = null;
    }


    /**
     * The setters are final so subclasses cannot bypass the single-slot storage that the notify
     * methods read.
     */
    @Override
    public final void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public final void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void clearAllListeners() {
        preparedListener = null;
        bufferingUpdateListener = null;
        completionListener = null;
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        errorListener = null;
        infoListener = null;
    }

    /**
     * Passes this player rather than the underlying engine object, so listeners only ever see the
     * IMediaPlayer abstraction.
     */
    protected final void notifyPrepared() {
        if(preparedListener != null)
            preparedListener.onPrepared(this);
    }

    protected final void notifyCompletion() {
        if(completionListener != null)
            completionListener.onCompletion(this);
    }

    protected final void notifyBufferingUpdate(int percent) {
        if(bufferingUpdateListener != null)
            bufferingUpdateListener.onBufferingUpdate(this, percent);
    }

    protected final void notifySeekComplete() {
        if(seekCompleteListener != null)
            seekCompleteListener.onSeekComplete(this);
    }

    /**
     * The last two arguments are forwarded unchanged; AndroidMediaPlayer always passes 1 and 1.
     */
    protected final void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if(videoSizeChangedListener != null)
            videoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
    }

    /**
     * Returns false when no listener is set, so the event counts as unhandled; AndroidMediaPlayer
     * hands this value back to MediaPlayer, which then calls its completion callback.
     */
    protected final boolean notifyError(int what, int extra) {
        return errorListener != null && errorListener.onError(this, what, extra);
    }

    /**
     * Likewise false with no listener, meaning the info event was not handled.
     */
    protected final boolean notifyInfo(int what, int extra) {
        return infoListener != null && infoListener.onInfo(this, what, extra);
    }

}
