/*
 * Plays synthesised speech as 16 kHz mono 16-bit PCM through a streaming AudioTrack. play() checks
 * the auth key and text, then realPlay either starts synthesis through the manager or, when a task
 * is already running, queues the request for playNextText. When the manager reports a ready
 * segment, a new thread pulls PCM chunks with getVoiceData and writes them to the track until a
 * negative result or an interrupt ends the loop. stopPlay interrupts that thread and releases a
 * playing track, which realPlay re-creates for the next request; isReleasePlayer and
 * currentSegmentId carry this state between calls. Outcomes reach the caller through the manager's
 * custom callback.
 */
package com.meituan.ai.speech.embedtts.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.ai.speech.embedtts.TTSConfig;
import com.meituan.ai.speech.embedtts.TTSManager;
import com.meituan.ai.speech.embedtts.log.EmbedTtsLingxiReport;
import com.meituan.ai.speech.embedtts.log.SPLog;
import com.meituan.ai.speech.embedtts.statis.StatInfo;
import com.meituan.ai.speech.embedtts.utils.TextCheckUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class TTSPlayer {

    private static final String TAG = "TTSPlayer";

    /**
     * Set once the track has been stopped and released, and cleared when initPlayer builds a new
     * one; checkAudioTrackInit treats a released track as unusable.
     */
    private final AtomicBoolean isReleasePlayer = new AtomicBoolean(false);

    private AudioTrack trackPlayer;
    /**
     * Minimum track buffer size in bytes, also the size of each read buffer in the play thread;
     * stopPlay sets it to 0 and initPlayer recomputes it.
     */
    private int bufSize;

    /**
     * Thread of the latest read loop; pause and stopPlay interrupt it, and each onSegmentReady or
     * resume replaces it with a new one.
     */
    private Thread playThread;

    private static final int BUFFER_MAX_COUNT = 20;
    /**
     * Consecutive buffering results (-1 from getVoiceData) since the last read with data; a data,
     * end or error result resets it, and onSegmentReady stops playback once it reaches
     * BUFFER_MAX_COUNT, 20.
     */
    private final AtomicInteger bufferRequestCount = new AtomicInteger(0);

    private final AtomicBoolean isPausing = new AtomicBoolean(false);

    /**
     * Assigned when play() or playNextText starts a request and cleared by stopPlay. After that,
     * resume() starts no thread.
     */
    private String currentSegmentId;

    /**
     * Stream type last given to initPlayer, reused when realPlay re-creates a released track.
     */
    private int audioSource;

    // 首次请求播放数据的时间
    private long firstRequestPlayDataTime = -1;

    /**
     * Requests that arrived while a task was running, in arrival order; only playNextText takes
     * them out, from the front.
     */
    private final List<PlayTask> nextTaskList = new ArrayList<>();

    /**
     * 播放器状态
     */
    @Keep
    public static class Status {
        public static final int ENGINE_CAN_TTS    = 0;//可以播放tts
        public static final int ENGINE_NO_TTS     = 1;//暂时不可以播放tts
        public static final int ENGINE_NO_INIT    = -1;//引擎未初始化
    }

    /**
     * Saved arguments of a queued realPlay call; its segment id is created only when playNextText
     * runs it.
     */
    @Keep
    private class PlayTask {
        String appKey;
        String text;
        TTSConfig config;
    }

    /**
     * Instances come only from Builder.build, which also creates the track.
     */
    private TTSPlayer() {
    }

    /**
     * True only when a track exists, reports STATE_INITIALIZED and has not been released by
     * stopPlay; the state queries and both setters test it first.
     */
    private boolean checkAudioTrackInit() {
        return trackPlayer != null
                && trackPlayer.getState() == AudioTrack.STATE_INITIALIZED
                && !isReleasePlayer.get();
    }

    /**
     * Starts one reader thread for segmentId; a null id, as after stopPlay, starts nothing.
     * isFirstSegment decides whether this thread reports onPlayStart.
     */
    private void createPlayThread(final String segmentId, boolean isFirstSegment) {
        if (segmentId == null) {
            return;
        }
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SPLog.INSTANCE.d(TAG, "启动新线程读取TTS语音数据 thread=" + Thread.currentThread().getName());
                // The track may have been released between scheduling and the thread's start, so
                // it is checked again here.
                if (checkAudioTrackInit()) {
                    try {
                        // play() also continues a paused track, which is how resume() picks
                        // playback up again.
                        trackPlayer.play();
                    } catch (Exception exception) {
                        // The thread ends here without reading any data.
                        TTSManager.getInstance().getCustomCallback().onPlayFailed(100101, "AudioTrack play失败, e=" + exception.getMessage());
                        return;
                    }

                    // Snapshot of bufSize, so stopPlay resetting it to 0 does not change this
                    // buffer's length.
                    int bufLen = bufSize;
                    byte[] data = new byte[bufLen];
                    int len;
                    boolean isFirst = isFirstSegment;
                    do {
                        // Fills data and returns its byte count, or a negative status; values
                        // other than -1 and -2 go to handleGetDataError.
                        len = TTSManager.getInstance().getVoiceData(segmentId, data);
                        SPLog.INSTANCE.d(TAG, "读取语音数据的长度=" + len + " buffer_size=" + bufLen);
                        if (len >= 0) {
                            //读取到了数据
                            bufferRequestCount.set(0);
                            if (checkAudioTrackInit()) {
                                try {
                                    // onPlayStart fires once per thread, just before the first
                                    // chunk is written, and only when the thread was started for a
                                    // first segment.
                                    if (isFirst) {
                                        isFirst = false;
                                        TTSManager.getInstance().getCustomCallback().onPlayStart();
                                    }
                                    // In stream mode write blocks until the chunk is queued; only
                                    // three error codes are reported, and the loop keeps reading
                                    // afterwards because len is still non-negative.
                                    int ret = trackPlayer.write(data, 0, len);
                                    if (ret == AudioTrack.ERROR_DEAD_OBJECT || ret == AudioTrack.ERROR_BAD_VALUE
                                            || ret == AudioTrack.ERROR_INVALID_OPERATION) {
                                        TTSManager.getInstance().getCustomCallback().onPlayFailed(100101, "AudioTrack write失败， ret=" + ret);
                                    }
                                } catch (Exception exception) {
                                    TTSManager.getInstance().getCustomCallback().onPlayFailed(100101, "AudioTrack write失败, e=" + exception.getMessage());
                                }
                            } else {
                                // Reached when the track was released mid-loop; the loop still
                                // continues while len is non-negative and the thread is not
                                // interrupted.
                                TTSManager.getInstance().getCustomCallback().onPlayFailed(100100, "AudioTrack初始化失败，不能write， isReleasePlayer=" + isReleasePlayer.get());
                            }
                        } else if (len == -1) {
                            // 读取数据缓冲中，继续等待
                            SPLog.INSTANCE.d(TAG, "开始缓冲语音数据");
                            // Since -1 is negative, this also ends the loop; reading continues
                            // only in a thread created later by onSegmentReady or resume.
                            bufferRequestCount.set(bufferRequestCount.get() + 1);
                            TTSManager.getInstance().getCustomCallback().onPlayBuffer();
                        } else if (len == -2) {
                            //完全读完了，结束循环
                            SPLog.INSTANCE.d(TAG, "读取完全部的语音数据");
                            bufferRequestCount.set(0);
                            // The loop ends here anyway because len is negative; stopPlay
                            // interrupts this same thread and releases the playing track before
                            // onPlayEnd is reported.
                            stopPlay();
                            TTSManager.getInstance().getCustomCallback().onPlayEnd();
                        } else {
                            SPLog.INSTANCE.e(TAG, "读取数据出错，len=" + len);
                            bufferRequestCount.set(0);
                            // When the track was playing, the listener sees onPlayStop before the
                            // failure.
                            stopPlay();
                            handleGetDataError(len);
                        }
                    } while (len >= 0 && !Thread.currentThread().isInterrupted());
                } else {
                    TTSManager.getInstance().getCustomCallback().onPlayFailed(100100, "AudioTrack初始化失败，不能play，isReleasePlayer=" + isReleasePlayer.get());
                }
            }
        });
        playThread.start();
    }

    /**
     * Maps getVoiceData error results to failure codes, -3 to -8 becoming 100401 to 100406 in
     * order; for example -5 gives 100403, and any other value, such as -9, gives 100400.
     */
    private void handleGetDataError(int len) {
        switch (len) {
            case -3:
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100401,
                        "设置的segmentId不同于正在播放的");
                break;
            case -4:
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100402,
                        "获取语音，任务为空");
                break;
            case -5:
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100403,
                        "获取语音，数据为空");
                break;
            case -6:
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100404,
                        "获取语音，数据出错");
                break;
            case -7:
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100405,
                        "获取语音，计算错误");
                break;
            case -8:
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100406,
                        "获取语音，读取出错");
                break;
            default:
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100400,
                        "数据错误");
                break;
        }
    }

    /**
     * Runs a validated request now, or queues it when the manager already has a play task running.
     */
    private void realPlay(String appKey, String text, TTSConfig config) {
        if (!TTSManager.getInstance().hasPlayTaskPerforming()) {
            // After stopPlay has released the track, a new one is built with the stream type from
            // the last initPlayer call.
            if (!checkAudioTrackInit()) {
                initPlayer(audioSource);
                // initPlayer leaves trackPlayer null when construction throws, so playback cannot
                // start.
                if (trackPlayer == null) {
                    TTSManager.getInstance().getCustomCallback().onPlayFailed(100100,
                            "AudioTrack初始化失败");
                    return;
                }
            }
            TTSManager.getInstance().getCustomCallback().onPlayReady();
            // currentSegmentId was set by play() or playNextText before this call; the manager
            // answers through the callback below.
            TTSManager.getInstance().translateAndPlayVoice(appKey, text, currentSegmentId, config,
                    new TTSPlayCallback() {
                        @Override
                        public void onSegmentReady(String segmentId, boolean isFirstSegment) {
                            if (firstRequestPlayDataTime == -1) {
                                firstRequestPlayDataTime = System.currentTimeMillis();
                            }
                            // Too many consecutive buffering reads stop playback instead of
                            // starting yet another reader thread.
                            if (bufferRequestCount.get() >= BUFFER_MAX_COUNT) {
                                SPLog.INSTANCE.e(TAG, "缓冲重试次数超过最大值，已经重试次数=" + String.valueOf(bufferRequestCount));
                                stopPlay();
                                TTSManager.getInstance().getCustomCallback().onPlayFailed(100103, "设置的segmentId不同于正在播放的");
                            } else {
                                // 启动线程一直读取音频数据
                                if (checkAudioTrackInit()) {
                                    // Each ready segment gets its own reader thread; playThread
                                    // then refers to the newest one.
                                    createPlayThread(segmentId, isFirstSegment);
                                } else {
                                    TTSManager.getInstance().getCustomCallback().onPlayFailed(100100, "AudioTrack初始化失败，不能start，isReleasePlayer=" + isReleasePlayer.get());
                                }
                            }
                        }

                        @Override
                        public void onFailed(String segmentId, int errCode, String errMsg) {
                            SPLog.INSTANCE.e(TAG, "TTSPlayer---失败 segmentId=" + segmentId +
                                    "  code=" + errCode + "   message=" + errMsg);
                            // Every failure code except 100503 stops playback before it is
                            // reported.
                            if (errCode != 100503) {
                                stopPlay();
                            }
                            TTSManager.getInstance().getCustomCallback().onPlayFailed(errCode, errMsg);
                        }
                    });
        } else {
            EmbedTtsLingxiReport.reportCallMethod(StatInfo.INSTANCE.getAppKey(),
                    StatInfo.INSTANCE.getEngineVersion(), "有播放任务正在执行");
            // The request is stored unchanged; play() has already replaced a null config with a
            // default one.
            PlayTask task = new PlayTask();
            task.appKey = appKey;
            task.text = text;
            task.config = config;
            nextTaskList.add(task);
        }
    }

    /**
     * Shared by stop() and the play thread. Only a playing, initialized track is interrupted and
     * released, once, as guarded by isReleasePlayer; a paused track is left as it is and
     * currentSegmentId stays set. The manager's voice output is stopped in every case.
     */
    private boolean stopPlay() {
        boolean isStop;
        if (isPlaying()) {
            if (trackPlayer.getState() == AudioTrack.STATE_INITIALIZED) {
                if (playThread != null && playThread.isAlive()) {
                    playThread.interrupt();
                }
                TTSManager.getInstance().getCustomCallback().onPlayStop();
                currentSegmentId = null;
                firstRequestPlayDataTime = -1;
                //释放播放器
                if (!isReleasePlayer.get()) {
                    isReleasePlayer.set(true);
                    bufSize = 0;
                    try {
                        trackPlayer.stop();
                        trackPlayer.release();
                    } catch (Exception e) {
                        TTSManager.getInstance().getCustomCallback().onPlayFailed(100106, "AudioTrack stop失败, e=" + e.getMessage());
                    }
                }
            }
        }
        TTSManager.getInstance().stopPlayVoice();
        // Returns true when the engine is not initialized, otherwise true unless the engine status
        // equals 1.
        if (TTSManager.getInstance().checkEngineInitStatus()) {
            isStop = TTSManager.getInstance().getStatus() != 1;
        } else {
            isStop = true;
        }
        return isStop;
    }

    /**
     * Reports the call, then does exactly what stopPlay does.
     */
    public boolean stop() {
        //上报lingxi
        EmbedTtsLingxiReport.reportPlayStop();
        SPLog.INSTANCE.d(TAG, "stop()停止播放");
        return stopPlay();
    }


    @Keep
    public static class Builder {
        /**
         * Defaults to the music stream when setAudioSource is not called.
         */
        private int AudioSourceType = AudioManager.STREAM_MUSIC;

        public Builder setAudioSource(int audioSource) {
            AudioSourceType = audioSource;
            return this;
        }

        /**
         * The returned player already holds a track; if creation failed, the failure is reported
         * through the custom callback and trackPlayer stays null, to be retried by realPlay.
         */
        public TTSPlayer build() {
            TTSPlayer player = new TTSPlayer();
            player.initPlayer(AudioSourceType);
            return player;
        }
    }


    protected void initPlayer(int atype) {
        /*
         * 设置AudioTrack的参数：16000 Hz，单声道，16位PCM，流模式
         */
        audioSource = atype;
        bufSize = AudioTrack.getMinBufferSize(16000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error when the format is not supported; the
        // 6400-byte fallback holds 3200 samples, 0.2 s at 16000 samples per second.
        if (bufSize == AudioTrack.ERROR || bufSize == AudioTrack.ERROR_BAD_VALUE) {
            bufSize = 6400;
        }
        // Cleared first so a failed construction leaves null, which realPlay checks.
        trackPlayer = null;
        try {
            trackPlayer = new AudioTrack(
                    audioSource/* 流类型 */,
                    16000/* 采样率 */,
                    AudioFormat.CHANNEL_OUT_MONO /* 单声道 */,
                    AudioFormat.ENCODING_PCM_16BIT /* 16位PCM */,
                    bufSize/* 缓冲区大小 */,
                    AudioTrack.MODE_STREAM);
            // Only a successfully constructed track clears the released flag.
            isReleasePlayer.set(false);
        } catch (Exception e) {
            TTSManager.getInstance().getCustomCallback().onPlayFailed(100100, "AudioTrack初始化ERROR, bufSize=" + bufSize + "， e=" + e.getMessage());
        }
    }


    /**
     * Interrupts the reader, which stops after its current chunk, and pauses the track; the track
     * is touched only when it is playing. resume() later starts a new reader.
     */
    public void pause() {
        //上报lingxi
        EmbedTtsLingxiReport.reportPlayPause();
        isPausing.set(true);
        boolean isPlay = isPlaying();
        SPLog.INSTANCE.d(TAG, "pause()暂停播放, isPlaying=" + isPlay);
        if (isPlay) {
            if (playThread != null && playThread.isAlive()) {
                playThread.interrupt();
            }
            try {
                trackPlayer.pause();
            } catch (Exception e) {
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100107, e.getMessage());
            }
        }
    }


    /**
     * The segment id becomes current only when no task is running; a queued request gets a new id
     * in playNextText, so this one then only goes to the report.
     */
    public void play(String appKey, String text, TTSConfig config, TTSPlayerCallback playerCallback) {
        String segmentId = TTSManager.getInstance().createSegmentId();
        if (!TTSManager.getInstance().hasPlayTaskPerforming()) {
            currentSegmentId = segmentId;
        }
        EmbedTtsLingxiReport.reportPlay(appKey, segmentId,
                text, config);

        // The listener is replaced before any check, so even a rejected or queued request changes
        // where later events go.
        TTSManager.getInstance().getCustomCallback().setUserTtsPlayerCallback(playerCallback);

        //检验鉴权参数
        String authSecretKey = TTSManager.getInstance().getAuthSecretKey(appKey);
        if (TextUtils.isEmpty(authSecretKey)) {
            TTSManager.getInstance().getCustomCallback().onPlayFailed(100001, "鉴权参数缺失");
            return;
        }
        StatInfo statInfo = StatInfo.INSTANCE;
        statInfo.setAppKey(appKey);
        statInfo.setSpeaker(authSecretKey);
        //检查播放文本
        int check = TextCheckUtils.INSTANCE.checkText(text);
        if (check == -1) {
            TTSManager.getInstance().getCustomCallback().onPlayFailed(100201, "文本为空");
            return;
        }
        if (check == -2) {
            TTSManager.getInstance().getCustomCallback().onPlayFailed(100202, "文本长度超过1000");
            return;
        }
        if (check == -3) {
            TTSManager.getInstance().getCustomCallback().onPlayFailed(100203, "文本无可朗读字符");
            return;
        }
        // A null config becomes a default TTSConfig, so realPlay never receives null from here.
        TTSConfig conf = config != null ? config : new TTSConfig();
        realPlay(appKey, text, conf);
    }


    /**
     * Not initialized gives ENGINE_NO_INIT, engine status 0 gives ENGINE_CAN_TTS, and any other
     * status gives ENGINE_NO_TTS.
     */
    public int getTtsStatus() {
        if (!TTSManager.getInstance().checkEngineInitStatus()) {
            return Status.ENGINE_NO_INIT;
        } else {
            if (TTSManager.getInstance().getStatus() == 0) {
                return Status.ENGINE_CAN_TTS;
            } else {
                return Status.ENGINE_NO_TTS;
            }
        }
    }

    /**
     * The three state queries return false whenever the track is absent or released, whatever its
     * play state.
     */
    public boolean isPaused() {
        return checkAudioTrackInit() && trackPlayer.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    public boolean isStopped() {
        return checkAudioTrackInit() && trackPlayer.getPlayState() == AudioTrack.PLAYSTATE_STOPPED;
    }

    public boolean isPlaying() {
        return checkAudioTrackInit() && trackPlayer.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public void resume() {
        //上报lingxi
        EmbedTtsLingxiReport.reportPlayResume();
        isPausing.set(false);
        SPLog.INSTANCE.d(TAG, "resume()恢复播放");
        // isPaused implies not playing, so a thread starts whenever the track is not playing; it
        // passes false so onPlayStart is not reported again.
        if (isPaused() || !isPlaying()) {
            createPlayThread(currentSegmentId, false);
        }
    }

    /**
     * 播放下一段文本
     *
     * @return true，可以播放下一个
     */
    public boolean playNextText() {
        // Runs the oldest queued request with a new current segment id, but only when no task is
        // running; returns false when busy or when the queue is empty.
        StatInfo statInfo = StatInfo.INSTANCE;
        EmbedTtsLingxiReport.reportCallMethod(statInfo.getAppKey(),
                statInfo.getEngineVersion(), "播放下一个文本");
        if (!TTSManager.getInstance().hasPlayTaskPerforming()
                && nextTaskList.size() != 0) {
            PlayTask playTask = nextTaskList.remove(0);
            currentSegmentId = TTSManager.getInstance().createSegmentId();
            realPlay(playTask.appKey, playTask.text, playTask.config);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 设置播放器播放音量大小
     *
     * @param volume 音量大小，范围[0.0 to 1.0]
     */
    public void setVolume(float volume) {
        // Calls on an absent or released track are ignored without a callback; the range check
        // only runs on a usable track.
        if (checkAudioTrackInit()) {
            if (volume < 0 || volume > 1) {
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100104, "音量的范围不能超过[0,1]， volume=" + volume);
                return;
            }
            trackPlayer.setVolume(volume);
        }
    }

    /**
     * 设置播放器的播放速度
     *
     * @param speed 播放速度，不能小于0
     */
    public void setSpeed(float speed) {
        // PlaybackParams needs API 23 (M); on older devices or without a usable track the call
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkAudioTrackInit()) {
            if (speed <= 0) {
                TTSManager.getInstance().getCustomCallback().onPlayFailed(100105, "语速值不能小于0， speed=" + speed);
                return;
            }
            trackPlayer.setPlaybackParams(trackPlayer.getPlaybackParams().setSpeed(speed));
        }
    }
}
