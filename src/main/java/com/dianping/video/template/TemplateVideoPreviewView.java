/*
 * Plays a template model as a live preview inside a TextureView, using three worker threads: a
 * status loop started by setData, plus a video render thread and an audio thread started once a
 * surface exists. Public calls only write status under statusLock. The status loop turns each
 * status into matching videoState and audioState values and wakes both workers. The workers hand
 * control back through finishSeek, signalPlaybackComplete and resetPosition, which act only once
 * both threads reach the same stage. Video is paced against System.nanoTime through syncOffset,
 * audio waits for the video timestamp, and results are posted to PreviewHandler so listeners run
 * on the view's thread.
 */
package com.dianping.video.template;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.dianping.video.config.PeacockHornConfig;
import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.model.AudioConfigInfo;
import com.dianping.video.render.PreviewTextureRenderUnit;
import com.dianping.video.template.audio.AudioData;
import com.dianping.video.template.constant.TemplateProcessException;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.model.TemplateTrackSegment;
import com.dianping.video.template.monitor.ITemplatePreviewReporter;
import com.dianping.video.template.monitor.TemplatePreviewReportItem;
import com.dianping.video.template.process.AudioProcessor;
import com.dianping.video.template.process.VideoProcessor;
import com.dianping.video.template.utils.FrameRateTimeUtil;
import com.dianping.video.template.utils.TemplateAudioUtils;
import com.dianping.video.template.utils.TemplateConstant;
import com.dianping.video.template.utils.TemplateRenderUtils;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.Log;
import com.dianping.video.util.UnifyCodeLog;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.videofilter.gpuimage.GPUImageFilter;
import com.dianping.video.videofilter.transcoder.engine.InputSurface;
import com.sankuai.android.jarvis.Jarvis;

import java.lang.ref.WeakReference;

/**
 * @Description 视频模版预览模块
 * 负责模板数据和资源的预览
 */
public class TemplateVideoPreviewView extends TextureView implements TextureView.SurfaceTextureListener {
    /**
     * With SEEK_TYPE_FAST, the status loop first moves targetPosition through
     * FrameRateTimeUtil.findFrameTime over the video segments and then realigns it, but only when
     * targetPosition is above zero. SEEK_TYPE_NORMAL uses the frame-aligned time as given.
     */
    public static final int SEEK_TYPE_NORMAL = 0;          // 默认普通seek,直达到时间点
    public static final int SEEK_TYPE_FAST = 1;            // 先按片段对齐时间点再seek
    public static final int LOOP_OFF = 0;
    public static final int LOOP_ON = 1;

    private static final String LOG_TAG = "templatePreview";
    // 播放控制状态
    private static final int STATUS_READY = 0;             // 未初始化 （等待开始预览事件）
    private static final int STATUS_WAITING = 1;           // 等待surface准备好后启动音视频线程
    private static final int STATUS_PLAYING = 2;           // 播放中
    private static final int STATUS_PAUSE = 3;             // 播放暂停态
    private static final int STATUS_ERROR = 4;             // 致命错误无法继续
    private static final int STATUS_END = 5;               // 正常播放结束
    private static final int STATUS_RELEASE = 6;           // 资源释放，线程结束
    private static final int STATUS_UPDATE = 7;            // 进行update数据操作，暂时无法接收seek操作和restart操作
    private static final int STATUS_SEEKING = 8;           // 进入seek状态
    private static final int STATUS_RESTART = 9;           // 进入循环重播状态
    private static final int STATUS_RETRY = 10;            // 进入retry状态(视频渲染失败,重建后重试)

    // video 播放状态
    private static final int VIDEO_STATE_PLAYING = 0;      // 播放中
    private static final int VIDEO_STATE_PAUSE = 1;        // 暂停态
    private static final int VIDEO_STATE_SEEKING = 2;      // seek 状态
    private static final int VIDEO_STATE_SEEK_DONE = 3;    // seek 完成，等待音频线程
    private static final int VIDEO_STATE_WAITING = 4;      // 播放到结尾，等待音频线程
    private static final int VIDEO_STATE_UPDATE = 5;       // 数据更新中，重建视频处理器
    private static final int VIDEO_STATE_READY = 6;        // 更新完成，等待重新seek
    private static final int VIDEO_STATE_RETRY = 7;        // 出错后以软解重建视频处理器

    // audio 播放状态
    private static final int AUDIO_STATE_PLAYING = 0;       // 播放中
    private static final int AUDIO_STATE_PAUSE = 1;         // 暂停态
    private static final int AUDIO_STATE_SEEKING = 2;       // seek 状态
    private static final int AUDIO_STATE_SEEK_DONE = 3;     // seek 完成，等待视频线程
    private static final int AUDIO_STATE_WAITING = 4;       // 播放到结尾，等待视频线程
    private static final int AUDIO_STATE_UPDATE = 5;        // 数据更新中，重建音频播放

    // 视频模版播放时候的view大小的填充模式
    public static final int SCALE_TYPE_DEFAULT = 0;
    public static final int SCALE_TYPE_FIT_WIDTH = 1;
    public static final int SCALE_TYPE_FIT_HEIGHT = 2;
    public static final int SCALE_TYPE_CENTER_HORIZONTAL = 3;
    public static final int SCALE_TYPE_CENTER_VERTICAL = 4;    // 左上角对齐，按照视频比例自适应放大缩小

    // 声音
    private volatile float volume = 1.0f;
    /**
     * Created, written to, rebuilt and released only on the audio thread: in createAudioTrack,
     * recreateAudioTrack and releaseAudio.
     */
    private AudioTrack audioTrack;

    // 视频
    private int playWidth;
    /**
     * playWidth and playHeight hold the on-screen drawing size computed by the fit methods. Both
     * stay zero until first computed, and onSurfaceTextureAvailable and onMeasure treat zero as
     * "not known yet".
     */
    private int playHeight;
    /**
     * Kept across detach and reattach so onSurfaceTextureAvailable can hand the same texture back
     * to the view. It is released only in releaseVideo.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Guards one-time EGL setup on the video thread. releaseVideo clears it so a later video
     * thread sets up again.
     */
    private boolean videoPrepared = false;
    private boolean audioPrepared = false;
    /**
     * Wraps the Surface for EGL. It is made current on the video thread, so every GL call in
     * renderFrame must stay on that thread.
     */
    private InputSurface inputSurface;
    /**
     * Replaced on the video thread during update and retry. notifyProgress also reads it from the
     * handler thread to get the duration.
     */
    private VideoProcessor videoProcessor;
    /**
     * Created lazily by whichever of setBaseFilter, setPreviewFilter or renderTexture runs first.
     * It keeps the canvas size of that moment.
     */
    private PreviewTextureRenderUnit renderUnit;
    /**
     * Built in initPlayback and rebuilt by recreateAudioTrack. Its presentation time is what paces
     * the audio thread against videoTimestamp.
     */
    private AudioProcessor audioProcessor;
    // audio线程 和 video线程之间的状态变量

    private volatile int audioState = AUDIO_STATE_PLAYING;
    private volatile int videoState = VIDEO_STATE_PLAYING;
    /**
     * frameLock is only a monitor for the timed wait in syncFrameTime. Nothing notifies it, so the
     * wait always runs its full time.
     */
    private final Object frameLock = new Object();
    /**
     * Monitor for the audio thread's 10 ms polling waits while audio is ahead of video.
     */
    private final Object audioLock = new Object();
    /**
     * Every cross-thread change of status is made while holding this lock and followed by notify.
     * That notify wakes the status loop parked in waitForStatusChange.
     */
    private final Object statusLock = new Object();

    private volatile long videoTimestamp = 0L;           // 当前视频帧渲染到的时间戳，单位微秒
    /**
     * Video clock: now in microseconds minus the frame timestamp. Example: set to now0 - 1,000,000
     * at frame 1,000,000 µs; at now0 + 20,000 the "clock" reads 1,020,000, so frame 1,033,333 must
     * wait 13,333 µs.
     */
    private long syncOffset;                             // 系统时间与当前视频帧时间戳之间的偏移量，单位微秒
    private volatile long startTime = 0L;                // 本次预览的开始时间，单位微秒
    private volatile long playEndTime;                   // 本次预览的结束时间，单位微秒
    //模板数据
    private TemplateModel templateModel;
    private AudioConfigInfo audioConfig;                   // 音频配置信息

    private volatile long targetPosition;                // 要seek到的帧的时间戳，单位微秒
    /**
     * -1 means no seek is queued. finishSeek or resetPosition consumes a queued seek once the
     * current seek or update completes.
     */
    private volatile long pendingSeek = -1L;             // seek过程中新来的seek请求，seek完成后再响应，新请求会覆盖旧请求，单位微秒
    private StatusListener statusListener;

