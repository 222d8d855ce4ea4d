/*
 * Plays one video file through MediaPlayer onto the GL surface texture owned by the base view, and
 * can loop or play once over a millisecond range [repeatStart, repeatEnd]. playVideo either
 * resumes an existing player or builds a new one and calls prepareAsync; onPrepared then runs
 * queued actions, seeks to a saved position or range start, or starts playback. Every seek ends in
 * seekCompleteListener, which runs the one-shot seek callback and, unless that callback returned
 * true, starts playback and rebuilds the CountDownTimer. That timer reports progress, watches for
 * the range end and, in onFinish, seeks back to repeatStart to loop. The surface size is derived
 * from the video size, its rotation and the layout flags, and a bitmap can be read back from the
 * GL thread.
 */
package com.dianping.video.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLException;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.webkit.URLUtil;

import com.dianping.video.log.CodeLogProxy;
import com.dianping.video.util.CommonUtil;
import com.dianping.video.util.MediaUtils;
import com.dianping.video.util.VideoUtils;
import com.dianping.video.videofilter.gpuimage.Rotation;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

/**
 * 播放器，支持循环指定范围
 */

public class DPVideoPlayView extends DPVideoBaseView {
    private static final String TAG8 = "DPVideoPlayView";
    private static final int DEFAULT_PROGRESS_INTERVAL = 100;
    /**
     * Force a 3:4 or 4:3 surface from the available width; the two setters below keep at most one
     * of them set.
     */
    private boolean videoW3H4;
    private boolean videoW4H3;
    /**
     * In full mode the surface always takes the full width and only its height follows the video
     * aspect, capped at the available height.
     */
    private boolean fullMode;
    /**
     * When set, each progress tick near a divider position calls animateFilterValue.
     */
    private boolean needEnterAnimation = false;

    public void setNeedVideoEnterAni(boolean needEnterAnimation) {
        this.needEnterAnimation = needEnterAnimation;
    }


    /**
     * 播放状态
     */
    public static final int STATUS_PREPARED = 0;
    /**
     * All player states share one int field, so a new view, whose field is 0, reports
     * STATUS_PREPARED before any video is loaded.
     */
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_PLAYING = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_ERROR = 4;
    public static final int STATUS_STOPPED = 5;

    /**
     * Seek states live in a separate field; COMPLETE is the idle value, and seekTo ignores new
     * requests while SEEKING.
     */
    public static final int SEEK_STATUS_SEEKING = 6;
    public static final int SEEK_STATUS_COMPLETE = 7;
    public static final int SEEK_STATUS_ERROR = 8;


    /**
     * surface ready
     */
    private boolean surfaceReady;

    /**
     * pending play for when surface not ready
     */
    private boolean pendingPlay;

    /**
     * real player
     */
    private MediaPlayer mediaPlayer;

    /**
     * seek状态
     */
    private int seekStatus = SEEK_STATUS_COMPLETE;

    /**
     * 播放状态
     */
    private int playerStatus;

    /**
     * 循环开始
     */
    private int repeatStart = -1;

    /**
     * 循环结束
     */
    private int repeatEnd = -1;

    /**
     * 是否正在循环 还是只play一次
     */
    private boolean repeating;

    /**
     * 是否循环播放
     */
    private boolean looping;

    /**
     * 视频宽度
     */
    private int videoWidth = -1;

    /**
     * 视频高度
     */
    private int videoHeight = -1;

    /**
     * 是否静音
     */
    private boolean muted;

    /**
     * 进度周期
     */
    private int progressInterval = DEFAULT_PROGRESS_INTERVAL;

    /**
     * 视频路径
     */
    private String videoPath;

    /**
     * 待seek的位置
     */
    private int pendingSeekPosition = -1;

    /**
     * 准备完成后是否seek到待seek的位置
     */
    private boolean seekOnPrepared = true;

    /**
     * 视频分段点
     */
    private List<Integer> dividers = new ArrayList<>();

    /**
     * 准备完成后待执行的任务队列
     */
    private final Queue<Runnable> pendingActions = new LinkedList<>();

    /**
     * 播放器音量，0.0--1.0
     */
    private float volume = -1.0f;
    /**
     * 自动layout
     */
    private boolean autoLayout = true;

    /**
     * seek模式，API 26及以上seek时使用
     */
    private int seekMode = 0;

    /**
     * seek回调要求seek完成后不继续播放
     */
    private boolean seekCanceled = false;

    /**
     * 播放状态回调
     */
    private OnPlayerStatusListener playerStatusListener;

