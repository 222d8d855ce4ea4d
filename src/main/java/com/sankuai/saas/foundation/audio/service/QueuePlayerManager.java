/*
 * Plays sounds one after another from a bounded priority list and repeats a sound when its
 * settings ask for it. onPlay enqueues a valid sound and asks shouldPlayNext whether to take the
 * head now. playNext removes the head, realPlay prepares it asynchronously, and onPrepared picks a
 * volume and starts it. On completion the sound either schedules repeatTask after its interval or
 * gives way to the next queued sound; errors and aborts also move on unless an abort clears
 * everything. The state counter, current sound and queue are shared by requests, player callbacks
 * and the delayed task.
 */
package com.sankuai.saas.foundation.audio.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.common.util.android.IntentUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.audio.model.ISound;
import com.sankuai.saas.foundation.audio.util.AudioPlayTraceReporter;
import com.sankuai.saas.foundation.audio.util.AudioReporter;
import com.sankuai.saas.foundation.audio.util.Constants;
import com.sankuai.saas.foundation.audio.util.LimitedPriorityList;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 队列播放逻辑
 */
public class QueuePlayerManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final Context context;

    @Nullable
    private MediaPlayer mediaPlayer;

    // 播放器状态：0 空闲，1 准备中，2 播放中，3 中止，4 出错
    private final AtomicInteger mediaPlayerStateRef = new AtomicInteger();
    private final AtomicReference<ISound> currentPlaying = new AtomicReference<>();
    /**
     * Each entry keeps the priority given at add time, and the head comes back as a Pair of sound
     * and priority.
     */
    private final LimitedPriorityList<ISound> waitPlayList = new LimitedPriorityList<>(Constants.MAX_QUEUE_DEPTH);

    /**
     * Replays the current sound with start alone, because a completed player stays prepared. While
     * the task waits, the state stays 2, so new requests queue behind the repeating sound unless
     * shouldPlayNext lets them preempt it.
     */
    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            ISound sound = currentPlaying.get();
            if (mediaPlayer == null || sound == null) {
                return;
            }
            sound.onStart();
            mediaPlayer.start();
        }
    };

    QueuePlayerManager(Context context) {
        this.context = context;
    }

    private void addSoundQueue(@NonNull ISound sound) {
        // Invalid sounds are dropped without being reported as added.
        if (!sound.isValid()) {
            return;
        }
        AudioReporter.reportPlayerAdded(sound, false);
        waitPlayList.add(sound, sound.getPriority());
    }

    /**
     * 获取当前的通话状态
     */
    private int getPhoneCallState() {
        // Without a context or a telephony service, the call is treated as idle, which keeps full
        // volume.
        if (context == null) {
            return TelephonyManager.CALL_STATE_IDLE;
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            return manager.getCallState();
        } else {
            return TelephonyManager.CALL_STATE_IDLE;
        }
    }

    /**
     * 获取播放音量，通话中且配置开启时使用配置的音量
     */
    private float getVolume(ISound sound) {
        try {
            // Only sounds that ask for adjustment during an off-hook call read the remote config.
            // For example, enable true with value 0.3 plays at 0.3, while a disabled config, or an
            // empty string that parses to null, keeps 1.0.
            if (sound.needAdjustVolume() && getPhoneCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                HornService hornService = BundlePlatform.getService(HornService.class);
                String value = hornService.getString("empower_native_config", "pushAudioVolume", "");
                JSONObject jsonObject = JSON.parseObject(value);
                if (jsonObject != null) {
                    if (jsonObject.getBooleanValue("enable")) {
                        return jsonObject.getFloatValue("value");
                    }
                }
                return 1.0f;
            } else {
                return 1.0f;
            }
        } catch (Exception e) {
            // Any failure, such as malformed JSON or an unavailable service, falls back to full
            // volume.
            SaLogger.debug("audio", "getVolume from horn -> " + e.toString());
            return 1.0f;
        }
    }

    private void playNext() {
        Pair<ISound, Integer> pair = waitPlayList.removeFirst();
        if (pair != null) {
            AudioPlayTraceReporter.getDequeueTimeAndReport(pair.first);
            realPlay(pair);
        }
    }

    private void realPlay(@NonNull Pair<ISound, Integer> pair) {
        // Cancels a pending repeat of the previous sound so it cannot restart the player after the
        // new source is set.
        MainHandlerSchedulers.removeCallbacks(repeatTask);
        currentPlaying.set(pair.first);
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        // If the data source fails, the sound is skipped and the next queued one is tried,
        // recursing until one prepares or the queue is empty.
        if (pair.first.setDataSource(mediaPlayer)) {
            mediaPlayerStateRef.set(1);
            // 准备播放
            mediaPlayer.prepareAsync();
        } else {
            mediaPlayer.reset();
            mediaPlayerStateRef.set(0);
            currentPlaying.set(null);
            playNext();
        }

    }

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

    /**
     * 播放下一个语音的条件：
     * 1. 当前队列中有语音等待播放；
     * 2. 播放器空闲、已中止或出错时直接播放；
     * 3. 正在准备或播放时，仅当队首优先级为 999 且不低于当前播放语音的优先级时才播放
     */
    private boolean shouldPlayNext() {
        // Example: a head of 999 preempts a playing 500 or 999 sound, which is stopped and not
        // requeued, while a head of 800 waits for the current sound to complete.
        Pair<ISound, Integer> first = waitPlayList.peekFirst();
        if (first == null) {
            return false;
        }
        int state = mediaPlayerStateRef.get();
        if (state == 0 || state == 3 || state == 4) {
            return true;
        }
        // 如果正在播放，要看要不要排队
        return first.second == 999 && first.second >= currentPlaying.get().getPriority();
    }

    public void onAbort(Intent intent) {
        MainHandlerSchedulers.removeCallbacks(repeatTask);
        resetMediaPlayer(3);
        boolean flag = IntentUtils.getBooleanExtraSafe(intent, "Key_AbortAll", false);
        // Key_AbortAll empties the queue; otherwise the abort only skips the current sound and the
        // next one starts.
        if (flag) {
            waitPlayList.clear();
        } else {
            playNext();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ISound sound = currentPlaying.get();
        AudioReporter.reportPlayerOnComplete(sound, false);
        // No current sound counts as no repeat, and any value other than -1 becomes the delay
        // before repeatTask replays the sound.
        long l = sound == null ? -1 : sound.needRepeat();
        if (l == -1) {
            resetMediaPlayer(3);
            // 播放下一个
            playNext();
        } else {
            MainHandlerSchedulers.postDelayed(repeatTask, l);
        }
    }

    public void onCreate() {
        mediaPlayer = new MediaPlayer();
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
        // A repeatTask that is still posted returns early once the player is null.
        waitPlayList.clear();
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
        // The sound is read before the reset clears it; returning true stops MediaPlayer from also
        // calling onCompletion, so playNext runs only once.
        resetMediaPlayer(4);
        AudioReporter.reportPlayerOnError(sound, false, what, extra);
        playNext();
        return true;
    }

    public void onPlay(Intent intent) {
        ISound sound = (ISound) IntentUtils.getParcelableExtraSafe(intent, "Key_Sound");
        if (sound == null) {
            return;
        }
        addSoundQueue(sound);
        if (shouldPlayNext()) {
            playNext();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mediaPlayer == null) {
            mediaPlayerStateRef.set(4);
            return;
        }
        int state = mediaPlayerStateRef.get();
        // Starts only while a prepare is pending. The volume is chosen per prepare from the call
        // state, so repeats started by repeatTask keep this volume.
        if (state == 1) {
            mediaPlayerStateRef.set(2);
            ISound sound = currentPlaying.get();
            float volume = 1.0f;
            if (sound != null) {
                sound.onStart();
                volume = getVolume(sound);
            }
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.start();
        }
    }
}