    /**
     * Chooses which fit method adjustViewport calls. The value is read on the video thread before
     * every frame, so changes apply on the next rendered frame.
     */
    private int scaleType = SCALE_TYPE_FIT_WIDTH;        // 画面填充模式
    /**
     * Both worker loops exit when this is false. It is set true in initPlayback before the threads
     * start, and cleared on error, EGL failure and release.
     */
    private boolean videoActive;                         // 音视频线程是否运行，false时线程退出循环
    private volatile boolean audioPlaying = false;       // 音频是否在播放
    /**
     * Muting drops samples but keeps polling the processor, so audio presentation time still
     * advances and the audio and video pacing stays intact.
     */
    private boolean mute = false;                         // 是否静音，true时丢弃音频数据，但播放过程仍要继续
    private int frameRate = 30;                           // 帧率
    private boolean looping = true;                      // 是否循环重播
    private boolean previewRunning;                       // 状态循环线程是否运行
    /**
     * Volatile so public methods can do a quick unlocked check before they take statusLock.
     */
    private volatile int status = STATUS_READY;          // 播放控制状态
    /**
     * Read by finishSeek: 1 goes to STATUS_PAUSE, anything else goes to STATUS_PLAYING. pauseVideo
     * and playVideo change it while a seek is still running.
     */
    private int seekPauseFlag = 0;                       // seek完成后进入的状态：1 暂停，0 播放
    private int seekType = SEEK_TYPE_NORMAL;             // seek方式

    private int videoWidth;                              // 模板的宽度
    private int videoHeight;                             // 模板的高度

    private OnSeekCompletionCallback seekCompletionCallback;
    /**
     * When true, onMeasure sizes the view to playWidth × playHeight instead of following the
     * parent's measure spec.
     */
    private boolean adjustVideoSize = false;