    /**
     * 上报seek回调
     */
    private DPVideoPlayView.OnSeekCompletionCallback seekCallback;

    /**
     * seek目标位置，seek完成前用于计算当前位置
     */
    private int seekTargetPosition = -1;

    /**
     * 进度计算的起点
     */
    private int repeatProgressStart;

    /**
     * Square mode uses the shorter side of the available area for both surface dimensions.
     */
    private boolean square;

    /**
     * SeekComplete回调
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Status is cleared and the callback run before anything else, because the callback's
            // return value decides whether playback resumes below.
            seekStatus = SEEK_STATUS_COMPLETE;
            runSeekCallback();

            // seekCanceled is true when the callback returned true, so the player stays at the new
            // position without starting and no progress timer runs; onPrepared uses this to
            // restore a saved position while paused.
            if (seekCanceled) {
                Log.d(TAG8, " seek complete and return");
                return;
            }
            // A seek made while playing keeps playing; otherwise the player is started here and
            // the listener is told.
            if (!isPlaying()) {
                try {
                    mp.start();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    CodeLogProxy.getInstance().logInfo(DPVideoPlayView.class, TAG8, CommonUtil.stackTraceToString(e));
                } catch (Exception e) {
                    e.printStackTrace();
                    CodeLogProxy.getInstance().logInfo(DPVideoPlayView.class, TAG8, CommonUtil.stackTraceToString(e));
                }

                playerStatus = STATUS_PLAYING;

                if (playerStatusListener != null) {
                    playerStatusListener.onStart();
                }
                Log.d(TAG8, " seek complete and start play");
            } else {
                Log.d(TAG8, " seek complete and keep playing");
            }
            // The timer is rebuilt after every seek, because its length is measured from the
            // current position to the range end.
            try {
                startProgressTimer().start();
            } catch (RuntimeException e) {
                Log.d(TAG8, "ABRepeatingCountDownTimer start fail");
                e.printStackTrace();
            }

        }
    };

    /**
     * 倒计时器：定制间隔回调
     */
    private CountDownTimer progressTimer;

    /**
     * 提供截屏接口
     */
    public static interface SnapshotListener {
        public void onSnapshot(Bitmap bitmap);
    }

    /**
     * seek完成回调接口
     */
    public static interface OnSeekCompletionCallback {
        public boolean onSeekComplete();
    }

    /**
     * 播放状态回调
     */
    public static interface OnPlayerStatusListener {

        void onStart();

        void onPlayCompleted();

        void onError(int what, int extra);

        void onProgress(float progress);
    }

    public DPVideoPlayView(Context context) {
        super(context);
    }

