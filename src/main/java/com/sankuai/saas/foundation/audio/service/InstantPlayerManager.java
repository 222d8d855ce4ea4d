/*
 * Plays one sound at a time with no queue and no repeats: each request stops and resets the single
 * MediaPlayer and discards whatever was preparing or playing. onPlay checks the sound, realPlay
 * sets the data source and starts an asynchronous prepare, and the player callbacks then start,
 * finish or fail it. The state counter and current sound are shared by the request methods and
 * these callbacks, and every completion, error or abort goes through resetMediaPlayer back to
 * idle. Playback is skipped while the player is null, so onCreate must run first.
 */
package com.sankuai.saas.foundation.audio.service;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.android.IntentUtils;
import com.sankuai.saas.foundation.audio.model.ISound;
import com.sankuai.saas.foundation.audio.util.AudioReporter;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 无排队播放逻辑，消息立刻播放
 */
public class InstantPlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    @Nullable
    private MediaPlayer mediaPlayer;

    // 播放器状态：0 空闲，1 准备中，2 播放中，3 中止，4 出错
    private final AtomicInteger mediaPlayerStateRef = new AtomicInteger();
    private final AtomicReference<ISound> currentPlaying = new AtomicReference<>();

    private void realPlay(@NonNull ISound sound) {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        // Stored before preparing so the callbacks can tell which sound they belong to.
        currentPlaying.set(sound);
        if (sound.setDataSource(mediaPlayer)) {
            // State 1 marks the pending prepare that onPrepared waits for.
            mediaPlayerStateRef.set(1);
            // 准备播放
            mediaPlayer.prepareAsync();
        } else {
            resetMediaPlayer(4);
        }
    }

    /**
     * Ends at idle 0 with no current sound whatever state is passed; the given value holds only
     * while the player resets.
     */
    private void resetMediaPlayer(int state) {
        mediaPlayerStateRef.set(state);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
        mediaPlayerStateRef.set(0);
        currentPlaying.set(null);
    }

    public void onAbort(Intent intent) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        resetMediaPlayer(3);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioReporter.reportPlayerOnComplete(currentPlaying.get(), true);
        resetMediaPlayer(3);
    }

    public void onCreate() {
        mediaPlayer = new MediaPlayer();
        // Ringtone usage on the legacy ring stream ties the loudness to the ring volume rather
        // than the media volume.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setLegacyStreamType(AudioManager.STREAM_RING)
                .build();
        mediaPlayer.setAudioAttributes(attributes);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayerStateRef.set(0);
    }

    public void onDestroy() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ISound sound = currentPlaying.get();
        // The sound is read first because the reset clears it; returning true stops MediaPlayer
        // from also calling onCompletion.
        resetMediaPlayer(4);
        AudioReporter.reportPlayerOnError(sound, true, what, extra);
        return true;
    }

    public void onPlay(Intent intent) {
        ISound sound = (ISound) IntentUtils.getParcelableExtraSafe(intent, "Key_Sound");
        // Null or invalid sounds are dropped before anything is reported.
        if (sound == null || !sound.isValid()) {
            return;
        }
        AudioReporter.reportPlayerAdded(sound, true);
        realPlay(sound);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer == null) {
            mediaPlayerStateRef.set(4);
            return;
        }
        int state = mediaPlayerStateRef.get();
        // Starts only while a prepare is still pending, and the play counter is raised just before
        // the real start.
        if (state == 1) {
            mediaPlayerStateRef.set(2);
            ISound sound = currentPlaying.get();
            if (sound != null) {
                sound.onStart();
            }
            mediaPlayer.start();
        }
    }
}
