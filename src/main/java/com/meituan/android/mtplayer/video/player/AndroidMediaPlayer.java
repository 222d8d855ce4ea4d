/*
 * Adapts the platform MediaPlayer to IMediaPlayer: most calls forward one to one, while a private
 * holder receives all seven MediaPlayer callbacks and re-raises them through the inherited notify
 * methods. The constructor wires the holder before any data source is set, so events from the
 * first prepare are already delivered. Query methods swallow IllegalStateException and return
 * false or 0, so they can be polled in any player state. The call order follows MediaPlayer's own:
 * set a data source and surface, call prepareAsync, start after the prepared event, and release at
 * the end.
 */
package com.meituan.android.mtplayer.video.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;

public final class AndroidMediaPlayer extends AbstractMediaPlayer {

    /**
     * Created once per instance and never replaced; after release it cannot be used again, so a
     * new AndroidMediaPlayer is needed.
     */
    private final MediaPlayer player;
    private final AndroidMediaPlayerListerHolder listenerHolder;

    public AndroidMediaPlayer() {
        player = new MediaPlayer();
        // Routes audio to the music stream by default; setAudioStreamType below can change it,
        // which MediaPlayer requires before preparing.
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Must be built before setListeners, which registers this holder with MediaPlayer.
        listenerHolder = new AndroidMediaPlayerListerHolder(this);
        setListeners();
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        player.setDisplay(sh);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(path);
    }

    @Override
    public void setDataSourceUri(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        player.setDataSource(context, uri);
    }

    @Override
    public void setDataSourceFd(FileDescriptor fd, long offset, long length) throws IOException, IllegalArgumentException, IllegalStateException {
        player.setDataSource(fd, offset, length);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        player.prepareAsync();
    }

    @Override
    public void start() throws IllegalStateException {
        player.start();
    }

    @Override
    public void stop() throws IllegalStateException {
        player.stop();
    }

    @Override
    public void pause() throws IllegalStateException {
        player.pause();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    /**
     * MediaPlayer throws IllegalStateException in some states, such as after release; that case
     * reads as not playing.
     */
    @Override
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        player.seekTo(msec);
    }

    /**
     * Narrowed to int for MediaPlayer.seekTo; values above Integer.MAX_VALUE milliseconds wrap
     * when cast.
     */
    @Override
    public void seekToMillis(long msec) throws IllegalStateException {
        player.seekTo((int)msec);
    }

    /**
     * Returns 0 instead of throwing when MediaPlayer is in a state that forbids the query;
     * getTotalDuration below does the same.
     */
    @Override
    public long getPosition() {
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getTotalDuration() {
        try {
            return player.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Frees the native player first, then drops every listener so later notify calls reach nobody.
     */
    @Override
    public void release() {
        player.release();
        clearAllListeners();
    }

    /**
     * Unlike release, this keeps the registered listeners; MediaPlayer returns to its idle state
     * and needs a new data source before preparing again.
     */
    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    /**
     * Speed needs PlaybackParams, which arrived in API 23; on older devices the call is silently
     * ignored.
     */
    @Override
    public void setSpeed(float speed) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PlaybackParams playbackParams = new PlaybackParams();
            playbackParams.setSpeed(speed);
            player.setPlaybackParams(playbackParams);
        }
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        player.setAudioStreamType(streamtype);
    }

    /**
     * Registers the one holder object for all seven events, so every engine callback passes
     * through the weak-reference check.
     */
    private void setListeners() {
        player.setOnPreparedListener(listenerHolder);
        player.setOnCompletionListener(listenerHolder);
        player.setOnBufferingUpdateListener(listenerHolder);
        player.setOnSeekCompleteListener(listenerHolder);
        player.setOnVideoSizeChangedListener(listenerHolder);
        player.setOnErrorListener(listenerHolder);
        player.setOnInfoListener(listenerHolder);
    }

    @Override
    public int getBufferingMode() {
        return 1;
    }

    /**
     * Fixed at MODE_SINGLE; this backend offers no other play mode.
     */
    @Override
    public int getPlaybackMode() {
        return MODE_SINGLE;
    }

    @Override
    public int getState() {
        return STATUS_NONE;
    }

    /**
     * Each callback reads the weak reference, returns early when it has been cleared, and
     * otherwise forwards to the matching notify method with the same arguments.
     */
    private class AndroidMediaPlayerListerHolder
            implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener,MediaPlayer.OnVideoSizeChangedListener {

        private final WeakReference<AndroidMediaPlayer> playerRef;

        public AndroidMediaPlayerListerHolder(AndroidMediaPlayer player) {
            playerRef = new WeakReference<AndroidMediaPlayer>(player);
        }

        @Override
        public void onPrepared(MediaPlayer player) {
            AndroidMediaPlayer p = playerRef.get();
            if(p == null)
                return;
            notifyPrepared();
        }

        @Override
        public void onCompletion(MediaPlayer player) {
            AndroidMediaPlayer p = playerRef.get();
            if(p == null)
                return;
            notifyCompletion();
        }

        @Override
        public void onBufferingUpdate(MediaPlayer player, int percent) {
            AndroidMediaPlayer p = playerRef.get();
            if(p == null)
                return;
            notifyBufferingUpdate(percent);
        }

        @Override
        public void onSeekComplete(MediaPlayer player) {
            AndroidMediaPlayer p = playerRef.get();
            if(p == null)
                return;
            notifySeekComplete();
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
            AndroidMediaPlayer p = playerRef.get();
            if(p == null)
                return;
            // MediaPlayer's size callback carries no aspect-ratio values, so 1 and 1 are passed
            // for the last two.
            notifyVideoSizeChanged(width, height, 1, 1);
        }

        /**
         * Returning false, when the reference is cleared or no listener handles the error, makes
         * MediaPlayer invoke onCompletion next.
         */
        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            AndroidMediaPlayer p = playerRef.get();
            return p != null && notifyError(what, extra);
        }

        /**
         * Same pattern as onError; false means the info event was unhandled.
         */
        @Override
        public boolean onInfo(MediaPlayer player, int what, int extra) {
            AndroidMediaPlayer p = playerRef.get();
            return p != null && notifyInfo(what, extra);
        }
    }
}