    public DPVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 截屏
     */
    private Bitmap captureBitmap(int sx, int sy, int w, int h, GL10 gl10) throws OutOfMemoryError {
        // Two full-size pixel arrays are needed, one for the raw GL read and one for the corrected
        // output, which is why this can throw OutOfMemoryError.
        int[] a = new int[w * h];
        int[] b = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(a);
        ib.position(0);
        try {
            // A GLException, for example when no GL context is current, makes the capture return
            // null instead of a bitmap.
            gl10.glReadPixels(sx, sy, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
        } catch (GLException e) {
            return null;
        }
        // Swaps the red and blue bytes of each int and keeps alpha and green; for example
        // 0xFF112233 becomes 0xFF332211.
        for (int i = 0, k = 0; i < h; i++, k++) {          // remember, that OpenGL bitmap is incompatible with Android bitmap and so, some correction need.
            for (int j = 0; j < w; j++) {
                int pix = a[i * w + j];
                int pb = (pix >> 16) & 0xff;
                int pr = (pix << 16) & 0x00ff0000;
                int pix1 = (pix & 0xff00ff00) | pr | pb;

                // GL rows start at the bottom, so row i is written to row h - i - 1 to turn the
                // image upright.
                b[(h - k - 1) * w + j] = pix1;
            }
        }
        Bitmap sb = Bitmap.createBitmap(b, w, h, Bitmap.Config.ARGB_8888);
        return sb;
    }

    /**
     * 创建区间进度定时器（未启动），按进度间隔回调进度，并控制区间循环
     */
    private CountDownTimer startProgressTimer() {
        // Only one timer is kept; the previous one is cancelled so two timers never report
        // progress together.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // A range end past the file duration is clamped; without a range the timer covers the
        // whole file, from 0 to the duration.
        if (repeating) {
            repeatEnd = repeatEnd <= mediaPlayer.getDuration() ? repeatEnd : mediaPlayer.getDuration();
        } else {
            repeatEnd = mediaPlayer.getDuration();
            repeatStart = 0;
        }
        // Example: range 2000–5000 ms with the player at 2000 gives a 3000 ms timer that ticks
        // every progressInterval ms.
        int duration = repeatEnd - getCurrentPosition();
        progressTimer = new CountDownTimer(duration, progressInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The player can be released by stopVideo while the timer still runs, so the timer
                // stops itself when it finds no player.
                if (mediaPlayer == null) {
                    Log.d(TAG8, " mediaplayer has been destoryed, cancel countdown timer");
                    cancel();
                } else if (mediaPlayer.getCurrentPosition() >= repeatEnd) {
                    if (playerStatusListener != null) {
                        playerStatusListener.onProgress(1);
                    }
                    cancel();
                    onFinish();
                }

                // Progress is relative to the range; with range 2000–5000 and position 3500 it is
                // (3500 - 2000) / 3000 = 0.5. If the position is before repeatStart, the start
                // moves down to it, so progress reads 0 there and not a negative value.
                if (playerStatusListener != null && playerStatus == STATUS_PLAYING) {
                    repeatProgressStart = repeatStart;
                    if (getCurrentPosition() < repeatProgressStart) {
                        repeatProgressStart = getCurrentPosition();
                    }
                    float process = (float) (getCurrentPosition() - repeatProgressStart) / (repeatEnd - repeatProgressStart);
                    playerStatusListener.onProgress(process);
                }

                // A 100 ms window after each divider matches the default tick interval, so with
                // that interval a tick normally lands in the window once per pass.
                if (needEnterAnimation) {
                    int currentPos = getCurrentPosition();
                    for (Integer divider : dividers) {
                        if (currentPos >= divider && currentPos < divider + 100) {
                            animateFilterValue(0, 1, 1000);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Looping over a range is done by seeking back to repeatStart; the seek completion
                // listener then restarts playback and a fresh timer.
                if (looping && repeating && mediaPlayer != null) {
                    seekCanceled = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mediaPlayer.seekTo(repeatStart, seekMode);
                    } else {
                        mediaPlayer.seekTo(repeatStart);
                    }
                }
                if (playerStatusListener != null) {
                    playerStatusListener.onProgress(1);
                }
                // Play-completed is only reported here for a range, since onPrepared removes the
                // player's completion listener in that case.
                if (repeating && playerStatusListener != null) {
                    playerStatusListener.onPlayCompleted();
                }
                // A range played once ends by releasing the player.
                if (repeating && !looping) {
                    stopVideo();
                }
                Log.d(TAG8, " countdown timer finish");
            }
        };

        return progressTimer;
    }

    private boolean runSeekCallback() {
        // The callback is copied to a local and locked on, then seekCallback is read again, so a
        // callback cleared in the meantime is not called.
        boolean result = false;
        OnSeekCompletionCallback callback = seekCallback;
        if (callback != null) {
            synchronized (callback) {
                if(seekCallback!= null) {
                    result = seekCallback.onSeekComplete();
                    seekCanceled = result;
                }
            }
        }
        // Callbacks are one-shot: cleared after every seek completion, whether or not one was set.
        seekCallback = null;
        return result;
    }

    /**
     * 根据视频尺寸调整显示尺寸
     */
    public void adjustSize() {
        // Nothing is sized until setVideoPath has read the video dimensions.
        if (videoWidth < 0 || videoHeight < 0) {
            return;
        }
        Context context = getContext();


        // The current surface size is the available area; before it is known, the measured view
        // size is used.
        int w = surfaceWidth;
        int h = surfaceHeight;
        if (w > 0 && h > 0) {
        } else {
            w = getMeasuredWidth();
            h = getMeasuredHeight();
        }


        // The first flag that is set wins: square, then 3:4, then 4:3, and otherwise the video
        // aspect ratio.
        if (square) {
            w = w >= h ? h : w;
            surfaceWidth = w;
            surfaceHeight = w;
        } else if (videoW3H4 && w > 0) {
            surfaceWidth = w;
            surfaceHeight = w * 4 / 3;
        } else if (videoW4H3 && w > 0) {
            surfaceWidth = w;
            surfaceHeight = w * 3 / 4;
        } else {
            int vw = videoWidth;
            int vh = videoHeight;
            // A video rotated by 90 or 270 degrees is shown with width and height swapped, so the
            // aspect is computed on the displayed shape.
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                vw = videoHeight;
                vh = videoWidth;
            }
            if (fullMode) {
                surfaceWidth = w;
                surfaceHeight = (int) (w * (vh * 1f / vw) + 0.5f);
                surfaceHeight = surfaceHeight > h ? h : surfaceHeight;
            } else {
                // Fits inside the area on the tighter side. Example: a 1920x1080 video in a
                // 1080x1920 area gives 1.78 > 0.56, so the width is kept at 1080 and the height is
                // (int)(1080 * 0.5625 + 0.5) = 608.
                if ((vw * 1.f) / w > (vh * 1.f) / h) {
                    surfaceWidth = w;
                    surfaceHeight = (int) (w * ((vh * 1.f) / vw) + 0.5f);
                } else {
                    surfaceHeight = h;
                    surfaceWidth = (int) (h * ((vw * 1.f) / vh) + 0.5f);
                }
            }
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Layout must be requested on the UI thread, and the view's context is cast to
                // Activity to reach it, so that context must be an Activity.
                requestLayout();
            }
        });
    }

    /**
     * 根据视频尺寸和给定尺寸调整显示尺寸
     */
    public void adjustSizeTo(int w, int h) {
        // Same sizing rules as adjustSize, but the available area is given by the caller rather
        // than taken from the surface or measured size.
        if (videoWidth < 0 || videoHeight < 0) {
            return;
        }
        Context context = getContext();

        if (square) {
            w = w >= h ? h : w;
            surfaceWidth = w;
            surfaceHeight = w;
        } else if (videoW3H4 && w > 0) {
            surfaceWidth = w;
            surfaceHeight = w * 4 / 3;
        } else if (videoW4H3 && w > 0) {
            surfaceWidth = w;
            surfaceHeight = w * 3 / 4;
        } else {
            int vw = videoWidth;
            int vh = videoHeight;
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                vw = videoHeight;
                vh = videoWidth;
            }
            if (fullMode) {
                surfaceWidth = w;
                surfaceHeight = (int) (w * (vh * 1f / vw) + 0.5f);
                surfaceHeight = surfaceHeight > h ? h : surfaceHeight;
            } else {
                if ((vw * 1.f) / w > (vh * 1.f) / h) {
                    surfaceWidth = w;
                    surfaceHeight = (int) (w * ((vh * 1.f) / vw) + 0.5f);
                } else {
                    surfaceHeight = h;
                    surfaceWidth = (int) (h * ((vw * 1.f) / vh) + 0.5f);
                }
            }
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }


    public void queueAction(Runnable action) {
        // Actions queued here replace the default start or seek in the next onPrepared, which runs
        // them all in order.
        synchronized (pendingActions) {
            pendingActions.add(action);
        }
    }

    /**
     * seek到指定位置，播放器出错或已停止时重新播放后再seek
     */
    public void seekTo(final int position, final OnSeekCompletionCallback callback) {
        // Only one seek runs at a time; a second request during a seek is dropped, not queued.
        if (seekStatus == SEEK_STATUS_SEEKING) {
            return;
        }
        seekStatus = SEEK_STATUS_SEEKING;

        // With a live player the seek is direct.
        if (playerStatus == STATUS_PREPARED || playerStatus == STATUS_PLAYING || playerStatus == STATUS_PAUSED) {
            seekToPosition(position, callback);
        } else if (playerStatus == STATUS_ERROR || playerStatus == STATUS_STOPPED) {
            if (playerStatus == STATUS_ERROR) {
                stopVideo();
            }
            pendingSeekPosition = -1;
            queueAction(new Runnable() {
                @Override
                public void run() {
                    seekToPosition(position, callback);
                }
            });
            playVideo();
        } else {
            seekStatus = SEEK_STATUS_COMPLETE;
        }
    }

    /**
     * 暂停播放
     */
    public void pauseVideo() {
        // Only a playing player is paused, so a call in any other state changes nothing.
        if (playerStatus != STATUS_PLAYING) {
            return;
        }
        logFps();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            playerStatus = STATUS_PAUSED;
        }
        // Cancelling the timer stops progress callbacks while paused; playVideo builds a new one
        // on resume.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        Log.d(TAG8, " pause video");
    }

    /**
     * 播放 默认从0开始播放 如果设置了循环区间 则seek到区间起点完成后开始播放
     */
    public void playVideo() {
        // Without a surface the request is remembered and replayed by onSurfaceInit.
        resetFpsCounter();
        if (!surfaceReady) {
            pendingPlay = true;
            return;
        }

        // Repeated calls during preparing or playing are ignored, so a single prepare is in flight
        // at a time.
        if (playerStatus == STATUS_PREPARING || playerStatus == STATUS_PLAYING) {
            return;
        }

        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        // Status moves to PREPARING before either branch; the resume branch below sets PLAYING
        // straight away.
        playerStatus = STATUS_PREPARING;

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Mute takes precedence over a stored volume; -1 means no volume was set, and the
            // player default is kept.
            if (muted) {
                mediaPlayer.setVolume(0f, 0f);
            } else if (volume != -1) {
                mediaPlayer.setVolume(volume, volume);
            }

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Fires only for whole-file playback, because onPrepared removes this listener
                    // when a range is set.
                    if (playerStatusListener != null) {
                        playerStatusListener.onPlayCompleted();
                    }
                    // Not looping: the player pauses at the end instead of being released.
                    // Looping: it seeks to 0 and starts again.
                    if (!looping) {
                        pauseVideo();
                    } else {
                        seekCanceled = false;
                        mediaPlayer.seekTo(0);
                        try {
                            mediaPlayer.start();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            CodeLogProxy.getInstance().logInfo(DPVideoPlayView.class, TAG8, CommonUtil.stackTraceToString(e));
                        } catch (Exception e) {
                            e.printStackTrace();
                            CodeLogProxy.getInstance().logInfo(DPVideoPlayView.class, TAG8, CommonUtil.stackTraceToString(e));
                        }
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    // The seek listener is attached only once preparation is done, so every later
                    // seek completion goes through seekCompleteListener.
                    playerStatus = STATUS_PREPARED;
                    mp.setOnSeekCompleteListener(seekCompleteListener);
                    // repeatStart of 0 or more marks a range; repeatStart itself is the first seek
                    // target unless queued actions or a saved position take over.
                    if (repeatStart >= 0) {
                        repeating = true;
                        seekCanceled = false;
                        // Queued actions, such as a seek from seekTo, run instead of the default
                        // seek.
                        if (!pendingActions.isEmpty()) {
                            runPendingActions();
                        } else {
                            // A position saved by onPause is restored with a callback returning
                            // true, so playback stays paused there and the status stays PREPARED.
                            if (seekOnPrepared && pendingSeekPosition >= 0) {
                                seekToPosition(pendingSeekPosition, new OnSeekCompletionCallback() {
                                    @Override
                                    public boolean onSeekComplete() {
                                        return true;
                                    }
                                });
                                pendingSeekPosition = -1;
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    mp.seekTo(repeatStart, seekMode);
                                } else {
                                    mp.seekTo(repeatStart);
                                }
                            }
                        }
                        // With a range, reaching its end is handled by the progress timer, so
                        // file-end completion is switched off.
                        mp.setOnCompletionListener(null);
                    } else {
                        repeating = false;
                        if (!pendingActions.isEmpty()) {
                            runPendingActions();
                        } else {
                            // Same order as the range branch: queued actions first, then a saved
                            // position, and only then a direct start from the beginning.
                            if (seekOnPrepared && pendingSeekPosition >= 0) {
                                seekToPosition(pendingSeekPosition, new OnSeekCompletionCallback() {
                                    @Override
                                    public boolean onSeekComplete() {
                                        return true;
                                    }
                                });
                                pendingSeekPosition = -1;
                            } else {
                                // A direct start has no seek completion, so status, listener and
                                // timer are set up here instead of in seekCompleteListener.
                                try {
                                    mp.start();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                    CodeLogProxy.getInstance().logInfo(DPVideoPlayView.class, TAG8, CommonUtil.stackTraceToString(e));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CodeLogProxy.getInstance().logInfo(DPVideoPlayView.class, TAG8, CommonUtil.stackTraceToString(e));
                                }

                                if (playerStatusListener != null) {
                                    playerStatusListener.onStart();
                                }

                                playerStatus = STATUS_PLAYING;
                                try {
                                    startProgressTimer().start();
                                } catch (RuntimeException e) {
                                    Log.d(TAG8, "ABRepeatingCountDownTimer start fail");
                                    CodeLogProxy.getInstance().logDebug(DPVideoPlayView.class, TAG8, "e = " + CommonUtil.stackTraceToString(e));
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // An error fails any seek in progress and drops queued actions, since they
                    // were meant for this player.
                    playerStatus = STATUS_ERROR;
                    seekStatus = SEEK_STATUS_ERROR;
                    synchronized (pendingActions) {
                        pendingActions.clear();
                    }
                    if (playerStatusListener != null) {
                        playerStatusListener.onError(what, extra);
                    }
                    Log.d(TAG8, " on error what=" + what + " extra=" + extra);
                    // Returning false lets MediaPlayer go on to call its completion listener, if
                    // one is still set.
                    return false;
                }
            });
            // The Surface wraps the base view's surface texture; the local Surface is released
            // after being handed to the player.
            Surface surface = new Surface(surfaceTexture);
            try {
                mediaPlayer.setSurface(surface);
            } catch (Exception e) {
                e.printStackTrace();
                CodeLogProxy.getInstance().logDebug(DPVideoPlayView.class, TAG8, "e = " + CommonUtil.stackTraceToString(e));
                restartVideo();
            }
            surface.release();
            try {
                mediaPlayer.reset();
                if (URLUtil.isContentUrl(videoPath)) {
                    mediaPlayer.setDataSource(getContext(), Uri.parse(videoPath));
                } else {
                    mediaPlayer.setDataSource(videoPath);
                }
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                CodeLogProxy.getInstance().logDebug(DPVideoPlayView.class, TAG8, "e = " + CommonUtil.stackTraceToString(e));
                restartVideo();
            }
        } else {
            // Resuming an existing, paused player: status and onStart come first, then start and a
            // fresh timer from the current position.
            playerStatus = STATUS_PLAYING;

            if (playerStatusListener != null) {
                playerStatusListener.onStart();
            }

            // An IllegalStateException means the player cannot resume in its state, so the whole
            // player is rebuilt through restartVideo.
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CodeLogProxy.getInstance().logDebug(DPVideoPlayView.class, TAG8, "e = " + CommonUtil.stackTraceToString(e));
                restartVideo();
                return;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                CodeLogProxy.getInstance().logInfo(DPVideoPlayView.class, TAG8, CommonUtil.stackTraceToString(e));
            } catch (Exception e) {
                e.printStackTrace();
                CodeLogProxy.getInstance().logInfo(DPVideoPlayView.class, TAG8, CommonUtil.stackTraceToString(e));
            }
            try {
                startProgressTimer().start();
            } catch (RuntimeException e) {
                Log.d(TAG8, "ABRepeatingCountDownTimer start fail");
                CodeLogProxy.getInstance().logDebug(DPVideoPlayView.class, TAG8, "e = " + CommonUtil.stackTraceToString(e));
                e.printStackTrace();
            }

        }
        Log.d(TAG8, " play video");
    }

    /**
     * 获取当前播放位置
     */
    public int getCurrentPosition() {
        // Without a player the position is 0.
        int result = 0;

        if (mediaPlayer != null) {
            // Reports the seek target until the player moves past it. Example: seeking from 3000
            // to 8000 returns 8000 while the player still reports 3000; once it reports 8100 the
            // target is cleared.
            if (seekTargetPosition < mediaPlayer.getCurrentPosition()) {
                seekTargetPosition = -1;
            }
            result = Math.max(seekTargetPosition, mediaPlayer.getCurrentPosition());
        }
        return result;
    }

    public int getVideoRotation() {
        // Rotation is set from the file in setVideoPath; before that the rotation is 0.
        if (rotation != null) {
            return rotation.asInt();
        }
        return 0;
    }

    /**
     * 设置循环区间并从区间起点播放
     */
    public void seekToRepeatStart(int abRepeatStart, int endTime) {
        // A rejected or unchanged range does nothing, so repeating the same call does not restart
        // playback.
        if (!setRepeatRange(abRepeatStart, endTime)) {
            return;
        }
        if (isPlaying()) {
            // While playing, the range takes effect in place: seek to its start and disable
            // file-end completion, as onPrepared would.
            if (repeatStart >= 0) {
                repeating = true;
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
                seekCanceled = false;
                mediaPlayer.seekTo(repeatStart);
                mediaPlayer.setOnCompletionListener(null);
            }
        } else {
            // Otherwise the player is rebuilt, and onPrepared seeks to the new range start.
            stopVideo();
            playVideo();
        }
    }

    public void repeatWithSeekMode(int startPosition, int endPosition, int seekTatget) {
        // Valid modes are 0–3, the values of MediaPlayer's SEEK_PREVIOUS_SYNC, SEEK_NEXT_SYNC,
        // SEEK_CLOSEST_SYNC and SEEK_CLOSEST; anything else is logged and the range is not
        // applied.
        if (seekTatget < 0 || seekTatget > 3) {
            CodeLogProxy.getInstance().logDebug(DPVideoPlayView.class, "", "playvideo seekmode wrong");
            return;
        }
        seekMode = seekTatget;
        seekToRepeatStart(startPosition, endPosition);
    }

    /**
     * restart video
     */
    public void restartVideo() {
        // Restarting needs a valid surface; otherwise the call is ignored.
        if (!surfaceValid) {
            return;
        }
        // A playing player only seeks back, to the range start or 0; seekCompleteListener then
        // rebuilds the timer.
        if (isPlaying()) {
            int startPos = 0;
            if (repeating) {
                startPos = repeatStart;
            }
            Log.d(TAG8, "startPos:" + startPos);
            seekCanceled = false;
            mediaPlayer.seekTo(startPos);
        } else {
            Log.d(TAG8, "stopVideo and playVideo");
            stopVideo();
            playVideo();
        }

        Log.d(TAG8, " restart video");
    }

    /**
     * run all pending actions
     */
    public void runPendingActions() {
        // Actions run while the lock is held, so queueAction from another thread waits until the
        // whole queue is drained.
        if (!pendingActions.isEmpty()) {
            synchronized (pendingActions) {
                while (!pendingActions.isEmpty()) {
                    // An action may queue another one on this thread, since the lock is reentrant,
                    // and that action runs in the same loop.
                    Runnable runnable = pendingActions.poll();
                    runnable.run();
                }
            }
        }
    }

    /**
     * seek to position
     */
    public void seekToPosition(int msec, OnSeekCompletionCallback callback) {
        // Negative targets and errored players are ignored.
        if (msec < 0 || playerStatus == STATUS_ERROR) {
            return;
        }

        // The target is stored even without a player, so getCurrentPosition already reports it.
        seekTargetPosition = msec;
        if (mediaPlayer != null) {
            seekCanceled = false;
            seekCallback = callback;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer.seekTo(msec, seekMode);
                } else {
                    mediaPlayer.seekTo(msec);
                }
                Log.d(TAG8, " seekto msec=" + msec);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSurfaceInit() {
        // The surface is sized first, then any play request made before the surface existed is
        // replayed.
        surfaceReady = true;
        if (autoLayout) {
            adjustSize();
        }

        if (pendingPlay) {
            playVideo();
        }

    }

    /**
     * set repeat range
     */
    public boolean setRepeatRange(int start, int end) {
        // The range must start at 0 or later and must not end before it starts; start equal to end
        // is accepted.
        if (start < 0 || start > end) {
            Log.w(TAG8, "Invalid setABRepeating parameters!");
            return false;
        }

        // Returning false for an unchanged range lets callers skip reseeking and rebuilding.
        if (start == repeatStart && end == repeatEnd) {
            return false;
        }

        repeatStart = start;
        repeatEnd = end;
        return true;
    }

    @Override
    public void onPause() {
        // The position is saved before the player is released, so the next onPrepared can seek
        // back to it.
        super.onPause();
        pauseVideo();
        pendingSeekPosition = getCurrentPosition();
        stopVideo();
    }

    /**
     * on opengl surface changed
     *
     * @param gl     gl instance
     * @param width  surface width
     * @param height surface height
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // An existing render unit is reset and given the video and surface sizes; the first call
        // creates it instead.
        super.onSurfaceChanged(gl, width, height);

        if (frameRenderUnit != null) {
            frameRenderUnit.reset();

            renderStrategy.setVideoSize(getVideoWidth(), getVideoHeight());
            frameRenderUnit.setSurfaceSize(surfaceWidth, surfaceHeight);
        } else {
            initFrameRenderUnit();
        }
    }

    public void setVideoPath(String videoPath, String bizType) {
        // Unreadable or empty paths are ignored and the previous video stays set; bizType is only
        // passed on to the readability check.
        if (TextUtils.isEmpty(videoPath) || !VideoUtils.canReadPath(getContext(), videoPath, bizType)) {
            return;
        }
        this.videoPath = videoPath;
        int[] wh = MediaUtils.getVideoSize(getContext(), this.videoPath);
        videoWidth = wh[0];
        videoHeight = wh[1];
        // Size and rotation are read from the file before playback, so the layout can be fixed
        // before the first frame.
        rotation = Rotation.fromInt(MediaUtils.getVideoRotation(getContext(), this.videoPath));
        adjustSize();
    }

    /**
     * stop video
     */
    public synchronized void stopVideo() {
        // Listeners are removed before the player is released, so the released player triggers no
        // callbacks into this view. Without a player the status is left as it is.
        logFps();
        if (mediaPlayer != null) {
            playerStatus = STATUS_STOPPED;
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.pause();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            Log.d(TAG8, " stop video");
        }
    }

    /**
     * 静音
     */
    public void setMute(boolean muted) {
        // Unmuting sets full volume 1.0, not the value stored by setVolume.
        this.muted = muted;
        if (mediaPlayer != null) {
            if (this.muted) {
                mediaPlayer.setVolume(0f, 0f);
            } else {
                mediaPlayer.setVolume(1f, 1f);
            }
        }
    }

    public void setSeekMode(int seekMode) {
        // Same 0–3 range as repeatWithSeekMode; the mode is used only on API 26 and above.
        if (seekMode < 0 || seekMode > 3) {
            CodeLogProxy.getInstance().logDebug(DPVideoPlayView.class, "", "playvideo seekmode wrong");
            return;
        }
        this.seekMode = seekMode;
    }

    /**
     * Setting one aspect flag clears the other; clearing one leaves the other unchanged.
     */
    public void setVideoW3H4(boolean videoW3H4) {
        this.videoW3H4 = videoW3H4;
        if (videoW3H4) {
            this.videoW4H3 = false;
        }
    }

    public void setVideoW4H3(boolean videoW4H3) {
        this.videoW4H3 = videoW4H3;
        if (videoW4H3) {
            this.videoW3H4 = false;
        }
    }

    /**
     * 设置音量
     */
    public void setVolume(float volume) {
        // The value is kept for players created later and applied at once to a live one, even when
        // muted.
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Divider positions are milliseconds; they are only read when needEnterAnimation is set.
     */
    public void addDivider(int divider) {
        dividers.add(divider);
    }

    public void setAutoLayout(boolean autoLayout) {
        this.autoLayout = autoLayout;
    }

    /**
     * Reflects the real player, not playerStatus, so it is false while preparing or seeking from a
     * paused state.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getPlayVideoHeight() {
        return videoHeight;
    }

    public int getPlayVideoWidth() {
        return videoWidth;
    }

    public int getPlayerStatus() {
        return playerStatus;
    }

    /**
     * Returns the live list, so changes by the caller affect the divider checks.
     */
    public List<Integer> getVideoDividers() {
        return dividers;
    }

    @Override
    protected int getVideoHeight() {
        return videoHeight;
    }

    @Override
    protected int getVideoWidth() {
        return videoWidth;
    }

    /**
     * 准备完成后是否seek到暂停前的位置
     */
    public void setSeekOnPrepared(boolean seekOnPrepared) {
        // When false, a position saved by onPause is not restored, and prepared playback starts
        // from the default position.
        this.seekOnPrepared = seekOnPrepared;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void takeSnapshot(final DPVideoPlayView.SnapshotListener listener) {
        // The capture runs on the GL thread through queueEvent, because glReadPixels needs the
        // current GL context.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Without a valid surface or a listener nothing is captured and no callback is
                // made.
                if (surfaceValid && listener != null) {
                    GL10 gl = (GL10) ((EGL10) EGLContext.getEGL()).eglGetCurrentContext().getGL();
                    // Captures the whole view; the listener can receive null when the read fails.
                    Bitmap bitmap = captureBitmap(0, 0, getWidth(), getHeight(), gl);
                    listener.onSnapshot(bitmap);
                }
            }
        });
    }

    public void setFullMode(boolean fullMode) {
        this.fullMode = fullMode;
    }

    /**
     * 是否循环播放
     */
    public void setLooping(boolean looping) {
        // Looping affects both whole-file playback, in onCompletion, and range playback, in the
        // timer's onFinish.
        this.looping = looping;
    }

    public void setPlayVideoPath(String playPath) {
        // A null bizType is passed on to the readability check.
        setVideoPath(playPath, null);
    }

    /**
     * 播放状态返回
     */
    public void setPlayerStatusListener(OnPlayerStatusListener playerStatusListener) {
        this.playerStatusListener = playerStatusListener;
    }

    /**
     * 设置进度回调间隔时间
     */
    public void setRequestProgressInterval(int intervalMs) {
        // Zero or negative intervals are ignored; a new interval applies when the next timer is
        // built.
        if (intervalMs <= 0) {
            return;
        }
        progressInterval = intervalMs;
    }

    public void setSquare(boolean square) {
        this.square = square;
    }
}