    //渲染线程 用来处理预览的渲染操作
    private final Runnable videoTask = new Runnable() {
        @Override
        public void run() {
            // Video thread body. It sets up EGL once, then runs the videoState machine until
            // videoActive is false, and always ends by releasing video resources. A failure in EGL
            // setup marks a fatal error and skips the loop entirely.
            Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
            try {
                // InputSurface is created and made current on this thread, because the EGL context
                // is bound to the thread that calls makeCurrent.
                if (!videoPrepared) {
                    inputSurface = new InputSurface(surface);
                    inputSurface.makeCurrent();
                    videoPrepared = true;
                }
            } catch (Exception e) {
                UnifyCodeLog.logError("TemplateVideoPreviewView", "video preview error : " + CommonUtil.stackTraceToString(e));
                // 视频预览播放发生了致命错误，无法继续播放
                errorCode = MSG_ERROR;
                reportItem.sceneCount = -20055;
                reportItem.errorMessage = CommonUtil.stackTraceToString(e);
                videoActive = false;
                synchronized (statusLock) {
                    status = STATUS_ERROR;
                    statusLock.notify();
                }
            }
            // Each pass runs one state step. Exceptions are caught per pass, so a failed frame can
            // lead to a retry instead of ending the thread.
            while (videoActive) {
                try {
                    switch (videoState) {
                        case VIDEO_STATE_PLAYING:
                            // 当前播放位置超过结束时间，则说明渲染结束
                            if (videoTimestamp > playEndTime) {
                                // Past playEndTime this thread stops rendering and waits for the
                                // audio thread to finish too. signalPlaybackComplete then moves
                                // status to STATUS_END.
                                videoState = VIDEO_STATE_WAITING;
                                continue;
                            }
                            // 渲染一帧画面
                            renderFrame();
                            break;
                        case VIDEO_STATE_PAUSE:
                            // Blocks until the status loop changes videoState and notifies.
                            // Afterwards syncOffset is rebased to the current frame, so the time
                            // spent paused is not treated as lag.
                            synchronized (videoTask) {
                                waitIfSameState(videoTask, videoState, VIDEO_STATE_PAUSE);
                            }
                            // 恢复后重设时钟
                            syncOffset = System.nanoTime() / 1000L - videoTimestamp;
                            break;
                        case VIDEO_STATE_SEEKING:
                            // The clock is rebased to the target first, so the rendered seek frame
                            // is paced from now. The processor seeks only when the timestamp
                            // actually differs, which saves a decoder seek when re-seeking to the
                            // same frame.
                            syncOffset = System.nanoTime() / 1000L - targetPosition;
                            if (videoTimestamp != targetPosition) {
                                videoTimestamp = targetPosition;
                                videoProcessor.seekTo(videoTimestamp);
                            }
                            // Renders and shows the frame at targetPosition. renderFrame then
                            // moves videoTimestamp past it, ready for playback to continue.
                            renderFrame();
                            videoState = VIDEO_STATE_SEEK_DONE;
                            break;
                        case VIDEO_STATE_SEEK_DONE:
                            // finishSeek and the wait share the videoTask monitor. wakeAllThreads
                            // also needs that monitor to notify, so the status loop's wake-up
                            // cannot arrive before this thread is waiting.
                            synchronized (videoTask) {
                                finishSeek(); //退出seeking 状态
                                waitIfSameState(videoTask, videoState, VIDEO_STATE_SEEK_DONE);// 等待用户状态改变
                            }
                            // Rebased again after the wait, because the seek frame may have been
                            // on screen for any length of time.
                            syncOffset = System.nanoTime() / 1000L - targetPosition;
                            break;
                        case VIDEO_STATE_WAITING:
                            // Same monitor pattern as the seek handshake. Whichever thread reaches
                            // its waiting state second triggers STATUS_END.
                            synchronized (videoTask) {
                                signalPlaybackComplete(); //修改status状态
                                waitIfSameState(videoTask, videoState, VIDEO_STATE_WAITING);// 等待用户状态改变
                            }
                            break;
                        case VIDEO_STATE_UPDATE:
                            // A data update rebuilds the processor with hardware decoding
                            // requested. It then parks in VIDEO_STATE_READY until the audio side
                            // is also ready.
                            videoProcessor.release();
                            createVideoProcessor(false);
                            videoState = VIDEO_STATE_READY;
                            break;
                        case VIDEO_STATE_READY:
                            // resetPosition acts only when audioState is also the ready value 6.
                            // It then picks the seek target and moves status to STATUS_SEEKING.
                            synchronized (videoTask) {
                                resetPosition(); //确定targetPosition 进入seek
                                waitIfSameState(videoTask, videoState, VIDEO_STATE_READY);// 等待用户状态改变
                            }
                            break;
                        case VIDEO_STATE_RETRY:
                            // A retry rebuilds the processor with soft decoding requested.
                            // createVideoProcessor may still turn that request down for large
                            // canvases or low device scores.
                            videoProcessor.release();
                            createVideoProcessor(true);
                            videoState = VIDEO_STATE_READY;
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    // When soft decoding is already in use, any failure is final. Otherwise the
                    // error code becomes sceneCount, and a retry is attempted when the config
                    // allows it and the code is neither -20045 nor -20001.
                    UnifyCodeLog.logError("TemplateVideoPreviewView", "video preview error : " + CommonUtil.stackTraceToString(e));
                    // reportItem.softDecode is set only by createVideoProcessor when it builds a
                    // soft-decoding processor. So a second failure after a retry always ends in
                    // STATUS_ERROR.
                    if (reportItem.softDecode) {
                        reportItem.softErrorCode = -30000;
                        reportItem.errorMessage = CommonUtil.stackTraceToString(e);
                        if (e instanceof TemplateProcessException) {
                            reportItem.softErrorCode = ((TemplateProcessException) e).getErrorCode();
                        }
                        errorCode = MSG_ERROR;
                        synchronized (statusLock) {
                            status = STATUS_ERROR;
                            statusLock.notify();
                        }
                    } else {
                        reportItem.sceneCount = -30000;
                        reportItem.errorMessage = CommonUtil.stackTraceToString(e);
                        errorCode = MSG_ERROR;
                        // Code -20001 switches the posted message to MSG_VIEW_ERROR, and the same
                        // code also rules out a retry below.
                        if (e instanceof TemplateProcessException) {
                            reportItem.sceneCount = ((TemplateProcessException) e).getErrorCode();
                            if (((TemplateProcessException) e).getErrorCode() == -20001) {
                                errorCode = MSG_VIEW_ERROR;
                            }
                        }
                        // 降级开关打开且错误码允许重试时，进入重试，否则报错
                        if (PeacockHornConfig.retryEnabled && reportItem.sceneCount != -20045 && reportItem.sceneCount != -20001) {
                            // This thread asks the status loop for a retry. It then waits until
                            // the loop sets VIDEO_STATE_RETRY and wakes it; the state check skips
                            // the wait if the loop got there first.
                            synchronized (statusLock) {
                                status = STATUS_RETRY;
                                statusLock.notify();
                            }
                            reportItem.softErrorCode = 201;
                            synchronized (videoTask) {
                                try {
                                    if (videoState != VIDEO_STATE_RETRY) {
                                        videoTask.wait();
                                    }
                                } catch (InterruptedException exception) {
                                    exception.printStackTrace();
                                }
                            }
                        } else {
                            synchronized (statusLock) {
                                status = STATUS_ERROR;
                                statusLock.notify();
                            }
                        }
                    }
                }
            }
            // Runs on every exit from the loop: release, error, or EGL setup failure.
            releaseVideo(); // 释放视频渲染线程
        }
    };

    /**
     * Chosen by whichever thread records the failure. The status loop sends it to previewHandler
     * when it reaches STATUS_ERROR.
     */
    private int errorCode = MSG_ERROR;                   // 发生错误时发给 previewHandler 的消息类型
    //音频线程
    private final Runnable audioTask = new Runnable() {
        @Override
        public void run() {
            // Audio thread body. It builds the AudioTrack and seeks the processor to startTime
            // once, then follows audioState until videoActive is false. Any exception ends audio
            // for good and marks a fatal error, with no retry.
            Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
            try {
                // createAudioTrack reads audioConfig, which initPlayback has already set before
                // this thread started.
                if (!audioPrepared) {
                    createAudioTrack();
                    audioProcessor.seek(startTime); //seek到startTime;
                    audioPrepared = true;
                }
                while (videoActive) {
                    switch (audioState) {
                        case AUDIO_STATE_PLAYING:
                            // audioPlaying makes play() run only after a pause or seek has stopped
                            // the track, not on every pass.
                            if (!audioPlaying) {
                                audioTrack.play();
                                audioPlaying = true;
                            }
                            // AudioTrack.write in stream mode blocks while the track buffer is
                            // full, and that blocking also limits how fast this loop runs.
                            pollAndWriteAudio(); //取音频数据，写入AudioTrack缓冲区进行播放
                            if (audioProcessor.getPresentationTimeUs() > playEndTime) //超过结束时间，切换AUDIO_STATE_WAITING
                            {
                                audioState = AUDIO_STATE_WAITING;
                            }
                            // Audio is held back whenever its presentation time is ahead of the
                            // rendered video timestamp, checking every 10 ms. The loop also exits
                            // as soon as audioState leaves PLAYING, so a pause or seek is not
                            // delayed.
                            while (audioProcessor.getPresentationTimeUs() > videoTimestamp && audioState == AUDIO_STATE_PLAYING) //音频超前于视频时每隔10ms检查一次
                            {
                                synchronized (audioLock) {
                                    try {
                                        audioLock.wait(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        case AUDIO_STATE_PAUSE:
                            // Pausing keeps the queued audio in the track, so playback resumes
                            // where it stopped.
                            audioTrack.pause();
                            audioPlaying = false;
                            synchronized (audioTask) {
                                waitIfSameState(audioTask, audioState, AUDIO_STATE_PAUSE);
                            }
                            break;
                        case AUDIO_STATE_SEEKING:
                            // flush drops audio queued for the old position. pause stops output,
                            // and one chunk is queued at the new position. audioPlaying=false
                            // makes the next PLAYING pass call play() again.
                            audioProcessor.seek(targetPosition); //seek到targetPosition;
                            audioTrack.flush(); //丢弃当前缓冲区的数据
                            audioTrack.pause();
                            audioPlaying = false;
                            pollAndWriteAudio();
                            audioState = AUDIO_STATE_SEEK_DONE;
                            break;
                        // Mirrors the video thread's handshake, using the audioTask monitor.
                        case AUDIO_STATE_SEEK_DONE:
                            synchronized (audioTask) {
                                finishSeek();
                                waitIfSameState(audioTask, audioState, AUDIO_STATE_SEEK_DONE);
                            }
                            break;
                        case AUDIO_STATE_WAITING:
                            synchronized (audioTask) {
                                signalPlaybackComplete();
                                waitIfSameState(audioTask, audioState, AUDIO_STATE_WAITING);
                            }
                            break;
                        // Rebuilds both the track and the processor from the new model. The new
                        // track is not started here; the seek that follows clears audioPlaying, so
                        // PLAYING starts it.
                        case AUDIO_STATE_UPDATE:
                            recreateAudioTrack();
                            // There is no AUDIO_STATE constant for 6. The audio thread and
                            // resetPosition use the literal 6 as the audio side's "ready for a new
                            // seek" state.
                            audioState = 6; // 等待重新seek，与 VIDEO_STATE_READY 取值相同
                            break;
                        // Parks until resetPosition, called from either thread once both are
                        // ready, sets a target and moves status to seeking.
                        case 6:
                            synchronized (audioTask) {
                                resetPosition(); //确定targetPosition 进入seek
                                waitIfSameState(audioTask, audioState, 6);// 等待用户状态改变
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                // Unlike the video thread, this path leaves videoActive alone. The status loop
                // clears it when it handles STATUS_ERROR.
                e.printStackTrace();
                UnifyCodeLog.logError("TemplateVideoPreviewView", "audio preview error : " + CommonUtil.stackTraceToString(e));
                // 音频预览播放发生了致命错误，无法继续播放
                errorCode = MSG_ERROR;
                reportItem.sceneCount = -30000;
                reportItem.errorMessage = CommonUtil.stackTraceToString(e);
                if (e instanceof TemplateProcessException) {
                    reportItem.sceneCount = ((TemplateProcessException) e).getErrorCode();
                    if (((TemplateProcessException) e).getErrorCode() == -20001) {
                        errorCode = MSG_VIEW_ERROR;
                    }
                }

                synchronized (statusLock) {
                    status = STATUS_ERROR;
                    statusLock.notify();
                }
            }
            // Runs on every exit path, including after an exception.
            releaseAudio(); // 释放音频播放资源
        }
    };


    public TemplateVideoPreviewView(Context context) {
        this(context, null);
    }

    public TemplateVideoPreviewView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemplateVideoPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view registers as its own listener, so surface availability drives the
        // STATUS_WAITING step of the status loop.
        setSurfaceTextureListener(this);
    }

    /**
     * 播放控制
     */

    private void alignFrameTime() {
        // Moves videoTimestamp to the time that FrameRateTimeUtil.nextFrameTime returns for a rate
        // of 30. The playEndTime check in the video loop relies on this value growing after each
        // frame.
        videoTimestamp = FrameRateTimeUtil.nextFrameTime(videoTimestamp, 30);
    }

    /**
     * notifySeekCompletion calls onSeekPosition on the handler thread with the target position in
     * milliseconds after both threads finish a seek.
     */
    public interface OnSeekCompletionCallback {
        /**
         * seek到某个帧的时间戳
         *
         * @param position
         * @return
         */
        boolean onSeekPosition(int position);

        /**
         * seek到到某段结束
         *
         * @return
         */
        boolean onSeekComplete();
    }

    /**
     * Interface definition of a listener interface to be invoked playing status changes.
     */
    public interface StatusListener {
        /**
         * Called when playback completes.
         */
        void onPlaybackComplete();

        /**
         * Called when the playing state changes.
         *
         * @param playing whether the video is playing.
         */
        void onPlayingChanged(boolean playing);

        /**
         * Called to update progress.
         *
         * @param progress
         * @param duration
         */
        void onProgress(int progress, int duration);

        /**
         * Called when an error occurs.
         */
        void onError(String msg);
    }

    /**
     * A seek or restart counts as playing when it will resume playback afterwards, which is when
     * seekPauseFlag is 0.
     */
    public boolean isPlaying() {
        return status == STATUS_PLAYING || (seekPauseFlag == 0 && (status == STATUS_SEEKING || status == STATUS_RESTART));
    }

    /**
     * During a seek, status is left alone. Only seekPauseFlag changes, so finishSeek lands in
     * STATUS_PAUSE instead of playing.
     */
    public void pauseVideo() {
        Log.debug(LOG_TAG, "pauseVideo : mStatus = " + status);
        CodeLogProxy.getInstance().logWarning(TemplateVideoPreviewView.class, "pauseVideo : mStatus = " + status);
        if (status != STATUS_PLAYING && status != STATUS_SEEKING) {
            return;
        }
        synchronized (statusLock) {
            if (status == STATUS_PLAYING) {
                status = STATUS_PAUSE;
            } else if (status == STATUS_SEEKING) {
                seekPauseFlag = 1;
            }
            statusLock.notify();
        }
    }

    /**
     * Requires setData to have been called first. Once status is STATUS_ERROR, nothing can be
     * played again.
     */
    public void playVideo() {
        Log.debug(LOG_TAG, "playVideo : mStatus = " + status);
        CodeLogProxy.getInstance().logWarning(TemplateVideoPreviewView.class, "playVideo : mStatus = " + status);
        if (templateModel == null || status == STATUS_ERROR) {
            return;
        }
        // Before the workers exist, any play request becomes STATUS_WAITING. The status loop then
        // waits for the surface and starts both threads.
        if (!videoActive) {
            // 音视频线程还没启动，等待准备开始播放
            synchronized (statusLock) {
                status = STATUS_WAITING;
                statusLock.notify();
                return;
            }
        }
        // Playing, waiting, update, restart and retry states ignore play requests, because
        // playback is already running or will resume by itself.
        if (status != STATUS_PAUSE && status != STATUS_READY && status != STATUS_SEEKING && status != STATUS_END) {
            return;
        }

        synchronized (statusLock) {
            if (status == STATUS_PAUSE) {
                status = STATUS_PLAYING;
            } else if (status == STATUS_END) {
                status = STATUS_RESTART;
            } else if (status == STATUS_READY) {
                status = STATUS_WAITING;
            } else if (status == STATUS_SEEKING) {
                seekPauseFlag = 0; // seek完成后进入播放
            }
            statusLock.notify();
        }
    }

    /**
     * Resets the range from the model, so a range set through setPlayRange is replaced by the
     * template's own start and duration.
     */
    public void restartVideo() {
        CodeLogProxy.getInstance().logWarning(TemplateVideoPreviewView.class, "restartVideo : mStatus = " + status);
        if (templateModel == null || status == STATUS_ERROR) {
            return;
        }
        // The model times are in milliseconds. For example, start 2000 and duration 5000 give
        // startTime 2,000,000 µs and playEndTime 7,000,000 µs.
        startTime = templateModel.getStartTime() * 1000L;
        playEndTime = startTime + templateModel.getDuration() * 1000L;
        synchronized (statusLock) {
            // While a seek or update is running, the restart is queued as a pending seek to
            // startTime instead of interrupting the current work.
            if (status == STATUS_SEEKING || status == STATUS_UPDATE) {
                seekPauseFlag = 0; // seek完成后进入播放
                seekType = SEEK_TYPE_NORMAL;
                // 如果在seek过程中传入了新seek，仅记录一下
                pendingSeek = startTime;
            } else {
                status = STATUS_RESTART;
                statusLock.notify();
            }
        }
    }

    /**
     * Only leaves STATUS_PAUSE. Unlike playVideo, it does not restart after the end or start
     * threads.
     */
    public void pauseResumeVideo() {

        Log.debug(LOG_TAG, "resumeVideo : mStatus = " + status);
        CodeLogProxy.getInstance().logWarning(TemplateVideoPreviewView.class, "resumeVideo : mStatus = " + status);
        if (status != STATUS_PAUSE) {
            return;
        }

        synchronized (statusLock) {
            if (status == STATUS_PAUSE) {
                status = STATUS_PLAYING;
            }
            statusLock.notify();
        }
    }

    /**
     * STATUS_RELEASE makes the status loop clear both run flags and wake the workers. Each worker
     * then releases its own resources on its own thread.
     */
    public void stopVideo() {
        CodeLogProxy.getInstance().logWarning(TemplateVideoPreviewView.class, "stopVideo : mStatus = " + status);
        if (templateModel == null || !previewRunning) {
            return;
        }
        synchronized (statusLock) {
            status = STATUS_RELEASE;
            statusLock.notify();
        }
    }

    /**
     * 获得当前播放的位置，单位毫秒
     *
     * @return
     */
    public int getCurrentPosition() {
        // Reports the next frame's timestamp, because renderFrame advances videoTimestamp right
        // after each frame is shown.
        return (int) (videoTimestamp / 1000);
    }

    /**
     * 跳转到指定位置
     *
     * @param millisecond
     */
    public void seekToMillis(long millisecond) {
        seekToWithMode(millisecond, 0);
    }

    /**
     * Takes milliseconds and stores a frame-aligned time in microseconds. When isPriority is
     * false, a seek arriving during another seek is dropped; when it is true, it is queued in
     * pendingSeek, where a newer request replaces an older one.
     */
    public void seekTo(long millisecond, int isPause, int seekType, boolean isPriority) {
        CodeLogProxy.getInstance().logWarning(TemplateVideoPreviewView.class, "seekTo : mStatus = " + status + " : millisecond = " + millisecond + " : seekType = " + seekType);
        if (!isPriority && status == STATUS_SEEKING) {
            return;
        }
        this.seekType = seekType;
        // seekType is already stored before this check, so even a rejected call changes the mode
        // used by the next fast-seek evaluation.
        if (status == STATUS_ERROR) {
            return;
        }
        synchronized (statusLock) {
            seekPauseFlag = isPause;
            if (status == STATUS_SEEKING || status == STATUS_UPDATE) {
                // 如果在seek过程中传入了新seek，仅记录一下
                pendingSeek = FrameRateTimeUtil.alignToFrameRate(millisecond * 1000, frameRate);
            } else {
                // Only the status loop acts on STATUS_SEEKING. It copies targetPosition into both
                // threads' seek states, and it may snap the target first when the seek type is
                // fast.
                targetPosition = FrameRateTimeUtil.alignToFrameRate(millisecond * 1000, frameRate);
                status = STATUS_SEEKING;
                statusLock.notify();
            }
        }
    }

    /**
     * 跳转到指定位置
     *
     * @param millisecond
     */
    public void seekToWithMode(long millisecond, int isPause) {
        seekToWithSeekType(millisecond, isPause, SEEK_TYPE_NORMAL);
    }

    /**
     * 跳转到指定位置
     *
     * @param millisecond
     */
    public void seekToWithSeekType(long millisecond, int isPause, int seekType) {
        // Every public seek helper goes through here with priority, so repeated seeks queue
        // instead of being lost.
        seekTo(millisecond, isPause, seekType, true);
    }

    /**
     * position is in milliseconds. The aligned start is used by initPlayback and by the audio
     * thread's first seek once threads start.
     */
    public void playFrom(int position) {
        startTime = FrameRateTimeUtil.alignToFrameRate(position * 1000L, frameRate);
        playVideo();
    }

    /**
     * Times are in milliseconds. Before playback starts, this sets the start and asks to play;
     * afterwards it sets the new end and seeks to the new start. playEndTime is then compared
     * against the video timestamp and the audio presentation time.
     */
    public void setPlayRange(int startTime, int endTime) {
        if (status == STATUS_READY) {
            playFrom(startTime);
            playEndTime = endTime * 1000L;
        } else {
            playEndTime = endTime * 1000L;
            long start = startTime;
            this.startTime = FrameRateTimeUtil.alignToFrameRate(1000L * start, frameRate);
            seekToMillis(start);
        }
    }

    /**
     * 跳转到指定片段
     *
     * @param position
     */
    public void seekToSegment(int position, int isPause) {
        // Clamps the index to the valid range: -3 becomes 0, and an index past the end becomes the
        // last segment. This requires templateModel to be set and to have at least one video
        // segment.
        position = Math.min(Math.max(0, position), templateModel.getVideoSegments().size() - 1);
        TemplateTrackSegment segment = templateModel.getVideoSegments().get(position);
        if (segment == null) {
            return;
        }
        // Segment start is in milliseconds, and seekToWithMode aligns it to the frame grid.
        long millisecond = segment.getStart();
        seekToWithMode(millisecond, isPause);
    }

    public void seekToSegmentIndex(int position) {
        seekToSegment(position, 0);
    }

    /**
     * 跳转到指定片段的最后一帧
     *
     * @param position 片段索引
     */
    public void seekToSegmentEnd(int position, int isPause) {
        // Same clamping and preconditions as seekToSegment.
        position = Math.min(Math.max(0, position), templateModel.getVideoSegments().size() - 1);
        TemplateTrackSegment segment = templateModel.getVideoSegments().get(position);
        if (segment == null) {
            return;
        }
        // Example: start 1000 and duration 2000 give 3000 ms. That becomes 3,000,000 µs,
        // previousFrameTime picks the frame before it at frameRate, and the result is converted
        // back to milliseconds for the seek.
        long millisecond = segment.getStart() + segment.getDuration();
        millisecond = FrameRateTimeUtil.previousFrameTime(millisecond * 1000, frameRate);
        seekToWithMode(millisecond / 1000, isPause);
    }

    public void setSeekCompletionCallback(OnSeekCompletionCallback callback) {
        seekCompletionCallback = callback;
    }

    /**
     * Replaces any earlier callback, so only the latest caller hears about seek completion.
     */
    public void seekWithCallback(long millisecond, int isPause, OnSeekCompletionCallback callback) {
        seekCompletionCallback = callback;
        seekToWithMode(millisecond, isPause);
    }

    /**
     * 数据操作
     */


    /**
     * 重设模版
     */
    public void setData(TemplateModel templateModel, String playDataPath) {
        // Starts the preview's status loop thread. It reads canvas size and the play range from
        // the model, but does not start playback; playVideo does that.
        if (templateModel == null) {
            return;
        }
        CodeLogProxy.getInstance().logWarning(TemplateVideoPreviewView.class, "setData : " + templateModel.toString());
        this.templateModel = templateModel;
        // TemplateRenderUtils.init runs before the materials check, so it runs even when the
        // method then reports missing access.
        TemplateRenderUtils.init(getContext());
        // If the materials cannot be read, MSG_NO_PERMISSION reports missing permission. The status
        // thread is then never started.
        if (!TemplateConstant.areMaterialsAccessible(getContext(), templateModel, playDataPath)) {
            previewHandler.sendEmptyMessage(MSG_NO_PERMISSION);
            return;
        }
        TemplateRenderUtils.setMaterialPath(playDataPath);
        videoWidth = this.templateModel.getCanvasWidth();
        videoHeight = this.templateModel.getCanvasHeight();
        // previewRunning must be true before the status loop thread starts, or its while loop
        // would exit at once.
        previewRunning = true;
        startTime = this.templateModel.getStartTime() * 1000L;
        playEndTime = startTime + this.templateModel.getDuration() * 1000L;
        // The loop starts in STATUS_READY and waits there for a play request.
        Jarvis.newThread("templater_preview", statusLoopTask).start();
    }

    /**
     * 更新数据
     * <p>
     * 更新数据优先级 大于 seekto
     *
     * @param templateModel
     */
    public void updateData(TemplateModel templateModel, String playDataPath) {
        // Falls back to setData when no model has been set yet. Otherwise it swaps the model and
        // asks for STATUS_UPDATE. During a seek, the update is deferred through pendingUpdate, and
        // finishSeek triggers it once both threads finish.
        if (templateModel == null || status == STATUS_ERROR || status == STATUS_RELEASE) {
            return;
        }
        if (this.templateModel != null) {
            if (!TemplateConstant.areMaterialsAccessible(getContext(), templateModel, playDataPath)) {
                previewHandler.sendEmptyMessage(MSG_NO_PERMISSION);
                return;
            }
            TemplateRenderUtils.setMaterialPath(playDataPath);
            this.templateModel = templateModel;
            // templateModel is already replaced here. The status loop reads the new model when it
            // handles STATUS_UPDATE through refreshStreamInfo.
            synchronized (statusLock) {
                if (status == STATUS_SEEKING) {
                    pendingUpdate = true;
                } else {
                    status = STATUS_UPDATE;
                }
                statusLock.notify();
            }
        } else {
            // 没有初始化过走 setData 流程
            setData(templateModel, playDataPath);
        }
    }


    /**
     * 视频滤镜
     */

    public void setBaseFilter(GPUImageFilter baseFilter) {
        // Can run on the UI thread before playback. The render unit then takes videoWidth and
        // videoHeight as they are at that moment, which can be zero before setData.
        if (renderUnit == null) {
            renderUnit = new PreviewTextureRenderUnit(videoWidth, videoHeight, true);
        }
        renderUnit.setBaseFilter(baseFilter);
    }

    public void setPreviewFilter(GPUImageFilter previewFilter) {
        if (renderUnit == null) {
            renderUnit = new PreviewTextureRenderUnit(videoWidth, videoHeight, true);
        }
        renderUnit.setPreviewFilter(previewFilter);
    }

    /**
     * 对外的音量控制接口
     */
    public void setAudioAttachTrackVolume(float volume) {
        // Both volume setters do nothing until initPlayback has built the audio processor, so
        // calls made before playback starts are not kept.
        if (audioProcessor != null) {
            audioProcessor.setSecondaryVolume(volume);
        }
    }

    public void setAudioTrackVolume(float volume) {
        if (audioProcessor != null) {
            audioProcessor.setPrimaryVolume(volume);
        }
    }


    /**
     * Applied per sample in writeAudioData, on top of whatever gain the audio processor applies.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }


    /**
     * Takes effect on the next rendered frame, because processVideoFrame calls adjustViewport
     * every frame.
     */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setAdjustVideoSize(boolean isAdjust) {
        this.adjustVideoSize = isAdjust;
    }

    public void setPreviewReporter(ITemplatePreviewReporter reporter) {
        previewReporter = reporter;
    }

    public int getPlayWidth() {
        return playWidth;
    }

    public int getPlayHeight() {
        return playHeight;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }


    /**
     * Compares aspect ratios by cross-multiplying, which avoids division: videoWidth × viewHeight
     * > videoHeight × viewWidth means the canvas is wider than the view. Each fit method stores
     * the result in playWidth and playHeight and sets the GL viewport.
     */
    private void adjustViewport() {
        // 模板里面的画布 和view的尺寸对齐，展示预览结果
        switch (scaleType) {
            case SCALE_TYPE_FIT_WIDTH:
                // Example: canvas 720×1280 in a 1080×1800 view gives 720×1800 = 1,296,000, which
                // is below 1280×1080 = 1,382,400. So fitCenterHorizontal runs, drawing 1012×1800
                // offset 34 px from the left.
                if (videoWidth * getMeasuredHeight() > videoHeight * getMeasuredWidth()) {
                    fitCenterVertical();
                } else {
                    fitCenterHorizontal();
                }
                break;
            case SCALE_TYPE_DEFAULT:
                // SCALE_TYPE_DEFAULT picks the opposite branch from FIT_WIDTH, so the canvas
                // overflows the view on one side instead of leaving bars.
                if (videoWidth * getMeasuredHeight() > videoHeight * getMeasuredWidth()) {
                    fitCenterHorizontal();
                } else {
                    fitCenterVertical();
                }
                break;
            case SCALE_TYPE_FIT_HEIGHT:
                fitCenterVertical();
                break;
            case SCALE_TYPE_CENTER_HORIZONTAL:
                fitCenterHorizontal();
                break;
            case SCALE_TYPE_CENTER_VERTICAL:
                fitTopLeft();
                break;
            default:
                fitCenterVertical();
                break;
        }
    }

    /**
     * Fills the view's height and derives the width from the canvas ratio, then centres it
     * horizontally. Integer division truncates, so 1800×720/1280 becomes 1012. videoHeight of zero
     * throws ArithmeticException.
     */
    private void fitCenterHorizontal() {
        int width = getHeight() * videoWidth / videoHeight;
        int height = getHeight();
        playWidth = width;
        playHeight = height;
        GLES20.glViewport((getMeasuredWidth() - width) / 2, 0, width, height);
    }

    /**
     * Same size as fitCenterVertical but anchored at the GL origin (0,0) with no centring offset.
     */
    private void fitTopLeft() {
        int width = getMeasuredWidth();
        int height = getMeasuredWidth() * videoHeight / videoWidth;
        playWidth = width;
        playHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Fills the measured width and derives the height from the canvas ratio, then centres it
     * vertically. videoWidth of zero throws ArithmeticException.
     */
    private void fitCenterVertical() {
        int width = getMeasuredWidth();
        int height = getMeasuredWidth() * videoHeight / videoWidth;
        playWidth = width;
        playHeight = height;
        GLES20.glViewport(0, (getMeasuredHeight() - height) / 2, width, height);
    }

    /**
     * Before any viewport has been computed, playWidth or playHeight is zero, so normal measuring
     * applies even when adjustVideoSize is on.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adjustVideoSize && playHeight != 0 && playWidth != 0) {
            setMeasuredDimension(playWidth, playHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 音频播放
     */
    private void writeAudioData(AudioData data) {
        // Runs on the audio thread for each polled chunk. The buffer is cleared in both paths, so
        // the processor can reuse it.
        if (mute) {
            // mute 状态，只清除buffer数据，线程的时钟照旧往前
            data.samples.clear();
            return;
        }
        // Copies exactly limit samples starting at index 0, whatever the buffer's current position
        // is.
        int limit = data.samples.limit();
        short[] buf = new short[limit];
        data.samples.position(0);
        data.samples.get(buf, 0, limit);
        data.samples.clear();

        // Scaling truncates toward zero when cast back to short: a sample of 3 at volume 0.5
        // becomes 1.
        for (int i = 0; i < limit; i++) {
            buf[i] = (short) (buf[i] * volume);
        }
        // 写入 AudioTrack 的缓冲区进行播放
        audioTrack.write(buf, 0, limit);
    }

    /**
     * Stores task information in the same report item that the status loop sends to
     * previewReporter when it exits.
     */
    public void addReportEvent(String eventName, int eventCode, String msg) {
        reportItem.setTaskInfo(eventName, eventCode, msg);
    }

    /**
     * 播放控制状态循环
     */
    private final Runnable statusLoopTask = new Runnable() {
        @Override
        public void run() {
            // Status loop body. Each pass handles the current status and usually parks in
            // waitForStatusChange until another thread changes status and notifies statusLock.
            // When previewRunning goes false, the loop records its run time and sends reportItem
            // to previewReporter.
            long runStartTime = System.currentTimeMillis();
            reportItem.sceneCount = 200;
            // Steps that set status themselves (END with looping, WAITING, RESTART) skip the wait,
            // so the next pass handles the new status straight away.
            while (previewRunning) {
                switch (status) {
                    // Returns after clearing previewRunning, so this is the loop's last pass.
                    case STATUS_RELEASE:
                        Log.debug(LOG_TAG, "mPreviewTask run : STATUS_RELEASE");
                        releasePreview(); //通知线程释放资源
                        break;
                    case STATUS_READY:
                        // 初始状态，等待 play 事件
                        Log.debug(LOG_TAG, "mPreviewTask run : STATUS_READY");
                        waitForStatusChange(STATUS_READY);
                        break;
                    case STATUS_END:
                        // 视频播放结束
                        Log.debug(LOG_TAG, "mPreviewTask run : STATUS_END");
                        // With looping on, playback end turns into a restart, which is a seek back
                        // to startTime. With looping off, both workers are paused and the loop
                        // waits for a new request such as playVideo.
                        if (looping) {
                            status = STATUS_RESTART;
                        } else {
                            audioState = AUDIO_STATE_PAUSE;
                            videoState = VIDEO_STATE_PAUSE;
                            wakeAllThreads();
                            if (statusListener != null) {
                                statusListener.onPlayingChanged(false);
                            }
                            waitForStatusChange(STATUS_END);
                        }
                        break;
                    case STATUS_WAITING:
                        // 等待 surface 准备好
                        Log.debug(LOG_TAG, "mPreviewTask run : STATUS_WAITING");
                        // Loops, because a single wait can wake for an unrelated notify.
                        // onSurfaceTextureAvailable notifies once the surface exists.
                        while (surface == null) {
                            waitForStatusChange(STATUS_WAITING);
                        }
                        startThreads();
                        break;
                    case STATUS_SEEKING:
                        // Start of the seek timing that finishSeek adds to the report, as loop
                        // time for restarts and as stall time otherwise.
                        seekStartTime = System.currentTimeMillis();
                        Log.debug(LOG_TAG, "mPreviewTask run : STATUS_SEEKING");
                        audioState = AUDIO_STATE_SEEKING;
                        videoState = VIDEO_STATE_SEEKING;
                        // findFrameTime takes and returns milliseconds: for example 1,500,000 µs
                        // is passed as 1500, and the result is multiplied back to microseconds and
                        // aligned to frameRate.
                        if (seekType == SEEK_TYPE_FAST && targetPosition > 0) {
                            targetPosition = FrameRateTimeUtil.findFrameTime(templateModel.getVideoSegments(), targetPosition / 1000);
                            targetPosition = FrameRateTimeUtil.alignToFrameRate(targetPosition * 1000, frameRate);
                        }
                        wakeAllThreads();
                        waitForStatusChange(STATUS_SEEKING); // wait直到进入下一个状态
                        break;
                    case STATUS_PAUSE:
                        Log.debug(LOG_TAG, "mPreviewTask run : STATUS_PAUSE");

                        audioState = AUDIO_STATE_PAUSE;
                        videoState = VIDEO_STATE_PAUSE;
                        // Worker states are set before the wake-up, so each thread's
                        // waitIfSameState check or switch sees the new state.
                        wakeAllThreads();  //唤醒两条线程
                        if (statusListener != null) {
                            statusListener.onPlayingChanged(false);
                        }
                        waitForStatusChange(STATUS_PAUSE);
                        break;
                    case STATUS_PLAYING:
                        Log.debug(LOG_TAG, "mPreviewTask run : STATUS_PLAYING");

                        audioState = AUDIO_STATE_PLAYING;
                        videoState = VIDEO_STATE_PLAYING;
                        wakeAllThreads();
                        if (statusListener != null) {
                            statusListener.onPlayingChanged(true);
                        }
                        waitForStatusChange(STATUS_PLAYING);
                        break;
                    case STATUS_RESTART:

                        Log.debug(LOG_TAG, "mPreviewTask run : STATUS_RESTART");
                        // A restart always resumes playing. It resets the flags that a seek in
                        // progress may have changed, then goes through the normal seek path to
                        // startTime.
                        seekPauseFlag = 0; // seek完成后进入播放
                        seekType = SEEK_TYPE_NORMAL;
                        // seek 到开始时间
                        targetPosition = startTime;
                        // Set without notify because this thread is the one that handles it on its
                        // next pass.
                        status = STATUS_SEEKING;
                        restartPending = true;
                        break;
                    case STATUS_RETRY:
                        Log.debug(LOG_TAG, "mPreviewTask run : STATUS_RETRY");
                        // The retry reloads size, audio config and play range from the current
                        // model before both workers rebuild. Audio is fully rebuilt too, even
                        // though only video failed.
                        refreshStreamInfo();
                        audioState = AUDIO_STATE_UPDATE;
                        videoState = VIDEO_STATE_RETRY;
                        wakeAllThreads();
                        waitForStatusChange(STATUS_RETRY);
                        break;
                    case STATUS_UPDATE:
                        // 数据更新中
                        Log.debug(LOG_TAG, "mPreviewTask run : STATUS_UPDATE");
                        // 更新画面尺寸
                        refreshStreamInfo();
                        // Both workers rebuild for the new model and then meet in resetPosition,
                        // which starts a seek to startTime or to a pending seek.
                        audioState = AUDIO_STATE_UPDATE;
                        videoState = VIDEO_STATE_UPDATE;
                        wakeAllThreads();
                        waitForStatusChange(STATUS_UPDATE);
                        break;
                    // Clearing videoActive ends both worker loops and lets them release their
                    // resources. The loop then reports the error and stays parked until something
                    // like stopVideo changes status.
                    case STATUS_ERROR:
                        Log.debug(LOG_TAG, "mPreviewTask run : STATUS_ERROR");
                        // 停止音视频线程
                        videoActive = false;
                        previewHandler.sendEmptyMessage(errorCode); // 在ui线程中通知错误
                        waitForStatusChange(STATUS_ERROR);
                        break;
                    default:
                        break;
                }
            }
            // The cast happens before division, so this is elapsed milliseconds divided down to
            // whole seconds; 2,500 ms gives 2.
            reportItem.waitTime = (int) (System.currentTimeMillis() - runStartTime) / 1000;
            if (previewReporter != null) {
                previewReporter.report(reportItem);
            }
        }
    };


    // 音视频都 seek 完成后，将状态切换为播放或暂停
    private synchronized void finishSeek() {
        // Both workers call this, and the method is synchronized on the view, so the checks run
        // one at a time. Only the second arrival sees both SEEK_DONE states and moves status on.
        if (videoState == VIDEO_STATE_SEEK_DONE && audioState == AUDIO_STATE_SEEK_DONE) {
            synchronized (statusLock) {
                // seekStartTime stays -1 until the first STATUS_SEEKING pass sets it, so no seek
                // time is reported before then.
                if (seekStartTime != -1) {
                    if (restartPending) {
                        reportItem.addLoopTime(System.currentTimeMillis() - seekStartTime);
                    } else {
                        reportItem.addStallTime(System.currentTimeMillis() - seekStartTime);
                    }
                    restartPending = false;
                }
                // targetPosition is converted to milliseconds for the callback, which
                // notifySeekCompletion receives on the handler thread.
                Message message = new Message();
                message.what = MSG_SEEK_COMPLETION;
                message.obj = (int) (targetPosition / 1000); //单位ms
                previewHandler.sendMessage(message);
                // A deferred update beats both the pause/play choice and any pending seek.
                // resetPosition later consumes pendingSeek after the rebuild.
                if (pendingUpdate) {
                    pendingUpdate = false;
                    status = STATUS_UPDATE;
                    statusLock.notify();
                    return;
                }
                // The pause/play choice is overwritten when a seek is queued. seekPauseFlag stays
                // as it is, so the queued seek ends the same way.
                if (seekPauseFlag == 1) {
                    status = STATUS_PAUSE;
                } else {
                    status = STATUS_PLAYING;
                }
                // A queued seek starts right away, and the newest request wins, so a burst of
                // seeks processes at most the first one and the last one.
                if (pendingSeek != -1) {
                    //直接进入下一个seek流程
                    targetPosition = pendingSeek;
                    pendingSeek = -1;
                    status = STATUS_SEEKING;
                }
                statusLock.notify();
            }
        }
    }

    // 数据更新后，确定 seek 的目标位置并进入 seek
    private synchronized void resetPosition() {
        // Both workers call this after a rebuild, and only the second one through acts. With no
        // queued seek, the target is startTime.
        if (videoState == VIDEO_STATE_READY && audioState == 6) {
            synchronized (statusLock) {
                if (pendingSeek != -1) {
                    //直接进入下一个seek流程
                    targetPosition = pendingSeek;
                    pendingSeek = -1;
                } else {
                    targetPosition = startTime;
                }
                status = STATUS_SEEKING;
                statusLock.notify();
            }
        }
    }

    // 音视频都播放到结尾时，切换为播放结束状态
    private synchronized void signalPlaybackComplete() {
        // Only the second worker to reach its waiting state switches status to STATUS_END and
        // posts MSG_COMPLETION.
        if (videoState == VIDEO_STATE_WAITING && audioState == AUDIO_STATE_WAITING) {
            synchronized (statusLock) {
                status = STATUS_END;
                previewHandler.sendEmptyMessage(MSG_COMPLETION); //ui主线程回调notifyPlaybackComplete
                statusLock.notify();
            }
        }
    }

    // 更新音视频文件内容信息、属性信息
    private void refreshStreamInfo() {
        // Runs on the status loop thread before the workers rebuild, so they build with the new
        // canvas size and audio config.
        videoWidth = templateModel.getCanvasWidth();
        videoHeight = templateModel.getCanvasHeight();
        audioConfig = TemplateAudioUtils.getTemplateAudioConfig(templateModel, 3);
        startTime = templateModel.getStartTime() * 1000L;
        playEndTime = startTime + templateModel.getDuration() * 1000L;
        // The timestamp goes back to startTime, so playback after an update or retry restarts from
        // the beginning of the range unless a pending seek exists.
        videoTimestamp = startTime;
        syncOffset = System.nanoTime() / 1000L - videoTimestamp; //重设syncOffset
    }

    /**
     * Set when STATUS_RESTART starts a seek, and cleared in finishSeek after the seek time has
     * been recorded.
     */
    private boolean restartPending = false; // 当前 seek 是否由循环重播触发
    /**
     * -1 until the first seek starts; after that it holds the start time of the latest seek in
     * milliseconds.
     */
    private long seekStartTime = -1;

    // 当 status 仍为期望状态时等待状态变化
    private void waitForStatusChange(int expectedStatus) {
        // Checks and waits under the same lock that writers hold while changing status, so a
        // change made just before the check is never missed. Only one wait is done per call.
        synchronized (statusLock) {
            try {
                if (status == expectedStatus) {
                    statusLock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 状态未改变时等待唤醒，线程已停止时直接返回
    private void waitIfSameState(Object sync, int currState, int observeState) {
        // currState is a snapshot the caller took inside this monitor. Because wakeAllThreads must
        // take the same monitor to notify, a state change plus its notify cannot slip between this
        // check and the wait.
        synchronized (sync) {
            // Returns at once after release or error, so no worker parks once the loops are meant
            // to end.
            if (!videoActive) {
                return;
            }
            if (currState == observeState) {
                try {
                    sync.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void recreateAudioTrack() {
        // Config is reread from the current model. The buffer is the smallest size AudioTrack
        // accepts for that rate, channel layout and sample width.
        audioConfig = TemplateAudioUtils.getTemplateAudioConfig(templateModel, 3);
        int dst = AudioTrack.getMinBufferSize(audioConfig.sampleRate, audioConfig.channelCount == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO, audioConfig.bitWidth == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
        // The old track is flushed, stopped and released before the new one is created, so two
        // tracks never exist at once.
        audioTrack.flush();
        audioTrack.stop();
        audioTrack.release();
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioConfig.sampleRate, audioConfig.channelCount == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO, audioConfig.bitWidth == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT, dst, AudioTrack.MODE_STREAM);
        // The processor is rebuilt from the new model's audio segments, and its position is reset
        // by the seek that follows.
        audioProcessor.release();
        audioProcessor = new AudioProcessor(templateModel.getAudioSegments(), templateModel.getAudioOverlaySegments());
        audioProcessor.setConfigInfo(audioConfig);
    }


    // 唤醒音频线程和视频线程
    private void wakeAllThreads() {
        // Both tasks act as their own wait monitors, so notify must be called while holding each
        // task object.
        synchronized (audioTask) {
            audioTask.notify();
        }
        synchronized (videoTask) {
            videoTask.notify();
        }
    }

    private void startThreads() {
        // Status goes straight to playing without notify. This runs on the status loop thread,
        // whose next pass sets both worker states and tells the listener that playback started.
        status = STATUS_PLAYING;
        // Processors must exist before the threads start, because both threads use them right
        // away.
        initPlayback();
        videoState = VIDEO_STATE_PLAYING;
        audioState = AUDIO_STATE_PLAYING;
        // The audio thread starts first, but nothing relies on the start order: audio waits in its
        // pacing loop until video frames advance videoTimestamp.
        Jarvis.newThread("preivew_thread : audio", audioTask).start();
        Jarvis.newThread("preivew_thread : video", videoTask).start();
    }

    /**
     * Message codes for previewHandler. The error codes are also stored in errorCode, to be posted
     * when the status loop reaches STATUS_ERROR.
     */
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_ERROR = 1;
    private static final int MSG_VIEW_ERROR = 2;
    private static final int MSG_COMPLETION = 3;
    private static final int MSG_SEEK_COMPLETION = 4;
    private static final int MSG_NO_PERMISSION = 5;

    /**
     * Runs on the handler thread. currentPosition is in milliseconds; the duration comes straight
     * from videoProcessor.
     */
    private void notifyProgress(int currentPosition) {
        if (statusListener != null) {
            statusListener.onProgress(currentPosition, videoProcessor.getDuration());
        }
    }

    private void notifyPlaybackComplete() {
        if (statusListener != null) {
            statusListener.onPlaybackComplete();
        }
    }

    private void notifySeekCompletion(int position) {
        if (seekCompletionCallback != null) {
            seekCompletionCallback.onSeekPosition(position);
        }
    }

    private void notifyError(String errorMsg) {
        if (statusListener != null) {
            statusListener.onError(errorMsg);
        }
    }


    private void initPlayback() {
        // Runs on the status loop thread inside startThreads, with templateModel already set by
        // setData.
        videoWidth = templateModel.getCanvasWidth();
        videoHeight = templateModel.getCanvasHeight();
        createVideoProcessor(false);
        audioConfig = TemplateAudioUtils.getTemplateAudioConfig(templateModel, 3);
        audioProcessor = new AudioProcessor(templateModel.getAudioSegments(), templateModel.getAudioOverlaySegments());
        audioProcessor.setConfigInfo(audioConfig);
        reportItem.reset();
        reportItem.fillFromModel(templateModel, getContext());
        //初始化参数
        videoActive = true;
        // The clock starts at startTime, so the first frame is paced relative to when playback
        // starts.
        videoTimestamp = startTime;
        syncOffset = System.nanoTime() / 1000L - videoTimestamp; //设置系统时间到videoTimestamp 的偏移
        // Reset so syncFrameTime records first-frame timing again for this run.
        firstFrame = true;
    }

    private boolean firstFrame = true;
    /**
     * Collects timing and error details for the whole preview run. It is reset and filled from the
     * model in initPlayback and sent to previewReporter when the status loop ends.
     */
    private TemplatePreviewReportItem reportItem = new TemplatePreviewReportItem(); //状态数据
    private ITemplatePreviewReporter previewReporter;

    /**
     * Set by updateData during a seek, and consumed by finishSeek, which then switches to
     * STATUS_UPDATE.
     */
    private boolean pendingUpdate = false;

    /**
     * Builds the video processor for the current model. A soft-decode request is turned down, with
     * the reason recorded, when the smaller canvas side exceeds the configured limit or the device
     * score is non-zero and below the minimum. Debuggable apps with IS_DEBUG always soft decode.
     */
    private void createVideoProcessor(boolean sowDecode) {
        if (sowDecode) {
            // Example: a 1080×1920 canvas has a smaller side of 1080; if that exceeds
            // softDecodeMaxSize, the processor falls back to hardware decoding and softErrorCode
            // becomes 202.
            if (Math.min(videoWidth, videoHeight) > PeacockHornConfig.softDecodeMaxSize) {
                reportItem.softErrorCode = 202;
                sowDecode = false;
            }
            int decodeLevel = VideoUtils.getDeviceScore(getContext());
            // A score of 0 is exempt from the device-level check, so such devices keep soft
            // decoding.
            if (decodeLevel < PeacockHornConfig.softDecodeMinDeviceLevel && decodeLevel != 0) {
                reportItem.softErrorCode = 203;
                sowDecode = false;
            }
            CodeLogProxy.getInstance().logWarning(TemplateVideoPreviewView.class, "createSoftVideoProcessor :size =" + videoWidth + " - " + videoHeight + " : deviceLevel = " + decodeLevel);
        }
        // Applies after the checks above, so it can force soft decoding even when they turned it
        // down.
        if (TemplateConstant.IS_DEBUG) {
            ApplicationInfo info = getContext().getApplicationInfo();
            int flags = info.flags;                //获得该应用程序的标识
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {  //是否是Debug版本
                sowDecode = true;
            }
        }
        // The total duration passed is duration plus start time, both in the model's millisecond
        // units.
        videoProcessor = new VideoProcessor.VideoProcessorBuilder().setSize(videoWidth, videoHeight).setTotalDuration(templateModel.getDuration() + templateModel.getStartTime()).setVideoSegments(templateModel.getVideoSegments()).setEffectSegments(templateModel.getEffectSegments()).setStickerSegments(templateModel.getStickerSegments()).setVideoOverlaySegments(templateModel.getVideoOverlaySegments()).setTextureEffectSegments(templateModel.getTextureEffectSegments()).setSoftDecode(sowDecode).build();

        // Once soft decoding is in use, the video thread's error handler treats the next failure
        // as final.
        if (sowDecode) {
            reportItem.softDecode = true;
            reportItem.softErrorCode = 200;
        }
    }

    /**
     * The first viewport covers the canvas size for the processor's rendering. processVideoFrame
     * then resets the viewport for the on-screen view before drawing.
     */
    private void renderFrame() {
        //处理video track segment 以及其它track segment，渲染合成出frameBuffer
        GLES20.glViewport(0, 0, videoWidth, videoHeight);
        // Composes the frame at the current timestamp. Its output texture is then drawn to the
        // view by processVideoFrame.
        videoProcessor.processFrame(videoTimestamp);
        processVideoFrame(videoProcessor.getOutputTextureId());
        // The timestamp advances only after the frame is shown, so progress messages and
        // getCurrentPosition carry the time of the next frame.
        alignFrameTime();
    }


    private void renderTexture(int texture) {
        // Lazy creation on the video thread, which owns the GL context, when no filter setter has
        // created the render unit already.
        if (renderUnit == null) {
            renderUnit = new PreviewTextureRenderUnit(videoWidth, videoHeight, true);
        }
        renderUnit.render(texture);
    }


    private void createAudioTrack() {
        // A missing config falls back to a default AudioConfigInfo, so the track can still be
        // created.
        if (audioConfig == null) {
            audioConfig = new AudioConfigInfo();
        }
        // Channel count 2 maps to stereo and any other value to mono; a bit width of 16 maps to
        // 16-bit PCM and any other value to 8-bit. The track streams with the minimum buffer size.
        int dst = AudioTrack.getMinBufferSize(audioConfig.sampleRate, audioConfig.channelCount == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO, audioConfig.bitWidth == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioConfig.sampleRate, audioConfig.channelCount == 2 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO, audioConfig.bitWidth == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT, dst, AudioTrack.MODE_STREAM);
    }

    private void pollAndWriteAudio() {
        // A null chunk writes nothing. The pacing check in the audio loop still runs on the
        // processor's current presentation time.
        AudioData data = audioProcessor.nextAudioData();
        if (data != null) {
            writeAudioData(data);
        }
    }

    /**
     * Waits until the clock reaches the frame time, sets the on-screen viewport, draws the texture
     * and swaps it to the Surface with a presentation time. It then posts the frame time in
     * milliseconds as progress.
     */
    private void processVideoFrame(int textureID) {
        if (Log.isEnabled()) {
            Log.debug(LOG_TAG, "runVideoPipe : handleTexture = " + videoTimestamp + " ：await" + (videoTimestamp - (System.nanoTime() / 1000L - syncOffset)));
        }

        // 等待实际时钟到下一帧画面
        syncOffset = syncFrameTime(frameLock, syncOffset, videoTimestamp);

        // 修改渲染view大小
        adjustViewport();

        // 正常渲染画面的流程
        renderTexture(textureID);
        // InputSurface takes nanoseconds here, hence microseconds × 1000.
        inputSurface.setPresentationTime(videoTimestamp * 1000L); //设置帧显示时间
        inputSurface.swapBuffers(); // 完成surface的swapbuffer动作

        // Message.obtain reuses pooled messages, so posting progress for every frame avoids a new
        // allocation each time.
        Message responseMsg = Message.obtain();
        responseMsg.what = MSG_PROGRESS;
        responseMsg.obj = (int) (videoTimestamp / 1000);
        previewHandler.sendMessage(responseMsg);
    }


    // 对齐系统时间：渲染过快时等待到帧时间，渲染过慢时重设时钟偏移
    private long syncFrameTime(Object sync, long lastFrameTime, long renderTimestamp) {
        // Returns the clock offset to use from now on. A non-positive offset is not treated as a
        // clock; the current time is returned instead.
        if (lastFrameTime > 0) {
            // Worked case: renderTimestamp 1,033,333 with now - offset = 1,020,000 gives waitTime
            // 13,333 µs, which is 13 ms plus 333,000 ns in the wait below.
            long waitTime = renderTimestamp - (System.nanoTime() / 1000L - lastFrameTime);
            if (waitTime > 0) {
                // A frame that arrives early counts as a first-frame delay of zero.
                if (firstFrame) {
                    reportItem.firstFrameTime = 0;
                    firstFrame = false;
                }
                synchronized (sync) {
                    try {
                        // The timed wait on frameLock acts as a precise sleep, because nothing
                        // notifies that lock.
                        sync.wait(waitTime / 1000L, (int) (waitTime % 1000L * 1000L));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 解码速度过慢，重置时钟，不丢弃画面
                lastFrameTime = System.nanoTime() / 1000L - renderTimestamp;
                // A late frame is shown anyway, and the clock is rebased so it counts as on time.
                // The lateness in milliseconds is recorded as the first-frame delay or, during
                // normal playback, as a video stall.
                if (firstFrame) {
                    reportItem.firstFrameTime = Math.abs(waitTime / 1000L);
                    firstFrame = false;
                } else if (status == STATUS_PLAYING) {
                    reportItem.addVideoFrameTime(Math.abs(waitTime / 1000L));
                }
            }
            return lastFrameTime;
        }
        // Also reached on the first call with no usable offset; the current time becomes the new
        // offset.
        return System.nanoTime() / 1000L;
    }

    private void releaseAudio() {
        CodeLogProxy.getInstance().logWarning(TemplateVideoPreviewView.class, "releaseAudio");
        // audioPrepared is cleared first, so a later audio thread rebuilds the track even if the
        // release calls below throw.
        try {
            audioPrepared = false;
            audioTrack.stop();
            audioTrack.release();
            audioProcessor.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets flags and wakes both threads. Each worker frees its own resources on its own
     * thread when its loop exits.
     */
    private void releasePreview() {
        CodeLogProxy.getInstance().logWarning(TemplateVideoPreviewView.class, "releasePreview : mStatus = " + status);
        videoActive = false;
        previewRunning = false;
        wakeAllThreads();
    }

    /**
     * Releases the Surface and SurfaceTexture, which the view keeps because
     * onSurfaceTextureDestroyed returns false, then the processor, render unit and EGL surface.
     * The render unit is cleared so the next run creates a new one.
     */
    private void releaseVideo() {
        CodeLogProxy.getInstance().logWarning(TemplateVideoPreviewView.class, "releaseVideo");
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
        // videoPrepared is cleared before the release calls, so the next video thread sets up EGL
        // again even if one of them throws.
        try {
            videoPrepared = false;
            videoProcessor.release();
            if (renderUnit != null) {
                renderUnit.release();
                renderUnit = null;
            }
            inputSurface.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 使用handler，把回调切换到主线程
    private final PreviewHandler previewHandler = new PreviewHandler(this);

    /**
     * Holds the view weakly so queued messages do not keep a detached view alive. Created in a
     * field initializer with the no-argument Handler constructor, it uses the Looper of the thread
     * that builds the view.
     */
    private static final class PreviewHandler extends Handler {
        private WeakReference<TemplateVideoPreviewView> templateViewWeakReference;

        PreviewHandler(TemplateVideoPreviewView view) {
            templateViewWeakReference = new WeakReference<TemplateVideoPreviewView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the view has been collected are dropped.
            TemplateVideoPreviewView view = templateViewWeakReference.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PROGRESS:
                    view.notifyProgress((int) msg.obj);
                    break;
                case MSG_ERROR:
                    view.notifyError("视频播放出错，建议重启app再查看");
                    break;
                case MSG_VIEW_ERROR:
                    view.notifyError("本地素材已丢失，请重新编辑");
                    break;
                case MSG_NO_PERMISSION:
                    view.notifyError("没有存储权限，请赋予权限后再查看");
                    break;
                case MSG_COMPLETION:
                    view.notifyPlaybackComplete();
                    break;
                case MSG_SEEK_COMPLETION:
                    view.notifySeekCompletion((int) msg.obj);
                    break;
            }
        }
    }

    /**
     * 系统回调
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // On the first attach, the texture and a Surface for it are stored, and a status loop
        // waiting in STATUS_WAITING is woken to start the workers.
        if (this.surface == null || surfaceTexture == null) {
            surfaceTexture = surface;
            this.surface = new Surface(surface);
            Log.debug(LOG_TAG, "onSurfaceTextureAvailable mStatus = STATUS_START");
            synchronized (statusLock) {
                if (status == STATUS_WAITING) {
                    statusLock.notify(); //通知statusLoopTask 线程再次执行
                }
            }
        } else {
            // On a reattach, the kept texture is handed back to the view, so the existing Surface
            // and EGL surface stay valid.
            setSurfaceTexture(surfaceTexture);
            return;
        }
        if (templateModel == null) {
            return;
        }
        // The viewport is computed here only once, so onMeasure can use playWidth and playHeight
        // before the first frame is rendered.
        if ((playWidth > 0 && playHeight > 0)) { // 已调整过分辨率
            return;
        }
        // Fills in the canvas size from the model if setData has not set it yet.
        if (videoHeight == 0 || videoWidth == 0) {
            videoWidth = templateModel.getCanvasWidth();
            videoHeight = templateModel.getCanvasHeight();
        }

        // A failure here, such as a zero canvas dimension in a fit method's division, is reported
        // as MSG_VIEW_ERROR.
        try {
            adjustViewport();
            requestLayout();
        } catch (Exception e) {
            CodeLogProxy.getInstance().logVerbose(TemplateVideoPreviewView.class, "adjustSize failed , error is " + CommonUtil.stackTraceToString(e));
            previewHandler.sendEmptyMessage(MSG_VIEW_ERROR);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture, which reattach and
     * releaseVideo both rely on.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // 不在这里释放，资源由 releaseVideo 统一释放
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
